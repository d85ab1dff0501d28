import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class LocalizedLabel extends SelectableItem
{

    public LocalizedLabel(LangLoader loader, int i, Graphics g, GameContext node)
    {
        super(node);
        menu = loader;
        textId = i;
        enabled = true;
        graphics = g;
    }

    public LocalizedLabel(String s, Graphics g, GameContext node)
    {
        super(node);
        textId = -1;
        graphics = g;
        text = s;
        enabled = true;
    }

    public final void paint()
    {
        int i = graphics.getColor();
        // A white pen draws a black copy offset by one pixel first as a drop shadow.
        if(i == 0xffffff)
        {
            graphics.setColor(0);
            graphics.drawString(text, x + 1, y + 1, 0);
        }
        if(selected)
        {
            if(i == 0xffffff)
                graphics.setColor(0xed1a23);
        } else
        if(node.isFinished())
            graphics.setColor(i);
        else
        if(i == 0xffffff)
            graphics.setColor(0xacacac);
        graphics.drawString(text, x, y, 0);
        super.paint();
    }

    public final boolean isVisible()
    {
        return enabled;
    }

    public final boolean isEnabled()
    {
        if(!enabled)
            return false;
        // A label with no context is never enabled, even when its own flag is set.
        if(super.node != null)
            return super.node.isFinished();
        else
            return false;
    }

    public final int getHeight()
    {
        return height;
    }

    public final int getWidth()
    {
        return width;
    }

    public final void setX(int i)
    {
        x = i;
    }

    public final void setY(int i)
    {
        y = i;
    }

    /**
     * Text is resolved and upper-cased here, and size is measured after that, so width and height
     * are only valid after attach.
     */
    public final void attach(LayoutContext node)
    {
        if(textId != -1)
            text = menu.getString(textId);
        text = text.toUpperCase();
        Font f = Font.getFont(32, 1, 8);
        width = f.stringWidth(text);
        height = f.getHeight();
        super.attach(node);
    }

    private LangLoader menu;
    public boolean enabled;
    int textId;
    private Graphics graphics;
    public String text;
    private int x;
    private int y;
    private int width;
    private int height;
}
