import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Figure;

import java.util.Random;

public final class RandomPlacer extends FigureActor
{

    public RandomPlacer(Figure figure, int i, ActionTable tables[], int j, int k, int l, int i1)
    {
        super(figure, tables, i);
        // A negative lower bound is shifted to 0 and the shift subtracted back in respawn, so
        // nextInt always gets an in-range base.
        if(j < 0)
        {
            offsetX = j * -1;
            minX = 0;
        } else
        {
            minX = j;
            offsetX = 0;
        }
        maxX = k + offsetX;
        if(l < 0)
        {
            offsetY = l * -1;
            minY = 0;
        } else
        {
            minY = l;
            offsetY = 0;
        }
        maxY = i1 + offsetY;
        random = new Random();
        active = false;
    }

    public final void respawn()
    {
        active = false;
        setRotation(0, 0, 0);
        // nextInt needs maxX - minX and maxY - minY to be positive, otherwise it throws.
        setPosition((random.nextInt(maxX - minX) + minX) - offsetX, (random.nextInt(maxY - minY) + minY) - offsetY, 0);
    }

    /**
     * Starts the spin that update plays out over 2000 ms.
     */
    public final void activate()
    {
        active = true;
    }

    public final boolean isNear(int i, int j)
    {
        // Nearness is an axis-aligned square of half-width 130 around the actor.
        if(i > getX() + 130 || i < getX() - 130 || j > getY() + 130 || j < getY() - 130)
            return false;
        else
            return true;
    }

    public final void update(long l)
    {
        cooldown -= l;
        if(cooldown < 0 && active)
        {
            elapsed = (int)((long)elapsed + l);
            // Integer division by elapsed: this throws if elapsed is still 0.
            rotate((2000 / (elapsed) * 400), 0, 0);
            if(elapsed >= 2000)
            {
                active = false;
                elapsed = 0;
            }
        }
        super.update(l);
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
