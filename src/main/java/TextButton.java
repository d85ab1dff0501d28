import javax.microedition.lcdui.Graphics;

/**
 * Toggle row (sound on/off, vibration on/off). It shows the text of id, the current setting;
 * activating it swaps id and otherId before its context flips the setting, so the text read on
 * the next attach names the new setting.
 */
public final class TextButton extends LocalizedLabel
{

    public TextButton(LangLoader loader, int id, int otherId, Graphics g, GameContext context)
    {
        super(loader, id, g, context);
        this.otherId = otherId;
    }

    public final void refresh()
    {
        // The swap comes before super.refresh, so the text shown after it is the other setting's.
        // Two calls bring back the first text.
        int shown = textId;
        textId = otherId;
        otherId = shown;
        super.refresh();
    }

    private int otherId;
}
