/**
 * One screen of the game (menu, match, online). Menu enters and leaves it; the canvas calls update
 * once a frame with the key bits, the soft keys included as 0x4000 (left) and 0x2000 (right).
 */
public abstract class GameScreen {
	/** Soft-key bits latched by onKey until the next frame takes them. */
	public int softKeys;

	public abstract void enter();

	public abstract void leave();

	public abstract void update(int keys);

	public void onKey(int keyCode) {
		if (keyCode == -6) {
			// ORed in, so presses between two frames add up until the canvas clears them.
			this.softKeys |= 0x4000;
		} else if (keyCode == -7) {
			this.softKeys |= 0x2000;
		}
	}
}
