/*
 * Shows a boxed, scrollable block of word-wrapped text, taken either from the language table by id
 * or from a literal string. attach wraps the text into lines once and registers the item as the
 * page's scrolling text. paint draws the visible window of lines, and scrollUp and scrollDown move
 * that window one line at a time.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListItem extends ListItem2 {
   public static Image background;
   private Graphics graphics;
   private int x;
   private int y;
   private int width;
   private int height;
   private String[] lines;
   private int linesPerPage;
   /**
    * Index of the first line drawn. The scroll methods keep it between 0 and lines.length -
    * linesPerPage, and each attach resets it to 0.
    */
   private int scrollOffset = 0;
   private int textId;
   private LangLoader texts;
   private int lineHeight;
   public String text;

   public ListItem(Graphics graphics, LangLoader texts, int textId, int x, int y, int width, int height) {
      this.graphics = graphics;
      this.texts = texts;
      this.textId = textId;
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   public ListItem(Graphics graphics, String text, int x, int y, int width, int height) {
      this.graphics = graphics;
      this.text = text;
      // -1 marks a literal-text item, so attach uses text instead of a language lookup.
      this.textId = -1;
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   public final void attach(LayoutContext page) {
      Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
      this.lineHeight = font.getHeight();
      String content;
      if(this.textId != -1) {
         content = this.texts.getString(this.textId);
      } else {
         content = this.text;
      }

      int lastSpace = 0;
      int lineStart = 0;
      int lineCount = 0;

      // First pass counts the wrapped lines, second pass fills them in
      int pos;
      // A line breaks when the characters from lineStart up to pos measure wider than width - 20.
      // It breaks at the last space seen after lineStart, dropping that space, or one character
      // before pos if there is no such space. Each '\n' or '\r' also ends a line. Both loops must
      // apply the same rules, or the fill pass will not match the counted array.
      for(pos = 0; pos < content.length(); ++pos) {
         if(content.charAt(pos) != '\n' && content.charAt(pos) != '\r') {
            if(font.substringWidth(content, lineStart, pos - lineStart) > this.width - 20) {
               ++lineCount;
               if(lineStart < lastSpace) {
                  lineStart = lastSpace + 1;
               } else {
                  lineStart = pos - 1;
                  lastSpace = pos - 1;
               }
            }

            if(content.charAt(pos) == 32) {
               lastSpace = pos;
            }
         } else {
            lineCount += 1;
            lineStart = pos + 1;
            lastSpace = pos + 1;
         }
      }

      // The slot after the counted breaks holds the text after the last break, which may be empty.
      this.lines = new String[lineCount + 1];
      lineStart = 0;
      lastSpace = 0;
      lineCount = 0;

      for(pos = 0; pos < content.length(); ++pos) {
         if(content.charAt(pos) != '\n' && content.charAt(pos) != '\r') {
            if(font.substringWidth(content, lineStart, pos - lineStart) > this.width - 20) {
               if(lineStart < lastSpace) {
                  this.lines[lineCount++] = content.substring(lineStart, lastSpace);
                  lineStart = lastSpace + 1;
               } else {
                  this.lines[lineCount++] = content.substring(lineStart, pos - 1);
                  lineStart = pos - 1;
                  lastSpace = pos - 1;
               }
            }

            if(content.charAt(pos) == 32) {
               lastSpace = pos;
            }
         } else {
            this.lines[lineCount++] = content.substring(lineStart, pos);
            lineStart = pos + 1;
            lastSpace = pos + 1;
         }
      }

      this.lines[lineCount] = content.substring(lineStart, content.length());
      // Example: a height of 120 with a 13-pixel line gives (120 - 20) / 13 = 7 lines per page.
      this.linesPerPage = (this.height - 20) / this.lineHeight;
      this.scrollOffset = 0;
      page.scrollingText = this;
      super.attach(page);
   }

   public final void paint() {
      this.graphics.setColor(89, 134, 36);
      this.graphics.fillRect(this.x, this.y, this.width, this.height);
      this.graphics.setColor(16777215);
      this.graphics.drawRect(this.x, this.y, this.width, this.height);
      this.graphics.setColor(0);
      int row = 0;

      int line;
      // The same window of lines is drawn twice, first in black one pixel down and to the right,
      // then in white on top, which gives the text a shadow.
      for(line = this.scrollOffset; line < this.linesPerPage + this.scrollOffset && line < this.lines.length; ++line) {
         this.graphics.drawString(this.lines[line], this.x + 11, this.y + row++ * this.lineHeight + 11, 0);
      }

      this.graphics.setColor(16777215);
      row = 0;

      for(line = this.scrollOffset; line < this.linesPerPage + this.scrollOffset && line < this.lines.length; ++line) {
         this.graphics.drawString(this.lines[line], this.x + 10, this.y + row++ * this.lineHeight + 10, 0);
      }

      // The static background image, when set, is drawn at a fixed scaled position that does not
      // depend on this item's x and y.
      if(background != null) {
         this.graphics.drawImage(background, ImageLoader.scaleWidth(150), ImageLoader.scaleHeight(173), 0);
      }

      super.paint();
   }

   public final int getHeight() {
      return this.height;
   }

   public final int getWidth() {
      return this.width;
   }

   public final boolean isFocusable() {
      return true;
   }

   public final void setX(int x) {
      this.x = x;
   }

   public final void setY(int y) {
      this.y = y;
   }

   public final void scrollDown() {
      // When the text has no more lines than a page, the bound is zero or less and the window
      // never moves.
      if(this.scrollOffset < this.lines.length - this.linesPerPage) {
         ++this.scrollOffset;
      }
   }

   public final void scrollUp() {
      if(this.scrollOffset > 0) {
         --this.scrollOffset;
      }
   }
}
