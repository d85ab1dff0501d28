/*
 * A figure actor dropped at a random spot within a rectangle, spun for a while after activate,
 * with a square proximity test.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Figure;

import java.util.Random;

public final class RandomPlacer extends FigureActor
{

    public RandomPlacer(Figure figure, int depth, ActionTable tables[], int fromX, int toX, int fromY, int toY)
    {
        super(figure, tables, depth);
        // Random.nextInt needs a positive bound, so a negative lower bound is shifted to 0 and the
        // shift is taken off again in respawn. Example: -100 to 100 gives offset 100 and range 0
        // to 200, so x lands in -100 to 99.
        if(fromX < 0)
        {
            offsetX = fromX * -1;
            minX = 0;
        } else
        {
            minX = fromX;
            offsetX = 0;
        }
        maxX = toX + offsetX;
        if(fromY < 0)
        {
            offsetY = fromY * -1;
            minY = 0;
        } else
        {
            minY = fromY;
            offsetY = 0;
        }
        maxY = toY + offsetY;
        random = new Random();
        active = false;
    }

    public final void respawn()
    {
        active = false;
        setRotation(0, 0, 0);
        // The upper bound is exclusive, and nextInt throws unless each upper bound exceeds its
        // lower bound.
        setPosition((random.nextInt(maxX - minX) + minX) - offsetX, (random.nextInt(maxY - minY) + minY) - offsetY, 0);
    }

    /**
     * Starts the spin that update plays out over 2000 ms.
     */
    public final void activate()
    {
        active = true;
    }

    public final boolean isNear(int x, int y)
    {
        // A square of half-side 130 around the actor, edges included.
        if(x > getX() + 130 || x < getX() - 130 || y > getY() + 130 || y < getY() - 130)
            return false;
        else
            return true;
    }

    public final void update(long time)
    {
        cooldown -= time;
        if(cooldown < 0 && active)
        {
            elapsed = (int)(elapsed + time);
            // The integer spin amount falls as elapsed grows: at 500 ms it is 4 * 400 = 1600.
            rotate((2000 / (elapsed) * 400), 0, 0);
            if(elapsed >= 2000)
            {
                active = false;
                elapsed = 0;
            }
        }
        // The base update runs on every call, spinning or not.
        super.update(time);
    }

    private int minX;
    private int maxX;
    private int minY;
    private int maxY;
    private int offsetX;
    private int offsetY;
    private boolean active;
    private int elapsed;
    private Random random;
    private int cooldown;
}
