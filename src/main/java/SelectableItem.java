/**
 * Base for list rows that can be marked selected, whose visible and enabled answers both come from
 * an optional GameContext and are false without one. attach clears the selection, so rows start
 * unselected each time a page attaches them. refresh advances the context one step.
 */
public abstract class SelectableItem extends ListItem2 {

    public GameContext context;
    public boolean selected;

    public SelectableItem(GameContext context) {
        this.selected = false;
        this.context = context;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void setX(int x);

    public abstract void setY(int y);

    public void refresh() {
        if (this.context != null) {
            this.context.step();
        }
    }

    public void attach(LayoutContext page) {
        super.attach(page);
        this.selected = false;
    }

    public boolean isVisible() {
        if (this.context != null) {
            return this.context.isFinished();
        }
        return false;
    }

    /**
     * It gives the same answer as isVisible, so ScrollableList treats every visible row of this
     * kind as enabled.
     */
    public boolean isEnabled() {
        if (this.context != null) {
            return this.context.isFinished();
        }
        return false;
    }

    public final void select() {
        this.selected = true;
    }

    public final void deselect() {
        this.selected = false;
    }
}
