import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLabel extends SelectableItem
{

    public TextLabel(String label, String hintText, int i, Graphics g, GameContext node)
    {
        super(node);
        textId = -1;
        graphics = g;
        text = label;
        enabled = true;
        style = i;
        hint = hintText;
    }

    public final void paint()
    {
        int i = graphics.getColor();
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
        if(super.node.isFinished())
            graphics.setColor(i);
        else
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

    public final void attach(LayoutContext node)
    {
        // textId is always -1 from the only constructor, so menu is never read.
        if(textId != -1)
            text = menu.getString(textId);
        text = text.toUpperCase();
        Font f = Font.getFont(32, 1, 8);
        width = f.stringWidth(text);
        height = f.getHeight();
        super.attach(node);
    }

    private LangLoader menu;
    private boolean enabled;
    private int textId;
    private Graphics graphics;
    public String text;
    public String hint;
    public int style;
    private int x;
    private int y;
    private int width;
    private int height;
}
