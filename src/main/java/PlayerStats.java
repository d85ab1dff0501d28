public final class PlayerStats {
    public static final int[] gridXs = {19, 31, 0, -1, 51, 25, -1, 30, 28, 58, -1, 6, 21, 22, 47, 21};
    public static final int[] gridYs = {7, 54, -2, -2, 30, 25, 47, 52, 7, -1, 52, -1, 51, 7, 47, 21};

    public static final String[] countryCodes = {
        "BRA", "CZE", "ARG", "GER", "FRA", "NLD", "ENG", "SPA",
        "PRT", "ITA", "USA", "MEX", "SWE", "AUS", "JPN", "GHA"
    };

    public static final byte[] attackRatings = {100, 90, 90, 80, 80, 70, 70, 60, 60, 50, 50, 40, 40, 30, 30, 20};
    public static final byte[] defenseRatings = {90, 80, 80, 80, 70, 70, 60, 60, 50, 50, 40, 40, 30, 30, 20, 20};

    public String name;
    public byte gridX;
    public byte gridY;
    public byte attackRating;
    public byte defenseRating;

    public byte[] flagHistory = {0, 0, 0, 0, 0};
    public byte[] ballHistory = {0, 0, 0, 0, 0};
    public Marker[] samples;

    public int count;
    private int ballCount;
    public int hitCount;

    public PlayerStats(String name, int team, int gender, byte attackRating, byte defenseRating) {
        this.name = name;
        this.gridX = (byte) team;
        this.gridY = (byte) gender;
        this.attackRating = attackRating;
        this.defenseRating = defenseRating;
        this.flagHistory = new byte[]{0, 0, 0, 0, 0};
        this.ballHistory = new byte[]{0, 0, 0, 0, 0};
        this.samples = new Marker[5];
        for (int i = 0; i < this.samples.length; i++) {
            this.samples[i] = new Marker();
        }
        this.count = 0;
        this.ballCount = 0;
        this.hitCount = 0;
    }

    /**
     * Keeps the last five samples: until the sixth call it fills slots in order, then shifts left
     * and writes the newest into slot 4.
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

    public final byte getBall(int index) {
        return this.ballHistory[index];
    }

    public final void addBall(byte direction) {
        this.ballCount++;
        if (this.ballCount >= 6) {
            for (int i = 1; i < 5; i++) {
                this.ballHistory[i - 1] = this.ballHistory[i];
            }
            this.ballHistory[4] = direction;
        } else {
            this.ballHistory[this.ballCount - 1] = direction;
        }
    }

    /**
     * This uses count, not its own counter, so it must be called after addSample for the same
     * event or the slot index is off by one.
     */
    public final void addFlag(boolean flag) {
        if (this.count >= 6) {
            for (int i = 1; i < 5; i++) {
                this.flagHistory[i - 1] = this.flagHistory[i];
            }
            if (flag) {
                this.flagHistory[4] = 1;
                this.hitCount++;
            } else {
                this.flagHistory[4] = 0;
            }
        } else if (flag) {
            // Calling this before any addSample makes count - 1 equal -1 and throws.
            this.flagHistory[this.count - 1] = 1;
            this.hitCount++;
        } else {
            this.flagHistory[this.count - 1] = 0;
        }
    }

    /**
     * Returns true only for points inside the court that are outside the dive's zone; any other
     * direction value always yields false.
     */
    public static boolean isInZone(int x, int y, int z, byte direction) {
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
        for (int i = 0; i < this.flagHistory.length; i++) {
            this.flagHistory[i] = 0;
        }
        for (int i = 0; i < this.ballHistory.length; i++) {
            this.ballHistory[i] = 0;
        }
        for (int i = 0; i < this.samples.length; i++) {
            this.samples[i].kind = 0;
            this.samples[i].index = 0;
            this.samples[i].level = 0;
        }
        this.count = 0;
        this.ballCount = 0;
        this.hitCount = 0;
    }
}
