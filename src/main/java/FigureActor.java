import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;

/**
 * A figure animated from a table per action. One action is current; while playing, update moves
 * its frame on, looping unless looping is turned off, in which case it holds the last frame.
 * The pose is set on the figure just before it draws, so several actors may share one Figure.
 */
public class FigureActor extends Effect {
	/** Milliseconds per keyframe of an action. */
	private static final int MS_PER_FRAME = 33;
	private Figure figure;
	private ActionTable[] tables;
	private int action;
	/** Position in the current action, in 1/65536 frames as the renderer counts them. */
	private int frame;
	private boolean playing;
	protected boolean looping;

	public FigureActor(Figure figure, ActionTable[] tables, int depth) {
		super(figure, depth);
		this.figure = figure;
		this.tables = tables;
		this.action = 0;
		this.frame = 0;
		this.playing = false;
		this.looping = true;
	}

	/**
	 * Makes action (an index into the tables) the current one, held at its first frame until
	 * startAnimation.
	 */
	public final void chooseAction(int action) {
		this.action = action;
		// A new action always starts at its first frame, even when it is the current one.
		this.frame = 0;
		this.playing = false;
	}

	public final void startAnimation() {
		this.playing = true;
	}

	public final void stopAnimation() {
		this.playing = false;
	}

	public final void rewind() {
		this.frame = 0;
	}

	public void update(long time) {
		if (this.playing) {
			int length = this.tables[this.action].getNumFrames(0);
			// 16.16 fixed point: 100 ms adds 6553600 / 33 = 198593, about three frames.
			this.frame += (int) ((time << 16) / MS_PER_FRAME);
			if (this.frame >= length) {
				if (this.looping) {
					// The remainder keeps the overshoot, so the loop stays in time.
					this.frame %= length;
				} else {
					// This is the last position before the end, so a held action shows its final
					// pose.
					this.frame = length - 1;
					this.playing = false;
				}
			}
		}
		super.update(time);
	}

	public void render(Node3D node, Graphics3D graphics, Effect3D effect) {
		// Set here, not when the action changes, because several actors may share this Figure.
		this.figure.setPosture(this.tables[this.action], 0, this.frame);
		super.render(node, graphics, effect);
	}
}
