/**
 * The match camera. It moves along preset camera shots (SHOTS) or to a pose given by the caller,
 * interpolating position and angles linearly over the move's duration. started is true while a
 * move runs; every move ends after its duration, advanced by applyKeyframe and by draw.
 */
public final class KeyframeInterpolator extends AnimationBase {
	/**
	 * One camera shot a row: start pose (x, y, z, rotX, rotY, rotZ), end pose, duration in ms.
	 * The goal line is at z 0 (posts at x -950 and 950, bar at y 650), the penalty spot at z 2850.
	 * 0..2 intro, 3..5 aim (each starts at one of the wide shots the matches set before it),
	 * 6..8 run-up, 9..11 shot, 12..14 after the shot (13 also the trophy), 15..17 seen by the
	 * keeper, 18..24 replays; 9..24 also serve as idle sweeps.
	 */
	private static final int[][] SHOTS = {
		// 0 intro: over the stand down to the spot
		{ -2600, 2400, 9500, 191, 1830, 0,   0, 1100, 5600, 141, 2048, 0,   4000 },
		// 1 intro from the other stand
		{ 2600, 2400, 9500, 191, 2266, 0,   0, 1100, 5600, 141, 2048, 0,   4000 },
		// 2 intro from the side line
		{ -3000, 1800, 1400, 352, 1024, 0,   0, 1100, 5600, 141, 2048, 0,   4000 },
		// 3 aim, from the first wide shot
		{ 300, 1300, 4800, 300, 2200, 0,   120, 420, 3900, 28, 2068, 0,   1200 },
		// 4 aim, from the second wide shot
		{ 400, 900, 4900, 220, 2200, 0,   -120, 400, 3900, 25, 2028, 0,   1200 },
		// 5 aim, from the third wide shot
		{ -1400, 1600, 4900, 300, 1800, 0,   0, 450, 3950, 33, 2048, 0,   1200 },
		// 6 run-up seen from the right
		{ 1900, 350, 3600, 67, 2920, 0,   1700, 350, 2700, 113, 3129, 0,   2000 },
		// 7 run-up seen from the left
		{ -1900, 350, 3600, 67, 1176, 0,   -1700, 350, 2700, 113, 967, 0,   2000 },
		// 8 run-up low behind
		{ 0, 200, 4100, 78, 2048, 0,   0, 260, 3600, 178, 2048, 0,   2000 },
		// 9 shot: behind the ball towards the goal
		{ 0, 450, 4000, 24, 2048, 0,   0, 600, 1700, 114, 2048, 0,   4600 },
		// 10 shot: along the right
		{ 1700, 500, 3300, 163, 2903, 0,   1500, 450, 700, 59, 2787, 0,   4600 },
		// 11 shot: along the left
		{ -1700, 500, 3300, 163, 1193, 0,   -1500, 450, 700, 59, 1309, 0,   4600 },
		// 12 after: behind the net
		{ 600, 700, -1600, 121, 3948, 0,   -600, 700, -1600, 121, 4244, 0,   2600 },
		// 13 after, trophy: round the penalty spot
		{ -1800, 900, 2000, 220, 653, 0,   1800, 900, 2000, 220, -653, 0,   3000 },
		// 14 after: crane over the goal
		{ 0, 1800, 600, 593, 0, 0,   0, 2600, 1600, 785, 0, 0,   2600 },
		// 15 keeper: from the goal line
		{ 0, 500, 100, 106, 0, 0,   0, 560, -300, 105, 0, 0,   3000 },
		// 16 keeper: left post
		{ -300, 480, 150, 102, 72, 0,   -500, 560, -300, 103, 103, 0,   3000 },
		// 17 keeper: right post
		{ 300, 480, 150, 102, 4024, 0,   500, 560, -300, 103, 3993, 0,   3000 },
		// 18 replay: low behind the goal
		{ -700, 150, -900, 17, 120, 0,   700, 250, -900, 34, -120, 0,   5000 },
		// 19 replay: side line
		{ 4000, 600, 3200, 89, 3015, 0,   4000, 600, 500, 48, 2991, 0,   5000 },
		// 20 replay: high above
		{ 0, 3500, 4000, 814, 2048, 0,   0, 3000, 800, 836, 2048, 0,   5000 },
		// 21 replay: ground level behind the ball
		{ 0, 60, 3500, -45, 2048, 0,   0, 80, 2200, -65, 2048, 0,   5000 },
		// 22 replay: left corner flag
		{ -3500, 900, -500, 113, 526, 0,   -3000, 700, 1500, 127, 748, 0,   5000 },
		// 23 replay: right corner flag
		{ 3500, 900, -500, 113, 3570, 0,   3000, 700, 1500, 127, 3348, 0,   5000 },
		// 24 replay: wide from the stand
		{ -5000, 2200, 6000, 206, 1502, 0,   -2500, 1500, 5000, 219, 1644, 0,   5000 }
	};
	/** Length of a move to a given pose until setDuration changes it. */
	private static final int DEFAULT_DURATION = 1000;
	/** The keyframe while moving to a pose given by setKeyframe. */
	private static final int GIVEN_POSE = -2;
	public boolean started;
	/** Index of the preset shot being played, GIVEN_POSE, or -1 after reset. */
	private int keyframe;
	private int[] from;
	private int[] to;
	private int duration;
	private long startTime;

