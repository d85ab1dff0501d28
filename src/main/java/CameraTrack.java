import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Figure;

import java.util.Vector;

/**
 * A player, shooter or keeper, animated from the 18 actions PenaltyScreen loads: 0 shoot,
 * 1 triumph, 2 defeat, 3..5 jump low, middle, high in the centre, 6..8 the same to the right,
 * 9..11 to the left, 12/13 very low to the left/right, 14 triumph 2, 15 defeat 2, 16/17 wait.
 * Actions play once and hold their last frame, unless startLoop. queueDive and queueReaction queue
 * actions that start one after the other, each when its delay has run out.
 */
public final class CameraTrack extends FigureActor {
	/** Where the shooter stands, behind the ball on the penalty spot at z 2850. */
	private static final int SHOOTER_Z = 3150;
	/** Where the keeper stands, on the goal line at z 0. */
	private static final int KEEPER_Z = 60;
	/** Time from the start of a dive until the keeper reaches the ball. */
	private static final int DIVE_REACH_MS = 300;
	/** Queued actions, each an int[] of action and remaining delay in ms. */
	private Vector queue;

	public CameraTrack(Figure figure, ActionTable[] tables, int depth) {
		super(figure, tables, depth);
		// Actions hold their last frame until startLoop turns looping on.
		this.looping = false;
		this.queue = new Vector();
	}

	/** Stands as the shooter behind the ball, facing the goal. */
	public final void standAsShooter() {
		this.queue.removeAllElements();
		// Angle 2048 is half a turn, so the shooter faces the goal while the keeper at 0 faces the
		// shooter.
		this.setPose(0, 0, SHOOTER_Z, 0, 2048, 0);
		this.chooseAction(0);
	}

	/** Stands as the keeper on the goal line, facing the shooter. */
	public final void standAsKeeper() {
		this.queue.removeAllElements();
		this.setPose(0, 0, KEEPER_Z, 0, 0, 0);
		this.chooseAction(3);
	}

	/** Run-up and kick. */
	public final void startIntro() {
		this.chooseAction(0);
		this.startAnimation();
	}

	/**
	 * Queues the dive towards (x, y) on the goal line, timed to reach it ms from now; x below
	 * -300 is the left third of the goal, above 300 the right.
	 */
	public final void queueDive(int x, int y, int ms) {
		int jump;
		if (x < -300) {
			// Heights: below 100 very low, below 250 low, below 450 middle, else high. The centre
			// has no very-low jump.
			jump = y < 100 ? 12 : (y < 250 ? 9 : (y < 450 ? 10 : 11));
		} else if (x > 300) {
			jump = y < 100 ? 13 : (y < 250 ? 6 : (y < 450 ? 7 : 8));
		} else {
			jump = y < 250 ? 3 : (y < 450 ? 4 : 5);
		}
		// The jump starts early by the reach time: for ms 800 it starts in 500 ms, and under 300
		// it starts at once.
		this.queue.addElement(new int[] { jump, Math.max(0, ms - DIVE_REACH_MS) });
	}

	/** Queues triumph (scored) or defeat, variant 0 or 1, to start ms after the one before. */
	public final void queueReaction(boolean scored, int variant, int ms) {
		int state;
		if (scored) {
			state = variant == 0 ? 1 : 14;
		} else {
			state = variant == 0 ? 2 : 15;
		}
		this.queue.addElement(new int[] { state, ms });
	}

	public final void clearQueue() {
		this.queue.removeAllElements();
	}

	/** Plays the current action over and over. */
	public final void startLoop() {
		this.looping = true;
		this.startAnimation();
	}

	public final void update(long time) {
		if (!this.queue.isEmpty()) {
			int[] queued = (int[]) this.queue.firstElement();
			// Only the head counts down, so each delay runs from when the action before it
			// started. Time left over is not passed on.
			queued[1] = (int) (queued[1] - time);
			if (queued[1] <= 0) {
				this.queue.removeElementAt(0);
				this.chooseAction(queued[0]);
				this.startAnimation();
			}
		}
		super.update(time);
	}
}
