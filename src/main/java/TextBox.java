import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextBox extends ListItem2  { 

    public TextBox(Graphics graphics, int x, int y, int width, int height) { 
        this.graphics = graphics;     
    
        this.text = " ";
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final void setText(String s) {
        if (s == null) { 
            return;
        } 
    
        boolean update = true;
        // Rewrapping happens only when the text changed, since attach redoes the full line split.
        if (!this.text.equals(s)) { 
            update = true;
        } else { 
            update = false;
        }
    
        if (update) { 
            this.text = s;
            this.attach((LayoutContext)null);
        } 

    }

    public final void attach(LayoutContext page) {
        Font font = Font.getFont(32, 1, Font.SIZE_SMALL);  
        this.lineHeight = font.getHeight();
        
        // first pass: count the wrapped lines
        int nLines = 0;
        char ch;
        String string = this.text;
        int currNL = 0;
        int lastSpace = 0;
        int currLine = 0;
        for(currLine = 0; currLine < string.length(); currLine++)
        { 
            if (((ch = string.charAt(currLine)) != '\n' && ch != '\r')) { 
                // 20 pixels are reserved for the 10-pixel padding on each side drawn in paint.
                if (font.substringWidth(string, currNL, currLine-currNL) > this.width - 20) { 
                    nLines++;
                    // Break at the last space in the line when there is one; otherwise split the
                    // word one character back.
                    if (currNL < lastSpace) { 
                        currNL = lastSpace+1;
                    } else { 
                        lastSpace = currLine - 1;
                        currNL = lastSpace;
                    }
                }
        
                if (string.charAt(currLine) == ' ') { 
                    lastSpace = currLine;
                }
            } else { 
                nLines++;
                currNL = currLine+1;
                lastSpace = currLine+1;
            }
        }        
        // One extra slot holds the trailing text after the last break, stored after the loop.
        this.lines = new String[nLines+1];
        
        // second pass: split the text into those lines
        nLines = 0;
        currLine = 0;
        lastSpace = 0;
        int line = 0;
        for(line = 0; line < string.length(); line++) { 
            if((ch = string.charAt(line)) != '\n' && ch != '\r') { 
                if(font.substringWidth(string, currLine, line-currLine) > this.width - 20) { 
                    if (currLine < lastSpace) { 
                        this.lines[nLines++] = string.substring(currLine, lastSpace);
                        currLine = lastSpace + 1;
                    } else {
                        this.lines[nLines++] = string.substring(currLine, line - 1);
                        currLine = line - 1;
                        lastSpace = currLine;
                    }
                }
                if(string.charAt(line) == ' ') {
                    lastSpace = line;
                }
            } else { 
                this.lines[nLines++] = string.substring(currLine, line);
                currLine = line + 1;
                lastSpace = line + 1;
            }
        }
        // The remainder is always stored, so an empty text still gives one empty line.
        this.lines[nLines] = string.substring(currLine, string.length());
        // The 20 adds the top and bottom padding of 10 each.
        this.height = this.lines.length * this.lineHeight + 20;
        super.attach(page);
    }

    public final void paint() { 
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
            this.graphics.setColor(0x000000);
            // Two black copies, at right+1 and right+1/down+1, form the shadow before the white
            // text is drawn.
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
