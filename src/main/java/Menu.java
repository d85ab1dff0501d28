/**
 * Holds the current GameScreen, switches between screens and passes key codes to the current one.
 */
public final class Menu {
  public GameScreen state = null;
  public PenaltyMIDlet midlet;

  public Menu(PenaltyMIDlet owner) {
    midlet = owner;
  }

  public final void setState(GameScreen next) {
    if (state != null)
      state.leave();
    state = next;
    if (state != null)
      state.enter();
  }

  public final void quit() {
    midlet.quit();
  }

  public final void onKey(int keyCode) {
    if (state != null) {
      state.onKey(keyCode);
    }
  }
}
