/*
 * Precomputes a ball's flight as two lists of points when launch is called, then plays one list
 * back over time. launch turns angle, pitch and power into a first step held in state. computePath
 * steps that state under gravity, ground bounces and court limits into pathForward and
 * pathBackward, recording the landing point and landingTime on the way. update picks the list
 * chosen by useBackwardPath, blends between points 100 ms apart and feeds the trail, and render
 * draws the trail first when the shot was powerful. Both computePath calls consume and overwrite
 * state, so launch reloads it between them.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class BallTrajectory extends Effect
{

    /**
     * Both path buffers are allocated once at 2500 ints, room for about 833 points of three
     * coordinates; nothing plays until launch sets active.
     */
    public BallTrajectory(Figure figure, int depth)
    {
        super(figure, depth);
        active = false;
        state = new int[6];
        pathForward = new int[2500];
        pathBackward = new int[2500];
        landing = new Vector3D();
        useBackwardPath = false;
        trail = new GlowRenderer();
        trailVisible = false;
    }

    /**
     * Rebuilds both paths from the current position and clears elapsed, so a new launch restarts
     * playback. Example: angle 270 becomes side -1 with angle 90, so the x step is mirrored.
     */
    public final void launch(int angle, int pitch, int power)
    {
        int side = 1;
        // Angles above 180 are folded into 0..180 and the sign is carried in side, mirroring the x
        // step.
        if(angle > 180)
        {
            side = -1;
            angle = 360 - angle;
        }
        // Only powers above 93 make render draw the trail.
        if(power > 93)
            trailVisible = true;
        else
            trailVisible = false;
        // Powers of 9 or less are raised to 10, and pitches above 60 fall back to 0.
        if(power <= 9)
            power = 10;
        if(pitch > (2 * 30))
            pitch = 0;
        elapsed = 0L;
        int startX = getX();
        int startY = getY();
        int startZ = getZ();
        // Angles are scaled by 11 before FixedMath.sin/cos and results shifted right by 12, so the
        // trig values are fixed point with 4096 as one; power*6 sets the first step length.
        int targetX = getX() - side * (FixedMath.sin(angle * 11) * (power * 6) >> 12);
        int targetY = getY() + (FixedMath.sin(pitch * 11) * (power * 6) >> 12);
        int targetZ = getZ() - (FixedMath.cos(pitch * 11) * (power * 6) >> 12);
        // state[0..2] is the current point and state[3..5] the next one; their difference is the
        // step that computePath extends on each iteration.
        state[0] = startX;
        state[1] = startY;
        state[2] = startZ;
        state[3] = targetX;
        state[4] = targetY;
        state[5] = targetZ;
        useBackwardPath = false;
        forwardLength = 0;
        backwardLength = 0;
        // The forward run resets landing to (0, 0, 1000). The backward run, computed second, does
        // not reset it, but it overwrites landing and landingTime again if its own path crosses z
        // = 0.
        pathForward = computePath(pathForward, false);
        // the second path starts from the same launch state
        state[0] = startX;
        state[1] = startY;
        state[2] = startZ;
        state[3] = targetX;
        state[4] = targetY;
        state[5] = targetZ;
        pathBackward = computePath(pathBackward, true);
        active = true;
        // Spins the figure about its third axis by the same angle*11 units passed to FixedMath.
        rotate(0, 0, angle * 11);
    }

    /**
     * After launch, a landing z of 1000 means neither run crossed z = 0.
     */
    public final int getLandingX()
    {
        return landing.getX();
    }

    public final int getLandingY()
    {
        return landing.getY();
    }

    public final int getLandingZ()
    {
        return landing.getZ();
    }

    /**
     * The court is x strictly between -950 and 950 with y below 650, and y has no lower bound
     * here; for example, (0, 700) is outside.
     */
    private boolean isInsideCourt()
    {
        if(landing.x > -950 && landing.x < 950 && landing.y < 650)
            return true;
        else
            return false;
    }

    /**
     * True for a band up to 100 units wide around the court: x from -1050 to -950 or from 950 to
     * 1050 with y up to 750, or y in (650, 750] with x from -1050 to 1050. Example: (1000, 100) is
     * on the boundary, (1100, 100) is not.
     */
    private boolean isOnBoundary()
    {
        if(!(landing.y <= 750 && (landing.x <= -950 && landing.x >= -1050 || landing.x >= 950 && landing.x <= 1050 || landing.x >= -1050 && landing.x <= 1050 && landing.y > 650 && landing.y <= 750)))
            return false;
        else
            return true;
    }

    /**
     * Writes into out and returns it, with z forced to 0 and y kept non-negative. x and y move
     * from (x0, y0) by t times the segment, where t is z0 divided by the drop z0 - z1 (both first
     * scaled by 256), and a negative drop is replaced by 1.
     */
    private static Vector3D interpolateLanding(int x0, int y0, int z0, int x1, int y1, int z1, Vector3D out)
    {
        int denominator = (z0 << 8) - (z1 << 8);
        if(denominator < 0)
            denominator = 1;
        int t = (z0 << 8) / denominator;
        out.z = 0;
        out.x = x0 + t * (x1 - x0);
        out.y = y0 + t * (y1 - y0);
        if(out.y < 0)
            out.y = 0;
        return out;
    }

    /**
     * Writes each new next point into path after the start point until the z step nearly vanishes
     * or the buffer fills. On return it sets forwardLength or backwardLength to the number of ints
     * written after the start point and returns the same array; backward selects the alternative
     * bounce rules.
     */
    private int[] computePath(int path[], boolean backward)
    {
        boolean landed = false;
        boolean bounced = false;
        // offset is the next free slot in path; slots 0 to 2 hold the start point.
        int offset = 3;
        if(!backward)
            landing.set(0, 0, 1000);
        path[0] = state[0];
        path[1] = state[1];
        path[2] = state[2];
        do
        {
            // the depth step has almost vanished: the path is complete
            if(FixedMath.abs(state[2] - state[5]) < 2 && FixedMath.abs(state[2] - state[5]) > 0)
            {
                if(backward)
                    backwardLength = offset - 3;
                else
                    forwardLength = offset - 3;
                return path;
            }
            // Advance: the next point becomes current, and the new next point repeats the last
            // step with 40 taken off y as gravity. Example: previous y 0 and next y 100 give a new
            // next y of 160.
            prevX = state[0];
            prevY = state[1];
            prevZ = state[2];
            state[0] = state[3];
            state[1] = state[4];
            state[2] = state[5];
            state[3] += state[3] - prevX;
            state[4] += (state[4] - prevY) - 40;
            state[5] += state[5] - prevZ;
            // ground contact: reverse and damp the vertical step
            if(state[4] <= 0)
            {
                // 1638/4096 keeps about 0.4 of the below-ground overshoot as the new current y,
                // and the old current y becomes the next, so the step points upward. Example:
                // current 30 and next -50 become current -20 and next 30.
                int bouncedY = (state[4] * 1638) >> 12;
                state[4] = state[1];
                state[1] = bouncedY;
            }
            // Runs once the next point lies in negative z, past the z = 0 plane.
            if(state[5] < 0)
            {
                // Only the first crossing in a run records landing and landingTime.
                if(!landed)
                {
                    landing = interpolateLanding(state[0], state[1], state[2], state[3], state[4], state[5], landing);
                    // offset grows by 3 per point, so offset/3 is the point index; index 7 stores
                    // 700.
                    landingTime = (offset / 3) * 100;
                    landed = true;
                    if(isOnBoundary())
                    {
                        bounced = true;
                        // 819/4096 is about 0.2: on the boundary the z step reverses, with a fifth
                        // of the overshoot kept as the current z. Example: next -50 gives current
                        // -10, and the old current becomes the next.
                        int bouncedZ = (state[5] * 819) >> 12;
                        state[5] = state[2];
                        state[2] = bouncedZ;
                    } else
                    if(backward && isInsideCourt())
                    {
                        // A backward path landing inside the court is turned round from z -100
                        // toward 0, a step of 100 back toward positive z.
                        bounced = true;
                        state[5] = 0;
                        state[2] = -100;
                    }
                }
                if(isInsideCourt())
                {
                    // Inside the court, x is held within ±950, and the current point is placed 15
                    // beyond so that the x step points back inward. Example: a next x of 980
                    // becomes 950 with current 965.
                    if(state[3] <= -950)
                    {
                        state[3] = -950;
                        state[0] = -965;
                    }
                    if(state[3] >= 950)
                    {
                        state[3] = 950;
                        state[0] = 965;
                    }
                }
                // Forward path only. After a bounce that ended outside both court and boundary,
                // with z moving back toward positive and x and z still in range, the ball is put
                // at rest at z -200, y 0 with no x step. That point is written and the path ends.
                if(!backward && !isInsideCourt() && !isOnBoundary() && bounced && state[2] < state[5] && state[3] > -950 && state[3] < 950 && state[5] > -250)
                {
                    state[2] = -200;
                    state[5] = -200;
                    state[1] = 0;
                    state[4] = 0;
                    state[3] = state[0];
                    path[offset] = state[3];
                    path[offset + 1] = state[4];
                    path[offset + 2] = state[5];
                    forwardLength = offset - 3;
                    return path;
                }
                // Before any bounce, a ball inside the court past z -400 is stopped at -400 with a
                // 7-unit step back and no x step. Anywhere past z -2000, the current and next z
                // swap so the z step reverses.
                if(!bounced)
                    if(isInsideCourt() && state[5] < -400)
                    {
                        bounced = true;
                        state[5] = -400;
                        state[2] = -407;
                        state[0] = state[3];
                    } else
                    if(state[5] < -2000)
                    {
                        bounced = true;
                        int swappedZ = state[5];
                        state[5] = state[2];
                        state[2] = swappedZ;
                    }
            }
            // Moves the current point a sixteenth (256/4096) of the way to the next, so each step
            // keeps 15/16 of its size and the z step decays toward the stop test. Example: a z
            // step of -96 becomes -90.
            state[0] += ((state[3] - state[0]) * 256) >> 12;
            state[1] += ((state[4] - state[1]) * 256) >> 12;
            state[2] += ((state[5] - state[2]) * 256) >> 12;
            // Stops before writing past the 2500-int buffer; only the length of the path being
            // computed is set.
            if(offset + 2 > 2500)
            {
                if(backward)
                    backwardLength = offset - 3;
                else
                    forwardLength = offset - 3;
                return path;
            }
            // The next point, not the current one, is what gets recorded.
            path[offset] = state[3];
            path[offset + 1] = state[4];
            path[offset + 2] = state[5];
            offset += 3;
        } while(true);
    }

    /**
     * Path points are 100 ms apart; segmentMs is the time into the current segment; positions blend
     * linearly between points from and to.
     */
    public final void update(long time)
    {
        if(active)
        {
            elapsed += time;
            // Example: elapsed 250 gives from 6, to 9 and segmentMs 50, halfway between points 2
            // and 3.
            int from = ((int)elapsed / 100) * 3;
            int to = from + 3;
            int segmentMs = (int)elapsed - (from / 3) * 100;
            if(useBackwardPath)
            {
                // Only segments whose end index is below the stored length are played; past that
                // the ball keeps its last position.
                if(to < backwardLength)
                {
                    setPosition(pathBackward[from] + (((pathBackward[to] - pathBackward[from]) * segmentMs) / 100), pathBackward[from + 1] + (((pathBackward[to + 1] - pathBackward[from + 1]) * segmentMs) / 100), pathBackward[from + 2] + (((pathBackward[to + 2] - pathBackward[from + 2]) * segmentMs) / 100));
                    // Adds a spin of 20 times the segment's z change, so faster segments spin
                    // more.
                    rotate(FixedMath.abs(pathBackward[from + 2] - pathBackward[to + 2]) * 20, 0, 0);
                    // From the second point on, the segment from the previous point to this one is
                    // passed to the trail.
                    if(from > 0)
                        trail.pushQuad(pathBackward[from], pathBackward[from + 1], pathBackward[from + 2], pathBackward[from - 3], pathBackward[from - 2], pathBackward[from - 1]);
                }
            } else
            if(to < forwardLength)
            {
                setPosition(pathForward[from] + (((pathForward[to] - pathForward[from]) * segmentMs) / 100), pathForward[from + 1] + (((pathForward[to + 1] - pathForward[from + 1]) * segmentMs) / 100), pathForward[from + 2] + (((pathForward[to + 2] - pathForward[from + 2]) * segmentMs) / 100));
                rotate(FixedMath.abs(pathForward[from + 2] - pathForward[to + 2]) * 20, 0, 0);
                if(from > 0)
                    trail.pushQuad(pathForward[from], pathForward[from + 1], pathForward[from + 2], pathForward[from - 3], pathForward[from - 2], pathForward[from - 1]);
            }
            // Looks one point further ahead; once that passes the length of the path in use,
            // playback stops and the trail is cleared.
            to += 3;
            if(!useBackwardPath && to > forwardLength || useBackwardPath && to > backwardLength)
            {
                active = false;
                trail.clear();
            }
        }
    }

    /**
     * Parks the ball at (0, 0, 2850) with a fixed rotation and hides the trail; the paths stay as
     * they were until the next launch.
     */
    public final void reset()
    {
        active = false;
        trailVisible = false;
        setPosition(0, 0, 2850);
        setRotation(3876, 0, 0);
    }

    public final void render(Node3D node, Graphics3D g3d, Effect3D eff3d)
    {
        // The trail is drawn before the ball, and only when launch saw a power above 93.
        if(trailVisible)
            trail.render(node, g3d, eff3d);
        super.render(node, g3d, eff3d);
    }

    private boolean active;
    private int forwardLength;
    private int backwardLength;
    private int pathForward[];
    private int pathBackward[];
    private int state[];
    private int prevX;
    private int prevY;
    private int prevZ;
    /**
     * Milliseconds since launch, cast to int when indexing the paths.
     */
    private long elapsed;
    private Vector3D landing;
    /**
     * Point index of the first z = 0 crossing times 100, matching the 100 ms per point that update
     * plays at.
     */
    public int landingTime;
    /**
     * launch sets this false; the caller may switch it afterwards, and update reads it on each
     * call.
     */
    public boolean useBackwardPath;
    private GlowRenderer trail;
    private boolean trailVisible;
}
