import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Soft-key picture of a page, drawn at a fixed place. Its slot (0 left, 1 middle, 2 right soft
 * key) is the slot LayoutContext files it under, so pressSoftKey(slot) runs its context. A
 * picture that cannot be loaded is left out.
 */
public final class ImageSprite extends SceneNode
{

    public ImageSprite(Graphics g, String path, int x, int y, short slot, GameContext context)
    {
        // The slot files this picture under a soft key, so that key runs context.
        super(context, slot);
        graphics = g;
        this.x = x;
        this.y = y;
        try
        {
            image = ImageLoader.loadImage(path);
        }
        catch(IOException e)
        {
            // Without a picture nothing is drawn and the sprite measures 0 by 0.
            image = null;
        }
    }

    public final void paint()
    {
        if(image != null)
            graphics.drawImage(image, x, y, 0);
        // Passes drawing on along the page chain.
        super.paint();
    }

    public final int getHeight()
    {
        if(image != null)
            return image.getHeight();
        else
            return 0;
    }

    public final int getWidth()
    {
        if(image != null)
            return image.getWidth();
        else
            return 0;
    }

    public final void setX(int x)
    {
        this.x = x;
    }

    public final void setY(int y)
    {
        this.y = y;
    }

    private Graphics graphics;
    private Image image;
    private int x;
    private int y;
}
