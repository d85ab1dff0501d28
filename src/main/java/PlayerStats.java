/**
 * Holds one player's name, team, ratings and rolling five-entry histories of shots, dives and
 * goals, next to static tables of 16 entries each. addSample and addDive each keep the latest five
 * entries, shifting left once a sixth arrives. addGoal places its entry using the sample count, so
 * it is expected after addSample for the same shot. isGoal decides from a landing point and a dive
 * direction whether a shot scores, and reset clears everything in place.
 */
public final class PlayerStats {
    public static final int[] trimColorSteps = {19, 31, 0, -1, 51, 25, -1, 30, 28, 58, -1, 6, 21, 22, 47, 21};
    public static final int[] clothColorSteps = {7, 54, -2, -2, 30, 25, 47, 52, 7, -1, 52, -1, 51, 7, 47, 21};

    public static final String[] countryCodes = {
        "BRA", "CZE", "ARG", "GER", "FRA", "NLD", "ENG", "SPA",
        "PRT", "ITA", "USA", "MEX", "SWE", "AUS", "JPN", "GHA"
    };

    public static final byte[] attackRatings = {100, 90, 90, 80, 80, 70, 70, 60, 60, 50, 50, 40, 40, 30, 30, 20};
    public static final byte[] defenseRatings = {90, 80, 80, 80, 70, 70, 60, 60, 50, 50, 40, 40, 30, 30, 20, 20};

    public String name;
    public byte team;
    public byte gender;
    public byte attackRating;
    public byte defenseRating;

    public byte[] goalHistory = {0, 0, 0, 0, 0};
    public byte[] diveHistory = {0, 0, 0, 0, 0};
    /**
     * Five Marker objects are made in the constructor; addSample overwrites them through copyFrom
     * rather than storing its argument.
     */
    public Marker[] samples;

    /**
     * Counts every sample ever added, with no cap at five; addGoal reads it too.
     */
    public int count;
    private int diveCount;
    public int goals;

    public PlayerStats(String name, int team, int gender, byte attackRating, byte defenseRating) {
        this.name = name;
        this.team = (byte) team;
        this.gender = (byte) gender;
        this.attackRating = attackRating;
        this.defenseRating = defenseRating;
        this.goalHistory = new byte[]{0, 0, 0, 0, 0};
        this.diveHistory = new byte[]{0, 0, 0, 0, 0};
        this.samples = new Marker[5];
        for (int i = 0; i < this.samples.length; i++) {
            this.samples[i] = new Marker();
        }
        this.count = 0;
        this.diveCount = 0;
        this.goals = 0;
    }

    /**
     * Example: the seventh sample moves slots 1 to 4 into 0 to 3 and lands in slot 4, dropping the
     * oldest.
     */
    public final void addSample(Marker marker) {
        this.count++;
        if (this.count >= 6) {
            for (int i = 1; i < 5; i++) {
                this.samples[i - 1].copyFrom(this.samples[i]);
            }
            this.samples[4].copyFrom(marker);
        } else {
            this.samples[this.count - 1].copyFrom(marker);
        }
    }

    public final Marker getSample(int index) {
        return this.samples[index];
    }

    public final byte getDive(int index) {
        return this.diveHistory[index];
    }

    /**
     * Same five-slot window as addSample, with its own counter.
     */
    public final void addDive(byte direction) {
        this.diveCount++;
        if (this.diveCount >= 6) {
            for (int i = 1; i < 5; i++) {
                this.diveHistory[i - 1] = this.diveHistory[i];
            }
            this.diveHistory[4] = direction;
        } else {
            this.diveHistory[this.diveCount - 1] = direction;
        }
    }

    public final void addGoal(boolean scored) {
        // Requires at least one addSample call, since until the window fills the result goes to
        // slot count - 1.
        if (this.count >= 6) {
            for (int i = 1; i < 5; i++) {
                this.goalHistory[i - 1] = this.goalHistory[i];
            }
            if (scored) {
                this.goalHistory[4] = 1;
                // goals counts every scored shot, not only those still in the window.
                this.goals++;
            } else {
                this.goalHistory[4] = 0;
            }
        } else if (scored) {
            this.goalHistory[this.count - 1] = 1;
            this.goals++;
        } else {
            this.goalHistory[this.count - 1] = 0;
        }
    }

    /**
     * Returns true only for points inside the court that are outside the dive's zone; any other
     * direction value always yields false.
     */
    public static boolean isGoal(int x, int y, int z, byte direction) {
        // Example: a landing at x 0, y 100, z 0 scores against direction 1 or 3 but not against 2.
        boolean outsideDive = false;
        switch (direction) {
            case 1:
                outsideDive = !(x < -300 && x > -950 && y < 650);
                break;
            case 2:
                outsideDive = !(x >= -300 && x <= 300 && y < 650);
                break;
            case 3:
                outsideDive = !(x > 300 && x < 950 && y < 650);
                break;
        }
        // A z value of 1000 matches the no-landing marker set in BallTrajectory.computePath.
        return outsideDive && z != 1000 && x > -950 && x < 950 && y < 650;
    }

    public final void reset() {
        for (int i = 0; i < this.goalHistory.length; i++) {
            this.goalHistory[i] = 0;
        }
        for (int i = 0; i < this.diveHistory.length; i++) {
            this.diveHistory[i] = 0;
        }
        for (int i = 0; i < this.samples.length; i++) {
            // Only the power, angle and pitch of each Marker are zeroed; the objects themselves
            // are kept.
            this.samples[i].power = 0;
            this.samples[i].angle = 0;
            this.samples[i].pitch = 0;
        }
        this.count = 0;
        this.diveCount = 0;
        this.goals = 0;
    }
}
