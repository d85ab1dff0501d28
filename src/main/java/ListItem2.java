/**
 * Base of every menu item. A page is a chain of items linked by next from its root; a container
 * (MenuButton, ScrollableList) holds its own chain of children from firstChild and draws them
 * itself, so attach, paint and fadeOut pass along next only for items outside a container.
 */
public abstract class ListItem2 {
	public ListItem2 next;
	public ListItem2 firstChild;
	/** The container this item was added to; null for the items of a page chain. */
	public ListItem2 parent;
	/** The item before this one in its chain; null for the first. */
	public ListItem2 previous;

	/**
	 * Puts child in front of this container's children, so the child added last comes first.
	 */
	public void add(ListItem2 child) {
		child.parent = this;
		// The new child is first, so nothing comes before it.
		child.previous = null;
		child.next = this.firstChild;
		if (this.firstChild != null) {
			this.firstChild.previous = child;
		}
		this.firstChild = child;
	}

	/**
	 * Adds item at the end of the chain this item belongs to.
	 */
	public void append(ListItem2 item) {
		ListItem2 last = this;
		while (last.next != null) {
			last = last.next;
		}
		// The item joins the same container as the chain's last item, or none.
		item.parent = last.parent;
		item.previous = last;
		item.next = null;
		last.next = item;
	}

	public void attach(LayoutContext page) {
		// Only page-chain items pass along; a container's children are reached through the
		// container.
		if (this.parent == null && this.next != null) {
			this.next.attach(page);
		}
	}

	public void paint() {
		if (this.parent == null && this.next != null) {
			this.next.paint();
		}
	}

	public void fadeOut(LayoutContext page) {
		if (this.parent == null && this.next != null) {
			this.next.fadeOut(page);
		}
	}

	public boolean isVisible() {
		return true;
	}

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract void setX(int x);

	public abstract void setY(int y);

	/**
	 * Selects the first enabled SelectableItem after this one in page order (a container's
	 * children come right after it) and deselects this one; returns null when there is none.
	 */
	public final SelectableItem nextSelectable() {
		for (ListItem2 item = this.following(); item != null; item = item.following()) {
			if (item instanceof SelectableItem && item.isVisible() && ((SelectableItem) item).isEnabled()) {
				return this.moveSelection((SelectableItem) item);
			}
		}
		return null;
	}

	/**
	 * Selects the last enabled SelectableItem before this one in page order and deselects this
	 * one; returns null when there is none.
	 */
	public final SelectableItem previousSelectable() {
		for (ListItem2 item = this.preceding(); item != null; item = item.preceding()) {
			if (item instanceof SelectableItem && item.isVisible() && ((SelectableItem) item).isEnabled()) {
				return this.moveSelection((SelectableItem) item);
			}
		}
		return null;
	}

	private SelectableItem moveSelection(SelectableItem target) {
		// An item that is not selectable, such as a container, is left as it is.
		if (this instanceof SelectableItem) {
			((SelectableItem) this).deselect();
		}
		target.select();
		return target;
	}

	private ListItem2 following() {
		if (this.firstChild != null) {
			return this.firstChild;
		}
		// Past a container's last child, the search climbs to whatever follows the container.
		for (ListItem2 item = this; item != null; item = item.parent) {
			if (item.next != null) {
				return item.next;
			}
		}
		return null;
	}

	private ListItem2 preceding() {
		if (this.previous == null) {
			// A first child is preceded by its container, which may itself be selectable.
			return this.parent;
		}
		// The last item inside the previous one, descending through its containers.
		ListItem2 item = this.previous;
		// This finds the deepest last descendant, the item just before this one in page order.
		while (item.firstChild != null) {
			item = item.firstChild;
			while (item.next != null) {
				item = item.next;
			}
		}
		return item;
	}
}
