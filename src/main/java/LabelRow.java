import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 *   Одна строка меню
 */
public final class LabelRow extends SelectableItem {

    public String    title;
    private Graphics graphics;
    private int      rowY;
    private int      textWidth;
    private int      textHeight;

    public boolean   visible;
    public boolean   selectable;

    public String    valueText;
    public String    subText;

    /**
     * Parsed by setValues. team picks the flag frame, and gender 0 or 1 picks an icon; any other
     * gender value draws none.
     */
    public int   gender;
    public int   team;
    public int   targetRating;
    public int   keeperRating;

    static private Image flagSheet;
    static private Image maleIcon;
    static private Image femaleIcon;

    /**
     * Width of one flag frame, the sheet width divided by 16, set by setIcons.
     */
    static private int  flagWidth;
    /**
     * Width reserved at the right for the widest of the flag and the icons; the value and sub text
     * end this far left of rightEdge.
     */
    static private int  iconSpace;

    static private Font labelFont;

    static private int  rightEdge;
    static private int  leftEdge;

    public LabelRow(
            String  title,
            Graphics graphics,
            GameContext context
    ) {
        super( context );
        this.title    = title;
        this.graphics = graphics;
        visible   = true;
        selectable= true;

        valueText = "";
        subText = "";

    }

    /*
     *  Нарисовать пункт меню
     */
    public final void paint() {
        // The colour on entry decides the style: only white text gets a black shadow one pixel
        // right and down.
        int oldColor = graphics.getColor();

        if( oldColor == 0xFFFFFF ) {
            graphics.setColor(0x000000);
            graphics.drawString(
                    title,
                    leftEdge + 1,
                    rowY + 1,
                    0
            );
            graphics.drawString(
                    valueText,
                    (rightEdge - labelFont.stringWidth(valueText)-iconSpace + 1 ),
                    (rowY + 1),
                    0
            );
            graphics.drawString(
                    subText,
                    (rightEdge - iconSpace - labelFont.stringWidth(subText) + 1 ),
                    (rowY + 11),
                    0
            );

        }

        // Every path that began on white sets a new colour here, so the black shadow colour never
        // carries into the main text. The choice is red when selected, the entry colour when the
        // context is finished, and grey otherwise.
        if( selected ) {
            if( oldColor == 0xFFFFFF )
                graphics.setColor( 0xED1A23 );
        } else {
            if( context.isFinished() ) {
                graphics.setColor( oldColor );
            } else if( oldColor == 0xFFFFFF ) {
                graphics.setColor( 0xACACAC );
            }
        }

        graphics.drawString(
                title,
                leftEdge,
                rowY,
                0
        );
        graphics.drawString(
                valueText,
                (rightEdge - labelFont.stringWidth(valueText)-iconSpace ),
                rowY,
                0
        );
        graphics.drawString(
                subText,
                (rightEdge - iconSpace - labelFont.stringWidth(subText) ),
                (rowY + 10) ,
                0
        );
        if( flagSheet != null ) {
            // Frame team is cut from a sheet whose frame width is flagWidth.
            graphics.drawRegion(
                    flagSheet,
                    team*flagWidth,
                    0,
                    flagWidth,
                    flagSheet.getHeight(),
                    0,
                    (rightEdge - flagWidth),
                    (rowY + 3),
                    0
            );
        }
        // Gender icons sit in the icon column 13 pixels below the row top.
        if( gender == 0 && maleIcon != null ) {
            graphics.drawImage(
                    maleIcon,
                    (rightEdge - iconSpace),
                    rowY + 13,
                    0
            );
        }
        if( gender == 1 && femaleIcon != null ) {
            graphics.drawImage(
                    femaleIcon,
                    (rightEdge - iconSpace),
                    rowY + 13,
                    0
            );
        }
        super.paint();
    }