	public KeyframeInterpolator(int width, int height) {
		super(width, height);
		this.from = new int[6];
		this.to = new int[6];
		// -1 matches no shot, so the first applyKeyframe always starts one.
		this.keyframe = -1;
		this.started = false;
	}

	/**
	 * Starts preset shot index at now unless it is the shot already under way, then moves the
	 * camera to where the shot is at now. A shot that has ended stays at its end pose.
	 */
	public final void applyKeyframe(int index, long now) {
		// Asking for the running shot every frame keeps its start time instead of restarting it.
		if (index != this.keyframe) {
			int[] shot = SHOTS[index];
			// Preset angles are interpolated as written, without setKeyframe's short way: shot 13
			// turns rotY from 653 down through 0 to -653.
			System.arraycopy(shot, 0, this.from, 0, 6);
			System.arraycopy(shot, 6, this.to, 0, 6);
			// Column 12 is the duration.
			this.duration = shot[12];
			this.keyframe = index;
			this.startTime = now;
			this.started = true;
		}
		this.advance(now);
	}

	/**
	 * Moves from the current pose to the given one over DEFAULT_DURATION, or over setDuration if
	 * called after. Asking again for the pose already being moved to lets the move go on.
	 */
	public final void setKeyframe(int x, int y, int z, int rotX, int rotY, int rotZ) {
		// A repeat of the current target is ignored, so calling this every frame does not restart
		// the move and its timer.
		if (this.keyframe == GIVEN_POSE && this.to[0] == x && this.to[1] == y && this.to[2] == z
				&& this.to[3] == rotX && this.to[4] == rotY && this.to[5] == rotZ) {
			return;
		}
		// The move starts from the pose the camera shows now, even halfway through another move.
		this.from[0] = this.posX;
		this.from[1] = this.posY;
		this.from[2] = this.posZ;
		// Each angle turns the short way round: the start is taken within half a turn of the end.
		this.from[3] = rotX + ((this.rotX - rotX + 2048) & 4095) - 2048;
		this.from[4] = rotY + ((this.rotY - rotY + 2048) & 4095) - 2048;
		this.from[5] = rotZ + ((this.rotZ - rotZ + 2048) & 4095) - 2048;
		this.to[0] = x;
		this.to[1] = y;
		this.to[2] = z;
		this.to[3] = rotX;
		this.to[4] = rotY;
		this.to[5] = rotZ;
		this.keyframe = GIVEN_POSE;
		this.duration = DEFAULT_DURATION;
		// Timed by the clock, unlike applyKeyframe, which takes the caller's time.
		this.startTime = System.currentTimeMillis();
		this.started = true;
	}

	/** Length in ms of the move under way. */
	public final void setDuration(int ms) {
		// Takes effect on the move under way, since advance reads it each time. It must be above
		// 0, because advance divides by it.
		this.duration = ms;
	}

	/** Ends the move where the camera stands; the next applyKeyframe starts its shot afresh. */
	public final void reset() {
		this.started = false;
		// The pose stays. -1 matches no shot, so the same index starts over.
		this.keyframe = -1;
	}

	public final void draw() {
		this.advance(System.currentTimeMillis());
		super.draw();
	}

	private void advance(long now) {
		// With no move running the camera keeps its last transform.
		if (!this.started) {
			return;
		}
		long elapsed = now - this.startTime;
		// Clamped so the end pose is reached exactly once; later calls leave the camera there.
		if (elapsed >= this.duration) {
			elapsed = this.duration;
			this.started = false;
		}
		// Fraction of the move done, 4096 = all of it.
		int t = (int) ((elapsed << 12) / this.duration);
		// Example: z from 9500 to 5600 at t 2048 gives 9500 + (-3900 * 2048 >> 12) = 7550.
		this.setTransform(this.from[0] + ((this.to[0] - this.from[0]) * t >> 12),
				this.from[1] + ((this.to[1] - this.from[1]) * t >> 12),
				this.from[2] + ((this.to[2] - this.from[2]) * t >> 12),
				this.from[3] + ((this.to[3] - this.from[3]) * t >> 12),
				this.from[4] + ((this.to[4] - this.from[4]) * t >> 12),
				this.from[5] + ((this.to[5] - this.from[5]) * t >> 12));
	}
}
