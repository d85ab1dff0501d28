import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class BallTrajectory extends Effect
{

    public BallTrajectory(Figure figure, int i)
    {
        super(figure, i);
        active = false;
        state = new int[6];
        pathForward = new int[2500];
        pathBackward = new int[2500];
        landing = new Vector3D();
        useBackwardPath = false;
        trail = new GlowRenderer();
        trailVisible = false;
    }

    public final void launch(int i, int j, int k)
    {
        int l = 1;
        // Angles above 180 are folded into 0..180 and the sign is carried in l, mirroring the x
        // step.
        if(i > 180)
        {
            l = -1;
            i = 360 - i;
        }
        if(k > 93)
            trailVisible = true;
        else
            trailVisible = false;
        // Powers of 9 or less are raised to 10 so the first step is never near zero.
        if(k <= 9)
            k = 10;
        if(j > (2 * 30))
            j = 0;
        elapsed = 0L;
        int startX = getX();
        int startY = getY();
        int startZ = getZ();
        // Angles are scaled by 11 before FixedMath.sin/cos and results shifted right by 12, so the
        // trig values are fixed point with 4096 as one; k*6 sets the first step length.
        int targetX = getX() - l * (FixedMath.sin(i * 11) * (k * 6) >> 12);
        int targetY = getY() + (FixedMath.sin(j * 11) * (k * 6) >> 12);
        int targetZ = getZ() - (FixedMath.cos(j * 11) * (k * 6) >> 12);
        state[0] = startX;
        state[1] = startY;
        state[2] = startZ;
        state[3] = targetX;
        state[4] = targetY;
        state[5] = targetZ;
        useBackwardPath = false;
        forwardLength = 0;
        backwardLength = 0;
        // The forward path is computed first because it resets the landing point to (0, 0, 1000);
        // the backward pass reuses the landing that pass found.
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
        rotate(0, 0, i * 11);
    }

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

    private boolean isInsideCourt()
    {
        // The court spans x in (-950, 950) and y below 650; the boundary band is the 100-unit
        // strip just outside it.
        if(landing.x > -950 && landing.x < 950 && landing.y < 650)
            return true;
        else
            return false;
    }

    private boolean isOnBoundary()
    {
        if(!(landing.y <= 750 && (landing.x <= -950 && landing.x >= -1050 || landing.x >= 950 && landing.x <= 1050 || landing.x >= -1050 && landing.x <= 1050 && landing.y > 650 && landing.y <= 750)))
            return false;
        else
            return true;
    }

    private static Vector3D interpolateLanding(int i, int j, int k, int l, int i1, int j1, Vector3D out)
    {
        // A negative denominator is clamped to 1 rather than 0, so the division below never
        // divides by zero.
        int denominator = (k << 8) - (j1 << 8);
        if(denominator < 0)
            denominator = 1;
        int t = (k << 8) / denominator;
        out.z = 0;
        out.x = i + t * (l - i);
        out.y = j + t * (i1 - j);
        if(out.y < 0)
            out.y = 0;
        return out;
    }

    private int[] computePath(int path[], boolean backward)
    {
        boolean landed = false;
        boolean bounced = false;
        int i = 3;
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
                    backwardLength = i - 3;
                else
                    forwardLength = i - 3;
                return path;
            }
            prevX = state[0];
            prevY = state[1];
            prevZ = state[2];
            state[0] = state[3];
            state[1] = state[4];
            state[2] = state[5];
            // Each step repeats the previous displacement, and y also loses 40 per step as
            // gravity.
            state[3] += state[3] - prevX;
            state[4] += (state[4] - prevY) - 40;
            state[5] += state[5] - prevZ;
            // ground contact: reverse and damp the vertical step
            if(state[4] <= 0)
            {
                // 1638/4096 is about 0.4, so a ground bounce keeps about 40% of the vertical step,
                // e.g. -100 becomes -40 after the shift.
                int k = (state[4] * 1638) >> 12;
                state[4] = state[1];
                state[1] = k;
            }
            if(state[5] < 0)
            {
                if(!landed)
                {
                    landing = interpolateLanding(state[0], state[1], state[2], state[3], state[4], state[5], landing);
                    // i grows by 3 per point, so i/3 is the point index; at index 7 this stores
                    // 700.
                    landingPercent = (i / 3) * 100;
                    landed = true;
                    if(isOnBoundary())
                    {
                        bounced = true;
                        // 819/4096 is about 0.2, so a boundary hit keeps about a fifth of the
                        // depth step.
                        int k = (state[5] * 819) >> 12;
                        state[5] = state[2];
                        state[2] = k;
                    } else
                    if(backward && isInsideCourt())
                    {
                        bounced = true;
                        state[5] = 0;
                        state[2] = -100;
                    }
                }
                if(isInsideCourt())
                {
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
                // This early exit applies only to the forward path and only after a bounce,
                // pinning the ball at depth -200 with zero height.
                if(!backward && !isInsideCourt() && !isOnBoundary() && bounced && state[2] < state[5] && state[3] > -950 && state[3] < 950 && state[5] > -250)
                {
                    state[2] = -200;
                    state[5] = -200;
                    state[1] = 0;
                    state[4] = 0;
                    state[3] = state[0];
                    path[i] = state[3];
                    path[i + 1] = state[4];
                    path[i + 2] = state[5];
                    forwardLength = i - 3;
                    return path;
                }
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
                        int k = state[5];
                        state[5] = state[2];
                        state[2] = k;
                    }
            }
            // 256/4096 is 1/16: the current point moves a sixteenth of the way toward the next one
            // each step.
            state[0] += ((state[3] - state[0]) * 256) >> 12;
            state[1] += ((state[4] - state[1]) * 256) >> 12;
            state[2] += ((state[5] - state[2]) * 256) >> 12;
            // Stops before writing past the 2500-int buffer; only the length of the path being
            // computed is set.
            if(i + 2 > 2500)
            {
                if(backward)
                    backwardLength = i - 3;
                else
                    forwardLength = i - 3;
                return path;
            }
            path[i] = state[3];
            path[i + 1] = state[4];
            path[i + 2] = state[5];
            i += 3;
        } while(true);
    }

    /**
     * Path points are 100 ms apart; k is the ms into the current segment and positions are blended
     * linearly between point i and j.
     */
    public final void update(long l)
    {
        if(active)
        {
            elapsed += l;
            int i = ((int)elapsed / 100) * 3;
            int j = i + 3;
            int k = (int)elapsed - (i / 3) * 100;
            if(useBackwardPath)
            {
                if(j < backwardLength)
                {
                    setPosition(pathBackward[i] + (((pathBackward[j] - pathBackward[i]) * k) / 100), pathBackward[i + 1] + (((pathBackward[j + 1] - pathBackward[i + 1]) * k) / 100), pathBackward[i + 2] + (((pathBackward[j + 2] - pathBackward[i + 2]) * k) / 100));
                    rotate(FixedMath.abs(pathBackward[i + 2] - pathBackward[j + 2]) * 20, 0, 0);
                    if(i > 0)
                        trail.pushQuad(pathBackward[i], pathBackward[i + 1], pathBackward[i + 2], pathBackward[i - 3], pathBackward[i - 2], pathBackward[i - 1]);
                }
            } else
            if(j < forwardLength)
            {
                setPosition(pathForward[i] + (((pathForward[j] - pathForward[i]) * k) / 100), pathForward[i + 1] + (((pathForward[j + 1] - pathForward[i + 1]) * k) / 100), pathForward[i + 2] + (((pathForward[j + 2] - pathForward[i + 2]) * k) / 100));
                rotate(FixedMath.abs(pathForward[i + 2] - pathForward[j + 2]) * 20, 0, 0);
                if(i > 0)
                    trail.pushQuad(pathForward[i], pathForward[i + 1], pathForward[i + 2], pathForward[i - 3], pathForward[i - 2], pathForward[i - 1]);
            }
            j += 3;
            // The effect deactivates and clears its trail once the next segment would pass the
            // selected path's length.
            if(!useBackwardPath && j > forwardLength || useBackwardPath && j > backwardLength)
            {
                active = false;
                trail.clear();
            }
        }
    }

    public final void reset()
    {
        active = false;
        trailVisible = false;
        setPosition(0, 0, 2850);
        setRotation(3876, 0, 0);
    }

    public final void render(Node3D node, Graphics3D g3d, Effect3D eff3d)
    {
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
    private long elapsed;
    private Vector3D landing;
    public int landingPercent;
    public boolean useBackwardPath;
    private GlowRenderer trail;
    private boolean trailVisible;
}
