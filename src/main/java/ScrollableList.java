/*
 * Lays out a vertical list of child rows, keeps the selected row in a scrolling window, animates
 * row colours and draws a scrollbar. attach must run first: it attaches each visible child, counts
 * rows, stacks them by height and starts the fade-in. After that, each paint lays the window out
 * again around the selected row. The fade goes from state 0 (in) to 1 (steady); fadeOut sets state
 * 2, which returns to 1. The shared LayoutContext is locked when the fade-in ends and unlocked
 * when the fade-out ends. The find methods return the selected row or its text.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollableList extends ListItem2 {

    private int width;
    private int height;
    private int x;
    private int y;
    private Graphics graphics;
    /**
     * 0 is fading in, 1 is steady, 2 is fading out.
     */
    private short fadeState;
    /**
     * Set by attach; paint calls lock and unlock on it, so attach must come before the first
     * paint.
     */
    private LayoutContext page;
    /**
     * The base colour is the floor that fades clamp to; red, green and blue are the current
     * animated colour.
     */
    private int baseRed;
    private int baseGreen;
    private int baseBlue;
    private int red;
    private int green;
    private int blue;
    /**
     * Visible rows as counted by attach; clear sets it to zero.
     */
    public int itemCount;
    /**
     * Visible rows that can take focus: every row that is not an ActionItem, plus focusable
     * ActionItems. It sizes the scrollbar.
     */
    private int scrollCount;
    private int[] offsets;
    /**
     * Inclusive indices, counted among visible rows only.
     */
    private int firstVisible;
    private int lastVisible;
    /**
     * height / rowSpacing - 1, so 100 and 20 give 4; the window shows visibleRows + 1 rows.
     */
    private int visibleRows;
    private int barOffset;
    private int rowSpacing;
    private int barLength;

    public ScrollableList(int width, int height, int rowSpacing, int x, int y, Graphics graphics, int startRed, int startGreen, int startBlue, int baseRed, int baseGreen, int baseBlue) {
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
        this.graphics = graphics;
        this.page = null;
        this.red = baseRed;
        this.baseRed = baseRed;
        this.baseGreen = baseGreen;
        this.green = baseGreen;
        this.baseBlue = baseBlue;
        this.blue = baseBlue;
        this.rowSpacing = rowSpacing;
    }

    public final void paint() {
        this.layoutItems();
        int pos = 0;
        switch (this.fadeState) {
            case 0: {
                // fade in: rows light up one after another until full brightness
                int fade = 0;
                // Each frame raises the colour by 100 while each row below gets 40 less. With base
                // red 0, the first frame draws 60, 20, then the base.
                this.red += 100;
                this.green += 100;
                this.blue += 100;
                for (ListItem2 item = this.firstChild; item != null; item = item.next) {
                    if (item.isVisible()) {
                        if (pos >= this.firstVisible && pos <= this.lastVisible) {
                            // Each component stays between the base colour and 254.
                            this.graphics.setColor(Math.min(Math.max(this.red + (fade = fade - 40), this.baseRed), 254), Math.min(Math.max(this.green + fade, this.baseGreen), 254), Math.min(Math.max(this.blue + fade, this.baseBlue), 254));
                            item.paint();
                        }
                        ++pos;
                    }
                    // Fade-in ends once the last row reached 254 red; the check runs per item but
                    // ends the fade only once, so page must be set by attach first.
                    if (this.fadeState == 0 && fade <= -40 * (this.lastVisible - this.firstVisible) && this.graphics.getRedComponent() == 254) {
                        // The steady colour becomes white at 255, past the 254 the fade clamps to.
                        this.blue = 255;
                        this.green = 255;
                        this.red = 255;
                        this.fadeState = 1;
                        this.page.lock();
                    }
                }
                break;
            }
            case 1: {
                for (ListItem2 item = this.firstChild; item != null; item = item.next) {
                    if (!item.isVisible()) continue;
                    if (pos >= this.firstVisible && pos <= this.lastVisible) {
                        // If any current component is outside 0 to 255, rows are drawn black.
                        if (this.red < 0 || this.red > 255 || this.green < 0 || this.green > 255 || this.blue < 0 || this.blue > 255) {
                            this.graphics.setColor(0, 0, 0);
                        } else {
                            this.graphics.setColor(this.red, this.green, this.blue);
                        }
                        item.paint();
                    }
                    ++pos;
                }
                break;
            }
            case 2: {
                // fade out back to the base colour
                int fade = 40 * (this.lastVisible - this.firstVisible);
                this.red -= 100;
                this.green -= 100;
                this.blue -= 100;
                for (ListItem2 item = this.firstChild; item != null; item = item.next) {
                    if (item.isVisible()) {
                        if (pos >= this.firstVisible && pos <= this.lastVisible) {
                            fade -= 40;
                            this.graphics.setColor(Math.min(254, Math.max(this.red + fade, this.baseRed)), Math.min(254, Math.max(this.green + fade, this.baseGreen)), Math.min(254, Math.max(this.blue + fade, this.baseBlue)));
                            item.paint();
                        }
                        ++pos;
                    }
                    // Fade-out ends, once, when all three components are back at the base colour.
                    if (this.fadeState == 2 && fade >= 40 * (this.lastVisible - this.firstVisible - 1) && this.graphics.getRedComponent() == this.baseRed && this.graphics.getGreenComponent() == this.baseGreen && this.graphics.getBlueComponent() == this.baseBlue) {
                        this.fadeState = 1;
                        this.page.unlock();
                    }
                }
                break;
            }
        }
        // scrollbar, only when not all rows fit
        if (pos > this.visibleRows + 1) {
            // The row colour is put back because the fade checks read the current Graphics colour,
            // not the fields.
            int savedColor = this.graphics.getColor();
            this.graphics.setColor(89, 134, 36);
            // A frame 5 pixels wide just right of the list, one pixel taller at each end, with the
            // bar drawn inside it.
            this.graphics.drawRect(this.x + this.width, this.y - 1, 5, this.height + 2);
            this.graphics.setColor(255, 212, 0);
            this.graphics.fillRect(this.x + this.width + 2, this.y + this.barOffset, 2, this.barLength);
            this.graphics.setColor(savedColor);
        }
    }

    private void layoutItems() {
        int pos = 0;
        for (ListItem2 item = this.firstChild; item != null; item = item.next) {
            if (!item.isVisible()) continue;
            // pos becomes the visible index of the first selected row; if no row is selected it
            // ends up equal to itemCount and is reset to 0.
            if (item instanceof SelectableItem && ((SelectableItem) item).selected) break;
            ++pos;
        }
        if (pos == this.itemCount) {
            pos = 0;
        }
        boolean noneEnabled = true;
        for (ListItem2 item = this.firstChild; item != null; item = item.next) {
            if (!item.isVisible()) continue;
            if (item instanceof ActionItem && ((ActionItem) item).isFocusable()) {
                noneEnabled = false;
                break;
            }
            if (item instanceof SelectableItem && ((SelectableItem) item).isEnabled()) {
                noneEnabled = false;
                break;
            }
        }
        // If no visible row can take focus or is enabled, the window stays at the top.
        if (noneEnabled) {
            pos = 0;
        }
        // keep the selected row centred in the visible window
        this.visibleRows = this.height / this.rowSpacing - 1;
        // With visibleRows 4, selection 7 and 10 rows the window is 5 to 9. With 8 rows it is
        // pulled back to 3 to 7, and with selection 1 it starts at 0 and ends at 4.
        this.firstVisible = pos - this.visibleRows / 2;
        this.lastVisible = this.firstVisible + this.visibleRows;
        if (this.firstVisible < 0) {
            this.firstVisible = 0;
            this.lastVisible = this.visibleRows;
        }
        if (this.lastVisible >= this.itemCount) {
            this.lastVisible = this.itemCount - 1;
            this.firstVisible = this.lastVisible - this.visibleRows;
            if (this.firstVisible < 0) {
                this.firstVisible = 0;
            }
        }
        pos = 0;
        for (ListItem2 item = this.firstChild; item != null; item = item.next) {
            if (!item.isVisible()) continue;
            if (pos >= this.firstVisible && pos <= this.lastVisible) {
                // Rows here are spaced by rowSpacing alone, while attach also adds each row's
                // height.
                item.setY(this.rowSpacing * (pos - this.firstVisible) + this.y);
            }
            ++pos;
        }
        if (this.scrollCount > this.visibleRows) {
            // With height 100, scrollCount 8 and visibleRows 4 the bar is 20 long, and
            // firstVisible 4 puts it at 80, touching the bottom.
            this.barLength = this.height / (this.scrollCount - this.visibleRows + 1);
            this.barOffset = this.firstVisible * this.barLength;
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

    public final String findSelectedText() {
        for (ListItem2 item = this.firstChild; item != null; item = item.next) {
            // Returns the text of the first selected row of a known text type, hidden rows
            // included, or null. Each of these types must be a SelectableItem for the cast to
            // hold.
            if (item instanceof TextLabel && ((SelectableItem) item).selected) {
                return ((TextLabel) item).text;
            }
            if (item instanceof LocalizedLabel && ((SelectableItem) item).selected) {
                return ((LocalizedLabel) item).text;
            }
            if (item instanceof OptionItem && ((SelectableItem) item).selected) {
                return ((OptionItem) item).text;
            }
            if (!(item instanceof LabelItem) || !((SelectableItem) item).selected) continue;
            return ((LabelItem) item).label;
        }
        return null;
    }

    public final ListItem2 findSelectedItem() {
        for (ListItem2 item = this.firstChild; item != null; item = item.next) {
            // Unlike findSelectedText, this also accepts LabelRow, and it returns the row itself.
            if (!(item instanceof TextLabel) && !(item instanceof LocalizedLabel) && !(item instanceof OptionItem) && !(item instanceof LabelItem) && !(item instanceof LabelRow) || !((SelectableItem) item).selected) continue;
            return item;
        }
        return null;
    }

    public final void attach(LayoutContext page) {
        this.offsets = null;
        this.page = page;
        ListItem2 item = this.firstChild;
        while (item != null) {
            if (item.isVisible()) {
                // Children are attached before counting, since SelectableItem.attach clears
                // selection.
                item.attach(page);
            }
            item = item.next;
        }
        this.itemCount = 0;
        this.scrollCount = 0;
        item = this.firstChild;
        while (item != null) {
            if (item.isVisible()) {
                ++this.itemCount;
                if (item instanceof ActionItem && ((ActionItem) item).isFocusable() || !(item instanceof ActionItem)) {
                    ++this.scrollCount;
                }
            }
            item = item.next;
        }
        this.offsets = new int[this.itemCount];
        this.firstVisible = 0;
        this.visibleRows = this.height / this.rowSpacing - 1;
        this.firstVisible = 0;
        this.lastVisible = this.visibleRows;
        int offset = 0;
        int index = 0;
        item = this.firstChild;
        while (item != null) {
            if (item.isVisible()) {
                item.setY(offset + this.y);
                // Each row is centred across the list width.
                item.setX(this.x + (this.width - item.getWidth()) / 2);
                this.offsets[index++] = offset;
                // index has already counted this row, so lastVisible becomes the number of rows
                // that fit. Three rows 15 high with spacing 5 reach 60 in a height of 60, giving
                // 3.
                if ((offset += item.getHeight() + this.rowSpacing) <= this.height) {
                    this.lastVisible = index;
                }
            }
            item = item.next;
        }
        // paint now runs the fade-in and locks the page when it ends.
        this.fadeState = 0;
    }

    public final void fadeOut(LayoutContext page) {
        ListItem2 item = this.firstChild;
        while (item != null) {
            if (item.isVisible()) {
                item.fadeOut(page);
            }
            item = item.next;
        }
        // fadeOut only starts the fade-out; paint unlocks the page when it ends.
        this.fadeState = 2;
    }

    public final boolean isVisible() {
        // Always true, so a nested list counts as a visible row.
        return true;
    }

    /**
     * Drops every row.
     */
    public final void clear() {
        // scrollCount, offsets and the window keep their values until the next attach.
        this.firstChild = null;
        this.itemCount = 0;
    }

    /**
     * Adds item as the last row, unlike add, which puts a row in front.
     */
    public final void addItem(ActionItem item) {
        if (this.firstChild == null) {
            this.add(item);
        } else {
            this.firstChild.append(item);
        }
    }

    /**
     * Counts every child, hidden ones included, unlike the visible-row indices used elsewhere; a
     * negative or too-large index gives null.
     */
    public final ListItem2 getItemAt(int index) {
        int i = 0;
        ListItem2 item = this.firstChild;
        while (item != null) {
            if (i == index) {
                return item;
            }
            ++i;
            item = item.next;
        }
        return null;
    }
}
