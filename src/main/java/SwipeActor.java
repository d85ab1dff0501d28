import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Figure;

/**
 * The goal net, with three actions: 0 the ball hits it on the left, 1 in the middle, 2 on the
 * right. Each plays once when the ball arrives; at rest the net holds the first frame.
 */
public final class SwipeActor extends FigureActor {
	/** Action waiting for the ball, or -1. */
	private int pendingAction;
	private int delay;

	public SwipeActor(Figure figure, ActionTable[] tables, int depth) {
		super(figure, tables, depth);
		// Off, so that each net action plays once and does not repeat.
		this.looping = false;
		this.pendingAction = -1;
	}

	/**
	 * The ball lands at (x, y) on the goal line after ms. Unless it bounces back (backward) or
	 * misses the goal, the net plays the action for that third when it arrives.
	 */
	public final void startSwipe(int ms, int x, int y, boolean backward) {
		// Only a forward ball inside the goal, x between -950 and 950 and y below 650, moves the
		// net.
		if (!backward && x > -950 && x < 950 && y < 650) {
			// Thirds split at ±300: x = 400 gives 2, and x = -300 gives 1.
			this.pendingAction = x < -300 ? 0 : (x > 300 ? 2 : 1);
			this.delay = ms;
		} else {
			this.pendingAction = -1;
		}
	}

	/** Back to rest, with no swipe waiting. */
	public final void stopSwipe() {
		this.pendingAction = -1;
		this.stopAnimation();
		this.rewind();
	}

	public final void update(long time) {
		if (this.pendingAction >= 0) {
			// time is taken as the milliseconds elapsed since the last update, counting down to
			// arrival.
			this.delay = (int) (this.delay - time);
			if (this.delay <= 0) {
				this.chooseAction(this.pendingAction);
				this.startAnimation();
				// Cleared so that the action starts only once per swipe.
				this.pendingAction = -1;
			}
		}
		super.update(time);
	}
}
