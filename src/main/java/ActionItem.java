/*
 * Draws one line of message text as a selectable list entry and keeps the message's sender, kind,
 * id and read and private flags with it. attach must run before paint. attach trims the text to
 * fit maxWidth in the small bold monospace font and caches the drawn string and its size for
 * getWidth and getHeight, so the layout can size the entry before setX and setY place it. paint
 * then picks colors from the selection, the read state and the context.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ActionItem extends SelectableItem {
   private Graphics graphics;
   private String visibleText;
   private int maxWidth;
   private int x;
   private int y;
   private int textWidth;
   private int textHeight;
   public boolean isPrivate;
   public boolean isRead;
   public String text;
   public String sender;
   public byte kind;
   public byte[] messageId;

   public ActionItem(int maxWidth, Graphics graphics, GameContext context) {
      super(context);
      this.graphics = graphics;
      this.maxWidth = maxWidth;
   }

   public final void paint() {
      int color;
      // When the incoming color is white (0xFFFFFF), a black copy is drawn one pixel down and to
      // the right first, which gives the text a shadow.
      if((color = this.graphics.getColor()) == 16777215) {
         this.graphics.setColor(0);
         if(this.isRead) {
            this.graphics.setColor(0);
         }

         this.graphics.drawString(this.visibleText, this.x + 1, this.y + 1, 0);
      }

      if(super.selected) {
         if(color == 16777215) {
            this.graphics.setColor(15538723);
         }
      } else if(color == 16777215 && !this.isRead) {
         this.graphics.setColor(16765952);
      } else if(super.context.isFinished()) {
         this.graphics.setColor(color);
      } else {
         this.graphics.setColor(11316396);
      }

      this.graphics.drawString(this.visibleText, this.x, this.y, 0);
      super.paint();
   }

   public final boolean isFocusable() {
      return true;
   }

   public final boolean isEnabled() {
      return true;
   }

   public final int getHeight() {
      return this.textHeight;
   }

   public final int getWidth() {
      return this.textWidth;
   }

   public final void setX(int x) {
      this.x = x;
   }

   public final void setY(int y) {
      this.y = y;
   }

   public final void attach(LayoutContext page) {
      Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
      this.visibleText = this.text;
      int limit = this.maxWidth;

      // Drop characters from the end until the text, with an ellipsis, fits the limit
      int width = font.stringWidth(this.visibleText);
      // Example: with a limit of 60 and a 75-pixel text, each pass removes one character. The loop
      // ends on the first pass where the shortened text plus "..." measures 60 or less. Until
      // then, width holds the width with the ellipsis, not the bare text's width.
      while(width > limit) {
         this.visibleText = this.visibleText.substring(0, this.visibleText.length() - 1);
         if((width = font.stringWidth(this.visibleText + "...")) <= limit) {
            this.visibleText += "...";
         }
      }

      this.textWidth = font.stringWidth(this.visibleText);
      this.textHeight = font.getHeight();
      super.attach(page);
   }
}
