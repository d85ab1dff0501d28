/*
 * Draws one uppercase text label as a selectable menu entry and stores the subtitle, hint,
 * centered and flagged values, which drawing does not use. attach uppercases and measures the
 * label so the layout knows its size before setX and setY place it. paint shades the label by
 * selection and context state.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class OptionItem extends SelectableItem {
   private Graphics graphics;
   private int x;
   private int y;
   private int width;
   private int height;
   private boolean enabled;
   public String text;
   public String subtitle;
   public String hint;
   public boolean centered;
   public boolean flagged;

   public OptionItem(String text, String subtitle, String hint, boolean centered, boolean flagged, Graphics graphics, GameContext context) {
      super(context);
      this.graphics = graphics;
      this.text = text;
      this.subtitle = subtitle;
      this.hint = hint;
      this.centered = centered;
      this.enabled = true;
      this.flagged = flagged;
   }

   public final void paint() {
      int color;
      // A white incoming color triggers a black shadow one pixel down and to the right. A selected
      // entry gets its highlight only in that case and otherwise keeps the incoming color.
      if((color = this.graphics.getColor()) == 16777215) {
         this.graphics.setColor(0);
         this.graphics.drawString(this.text, this.x + 1, this.y + 1, 0);
      }

      if(super.selected) {
         if(color == 16777215) {
            this.graphics.setColor(15538723);
         }
      } else if(super.context.isFinished()) {
         this.graphics.setColor(color);
      } else {
         this.graphics.setColor(11316396);
      }

      this.graphics.drawString(this.text, this.x, this.y, 0);
      super.paint();
   }

   public final boolean isFocusable() {
      return this.enabled;
   }

   public final boolean isEnabled() {
      if(!this.enabled) {
         return false;
      } else {
         // enabled is set to true in the constructor and never changed here. The result therefore
         // follows the context: true once it reports finished, and false when there is no context.
         return super.context != null?super.context.isFinished():false;
      }
   }

   public final int getHeight() {
      return this.height;
   }

   public final int getWidth() {
      return this.width;
   }

   public final void setX(int x) {
      this.x = x;
   }

   public final void setY(int y) {
      this.y = y;
   }

   public final void attach(LayoutContext page) {
      this.text = this.text.toUpperCase();
      Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
      this.width = font.stringWidth(this.text);
      this.height = font.getHeight();
      super.attach(page);
   }
}
