/*
 * A fixed-width text panel that word-wraps its text in the small bold monospace font and paints it
 * on a bevelled green box. setText stores new text and reruns attach. attach scans the text twice,
 * first counting lines and then cutting them out, and sets the height from the line count. paint
 * reads lines, so attach must run before the first paint.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextBox extends ListItem2  { 

    public TextBox(Graphics graphics, int x, int y, int width, int height) { 
        this.graphics = graphics;     
    
        // A single space lets setText compare and attach measure before any text is set.
        this.text = " ";
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final void setText(String newText) {
        // null is ignored, and unchanged text skips the relayout.
        if (newText == null) { 
            return;
        } 
    
        boolean update = true;
        if (!this.text.equals(newText)) { 
            update = true;
        } else { 
            update = false;
        }
    
        if (update) { 
            this.text = newText;
            this.attach(null);
        } 

    }

    public final void attach(LayoutContext page) {
        Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);  
        this.lineHeight = font.getHeight();
        
        // first pass: count the wrapped lines
        int lineCount = 0;
        char ch;
        String content = this.text;
        int lineStart = 0;
        int lastSpace = 0;
        int pos = 0;
        for(pos = 0; pos < content.length(); pos++)
        { 
            if (((ch = content.charAt(pos)) != '\n' && ch != '\r')) { 
                // A line breaks once the text since lineStart is wider than width - 20, which
                // leaves the 10-pixel margin that paint uses on each side. The break falls after
                // the last space inside the line, or mid-word just before pos when there is none.
                if (font.substringWidth(content, lineStart, pos-lineStart) > this.width - 20) { 
                    lineCount++;
                    if (lineStart < lastSpace) { 
                        lineStart = lastSpace+1;
                    } else { 
                        lastSpace = pos - 1;
                        lineStart = lastSpace;
                    }
                }
        
                if (content.charAt(pos) == ' ') { 
                    lastSpace = pos;
                }
            } else { 
                // Each '\n' or '\r' ends a line, so a "\r\n" pair yields an empty line between
                // them.
                lineCount++;
                lineStart = pos+1;
                lastSpace = pos+1;
            }
        }        
        // The extra slot holds the text after the last break.
        this.lines = new String[lineCount+1];
        
        // second pass: split the text into those lines
        lineCount = 0;
        lineStart = 0;
        lastSpace = 0;
        for(pos = 0; pos < content.length(); pos++) { 
            if((ch = content.charAt(pos)) != '\n' && ch != '\r') { 
                if(font.substringWidth(content, lineStart, pos-lineStart) > this.width - 20) { 
                    if (lineStart < lastSpace) { 
                        this.lines[lineCount++] = content.substring(lineStart, lastSpace);
                        lineStart = lastSpace + 1;
                    } else {
                        this.lines[lineCount++] = content.substring(lineStart, pos - 1);
                        lineStart = pos - 1;
                        lastSpace = lineStart;
                    }
                }
                if(content.charAt(pos) == ' ') {
                    lastSpace = pos;
                }
            } else { 
                this.lines[lineCount++] = content.substring(lineStart, pos);
                lineStart = pos + 1;
                lastSpace = pos + 1;
            }
        }
        // Example: "AB\nCD" fills lines with "AB" and "CD", giving a height of two line heights
        // plus 20.
        this.lines[lineCount] = content.substring(lineStart, content.length());
        this.height = this.lines.length * this.lineHeight + 20;
        super.attach(page);
    }

    public final void paint() { 
        // The fill, light top and left edges, dark right and bottom edges and black outline
        // together form the bevel.
        this.graphics.setColor(89, 134, 36);
        this.graphics.fillRect(this.x + 2, this.y + 2, this.width - 3, this.height - 2);
        this.graphics.drawLine(this.x + 1, this.y + 1, this.x + 1, this.y + 1);
        this.graphics.setColor(199, 223, 154);
        this.graphics.drawLine(this.x + 1, this.y + 1, this.x + this.width - 2, this.y + 1);
        this.graphics.drawLine(this.x + 1, this.y + 1, this.x + 1, this.y +  this.height - 1);
        this.graphics.setColor(48, 73, 20);
        this.graphics.drawLine(this.x +  this.width - 1, this.y + 1, this.x +  this.width - 1, this.y + this.height);
        this.graphics.drawLine(this.x + 1, this.y + this.height, this.x +  this.width - 1, this.y + this.height);
        this.graphics.setColor(0);
        this.graphics.drawRect(this.x, this.y, this.width, this.height - 1);

        for(int i = 0; i < this.lines.length; i++) { 
            // Each line gets black copies one pixel right, and one pixel right and down, under the
            // white text.
            this.graphics.setColor(0x000000);
            this.graphics.drawString(this.lines[i], this.x + 10 + 1, this.y + (i * lineHeight) + 10, 0);
            this.graphics.drawString(this.lines[i], this.x + 10 + 1, 
                                                    this.y + (i * lineHeight) + 10 + 1, 0);
            this.graphics.setColor(254, 254, 254);
            this.graphics.drawString(this.lines[i], this.x + 10, this.y + (i * lineHeight) + 10, 0);
        }

        super.paint();
    }

    public final int getHeight() { 
        return this.height;
    }

    public final int getWidth() { 
        return this.width;
    }

    public final boolean isVisible() { 
        return true;
    }

    public final void setX(int x) { 
        this.x = x;
    }
    public final void setY(int y) { 
        this.y = y;
    }

    private Graphics graphics;
    private String text;
    private String[] lines;
    private int x;
    private int y;
    private int width;
    private int height;
    private int lineHeight;
}
