/**
 * sides[0] is always the home side and sides[1] the away side. Ids come from each side's team.
 */
public abstract class BaseGame {
	/**
	 * The constructor fills two entries, home at 0 and away at 1. The getters below read each
	 * entry's count, goals, name and team.
	 */
	public PlayerStats[] sides;
	public int round;
	public boolean extraRounds;
	public boolean running;

	public BaseGame(String name, PlayerStats home, PlayerStats away, boolean extraRounds) {
		this.sides = new PlayerStats[2];
		this.sides[0] = home;
		this.sides[1] = away;
		this.extraRounds = extraRounds;
		this.running = false;
	}

	public int getShotsHome() {
		return this.sides[0].count;
	}

	public int getGoalsHome() {
		return this.sides[0].goals;
	}

	public int getGoalsAway() {
		return this.sides[1].goals;
	}

	public String getNameHome() {
		return this.sides[0].name;
	}

	public String getNameAway() {
		return this.sides[1].name;
	}

	public final int getIdHome() {
		return this.sides[0].team;
	}

	public final int getIdAway() {
		return this.sides[1].team;
	}

	public int getRound() {
		return this.round;
	}

	/**
	 * Without extraRounds, the game is decided once both sides have the same count and that count
	 * is at least 5, whatever the goals. With extraRounds, the leader's goal margin must exceed
	 * max(5 - trailer's count, leader's count - trailer's count). For example, home with 3 goals
	 * from 3 kicks and away with 0 from 2 gives max(3, 1) = 3, and 3 is not above 3, so the game
	 * is not yet decided.
	 */
	public boolean isDecided() {
		if (!this.extraRounds && this.sides[1].count == this.sides[0].count
				&& this.sides[1].count >= 5 || this.extraRounds
				&& this.sides[0].goals != this.sides[1].goals
				&& (this.sides[0].goals > this.sides[1].goals
						&& this.sides[0].goals - this.sides[1].goals > Math
								.max(5 - this.sides[1].count,
										this.sides[0].count - this.sides[1].count) || this.sides[1].goals > this.sides[0].goals
						&& this.sides[1].goals - this.sides[0].goals > Math
								.max(5 - this.sides[0].count,
										this.sides[1].count - this.sides[0].count))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * When goals are equal, the away side's team is returned.
	 */
	public int getWinnerId() {
		return this.sides[0].goals > this.sides[1].goals ? this.sides[0].team
				: this.sides[1].team;
	}

	public boolean isStopped() {
		return !this.running ? true : false;
	}

	public abstract void begin();

	public abstract void update(long time);

	public abstract void handleKey(byte direction);

	public abstract void handleTouch(int angle, byte pitch, byte power);

	public abstract void advance(long time);
}
