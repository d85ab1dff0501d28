/*
 * Moves an inherited figure effect to a random spot along one fixed edge of the scene at random
 * intervals, and draws it only briefly after each move. update counts two millisecond timers down.
 * When the respawn timer runs out, it shows the figure for 200 ms, picks the next delay and poses
 * the figure by side, then lets the base class update. render skips drawing once the visible
 * countdown goes negative.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;

import java.util.Random;

public final class FigureSpawner extends Effect {

    private static Random random = new Random();
    private int visibleTime = 0;
    private int side;
    private int respawnTimer = 0;

    public FigureSpawner(Figure figure, int depth, int side) {
        super(figure, depth);
        this.side = side;
    }

    public final void update(long deltaMs) {
        this.respawnTimer = (int)(this.respawnTimer - deltaMs);
        this.visibleTime = (int)(this.visibleTime - deltaMs);
        if (this.respawnTimer <= 0) {
            this.visibleTime = 200;
            // nextInt(750) yields 0 to 749, so the next move comes after 251 to 1000 ms; a roll of
            // 300 gives 700.
            this.respawnTimer = 1000 - random.nextInt(750);
            // A side outside 0 to 3 leaves the pose as it was, though both timers are still reset.
            switch (this.side) {
                case 0: {
                    int sign;
                    // A roll of 0 becomes -1 and a roll of 1 stays, so x lands anywhere from -8999
                    // to 8999 and the height from 400 to 1999.
                    if ((sign = random.nextInt(2)) == 0) {
                        sign = -1;
                    }
                    this.setPose(random.nextInt(9000) * sign, random.nextInt(1600) + 400, -3500, 0, 0, 0);
                    break;
                }
                case 1: {
                    int sign;
                    if ((sign = random.nextInt(2)) == 0) {
                        sign = -1;
                    }
                    this.setPose(random.nextInt(9000) * sign, random.nextInt(1600) + 400, 21000, 0, 2048, 0);
                    break;
                }
                case 2: {
                    // Sides 2 and 3 fix x at -8000 or 8000 and pick z from 0 to 21999, mirroring
                    // the rotation.
                    this.setPose(-8000, random.nextInt(1600) + 400, random.nextInt(22000), 0, 1024, 0);
                    break;
                }
                case 3: {
                    this.setPose(8000, random.nextInt(1600) + 400, random.nextInt(22000), 0, -1024, 0);
                    break;
                }
            }
        }
        super.update(deltaMs);
    }

    public final void render(Node3D node, Graphics3D graphics3D, Effect3D effect) {
        // About 200 ms of updates after a move, visibleTime drops below zero and the figure stops
        // drawing until the next move.
        if (this.visibleTime >= 0) {
            super.render(node, graphics3D, effect);
        }
    }
}
