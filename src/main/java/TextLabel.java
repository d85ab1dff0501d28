/*
 * A selectable menu label with fixed text that also stores a hint and a style. attach upper-cases
 * the text and measures it in the small bold monospace font, and paint draws it with a drop shadow
 * and selection colours.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLabel extends SelectableItem
{

    public TextLabel(String label, String hintText, int style, Graphics g, GameContext context)
    {
        super(context);
        textId = -1;
        graphics = g;
        text = label;
        enabled = true;
        this.style = style;
        hint = hintText;
    }

    public final void paint()
    {
        int color = graphics.getColor();
        // The shadow is drawn only when the incoming colour is white.
        if(color == 0xffffff)
        {
            graphics.setColor(0);
            graphics.drawString(text, x + 1, y + 1, 0);
        }
        // Unselected text turns grey whenever the context is not finished, whatever the incoming
        // colour; selected text turns red only from white.
        if(selected)
        {
            if(color == 0xffffff)
                graphics.setColor(0xed1a23);
        } else
        if(super.context.isFinished())
            graphics.setColor(color);
        else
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
        // textId is always -1 from the only constructor, so texts is never read.
        if(textId != -1)
            text = texts.getString(textId);
        text = text.toUpperCase();
        Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // width and height exist only after attach, so layout must attach first.
        width = font.stringWidth(text);
        height = font.getHeight();
        super.attach(page);
    }

    private LangLoader texts;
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
