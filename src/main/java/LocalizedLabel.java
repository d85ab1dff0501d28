/*
 * A selectable menu label whose text is either fixed or fetched by id from the LangLoader when
 * attach runs. attach upper-cases the text and measures it in the small bold monospace font, so it
 * must run before the size is used and before paint. paint draws the text with a drop shadow and
 * picks its colour from selection and context state.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class LocalizedLabel extends SelectableItem
{

    public LocalizedLabel(LangLoader loader, int id, Graphics g, GameContext context)
    {
        super(context);
        texts = loader;
        textId = id;
        enabled = true;
        graphics = g;
    }

    public LocalizedLabel(String label, Graphics g, GameContext context)
    {
        super(context);
        textId = -1;
        graphics = g;
        text = label;
        enabled = true;
    }

    public final void paint()
    {
        int color = graphics.getColor();
        // The black shadow, one pixel down and right, is drawn only when the incoming colour is
        // white, and the same test gates the red and grey colours below.
        if(color == 0xffffff)
        {
            graphics.setColor(0);
            graphics.drawString(text, x + 1, y + 1, 0);
        }
        // Selected white text turns red; unselected text keeps the incoming colour once the
        // context is finished, otherwise white turns grey.
        if(selected)
        {
            if(color == 0xffffff)
                graphics.setColor(0xed1a23);
        } else
        if(context.isFinished())
            graphics.setColor(color);
        else
        if(color == 0xffffff)
            graphics.setColor(0xacacac);
        graphics.drawString(text, x, y, 0);
        super.paint();
    }

    public final boolean isVisible()
    {
        return enabled;
    }

    /**
     * Selectable only while enabled and the context reports finished; with a null context, never.
     */
    public final boolean isEnabled()
    {
        if(!enabled)
            return false;
        if(super.context != null)
            return super.context.isFinished();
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

    public final void setX(int x)
    {
        this.x = x;
    }

    public final void setY(int y)
    {
        this.y = y;
    }

    public final void attach(LayoutContext page)
    {
        // Id-based labels reload their text on every attach.
        if(textId != -1)
            text = texts.getString(textId);
        text = text.toUpperCase();
        Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        width = font.stringWidth(text);
        height = font.getHeight();
        super.attach(page);
    }

    private LangLoader texts;
    public boolean enabled;
    int textId;
    private Graphics graphics;
    public String text;
    private int x;
    private int y;
    private int width;
    private int height;
}