    /*
     *  Основные геометричесие методы
     */
    public final int getHeight() {
        return textHeight;
    }
    public final int getWidth()  {
        return textWidth;
    }
    /**
     * Rows ignore x; the title is always drawn at the shared leftEdge.
     */
    public final void setX( int x )  {
    }
    public final void setY( int y )  {
        rowY = y;
    }

    /*
     *  Устанавливает значение пункта
     */
    public final void setLabel( String rank, String unused ) {
        // Size is measured with a small plain proportional font rather than labelFont.
        title = rank;
        Font font = Font.
                getFont(
                        Font.FACE_PROPORTIONAL,
                        Font.STYLE_PLAIN,
                        Font.SIZE_SMALL
                );
        textWidth    = font.stringWidth( title );
        textHeight   = font.getHeight();
        visible      = true;
    }

    public static void setIcons(
            Image flags,
            Image male,
            Image female
    ) {
        flagSheet  = flags;
        maleIcon     = male;
        femaleIcon    = female;

        // Without a sheet, flagWidth keeps its earlier value, zero if never set. A 256-pixel-wide
        // sheet gives 256 / 8 / 2 = 16 per frame.
        if( flagSheet != null )
            flagWidth  = flagSheet.getWidth()/8/2;

        // Reserves room for the widest icon; both gender icons must be non-null here.
        iconSpace  = Math.max( flagWidth, Math.max( maleIcon.getWidth(), femaleIcon.getWidth() ) );

    }

    public static void setFont( Font font ) {
        labelFont  = font;
        // Edges come from 140 and 27 scaled by ImageLoader.scaleWidth; leftEdge is one pixel past
        // the scaled 27.
        rightEdge  = ImageLoader.scaleWidth( 140 );
        leftEdge   = ImageLoader.scaleWidth( 27 ) + 1;
    }

    public final void setValues(
            String value,
            String sub,
            String genderText,
            String teamText,
            String targetRatingText,
            String keeperRatingText
    ) {
        valueText  = value;
        subText    = sub;
        // If any of the four strings fails to parse, all four become 0, including any parsed
        // before the failure; the parse order is team, gender, keeper, target.
        try {
            team         = Integer.parseInt( teamText );
            gender       = Integer.parseInt( genderText );
            keeperRating = Integer.parseInt( keeperRatingText );
            targetRating = Integer.parseInt( targetRatingText );
        } catch( Exception ex ) {
            team         = 0;
            gender       = 0;
            keeperRating = 0;
            targetRating = 0;
        }
        // valueText обрезается до доступной ширины и дополняется "..."

        int width = labelFont.stringWidth( valueText );
        // labelFont must already be set by setFont. The limit keeps room between the edges for a
        // four-digit number and the icon column.
        int maxWidth = rightEdge - leftEdge - labelFont.stringWidth( "9999" ) - iconSpace;

        // Removes one character at a time until the text plus "..." fits; "..." is appended only
        // when the width is strictly below maxWidth.
        while( width > maxWidth ) {
            // Example with maxWidth 60, 5-pixel characters and a 9-pixel "...": a 16-character
            // value of width 80 loses one character per pass. At 11 characters 55 + 9 = 64 is
            // still too wide; at 10 characters 50 + 9 = 59 fits, so "..." is appended and the loop
            // ends.
            valueText = valueText.substring( 0, valueText.length()-1 );
            width = labelFont.stringWidth( valueText + "..." );
            if( width < maxWidth )
                valueText += "...";
        }
    }

    public final boolean isVisible() {
        return visible;
    }

    /**
     * A hidden row is never enabled, whatever selectable holds.
     */
    public final boolean isEnabled() {
        return visible && selectable;
    }

    public final void attach( LayoutContext page ) {
        Font.
        getFont(
                Font.FACE_PROPORTIONAL,
                Font.STYLE_BOLD,
                Font.SIZE_SMALL
        );
        // Re-measures the title with the shared labelFont, overwriting the size setLabel stored,
        // before passing the page to SelectableItem.
        textWidth  = labelFont.stringWidth( title );
        textHeight = labelFont.getHeight();
        super.attach( page );
    }
}
