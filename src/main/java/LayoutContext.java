/**
 * Holds one menu page: a chain of items rooted at the first one added, the current selection, up
 * to three soft keys and a cooldown counter. tick runs once per frame. It counts the cooldown down
 * and either paints the chain or, once a pending action's fades have released every lock, marks
 * the page finished and refreshes the chosen item or soft key. Navigation and activation act only
 * when the cooldown is below zero, and activation first fades the whole chain out.
 */
public final class LayoutContext {
	private ListItem2 root;
	private SelectableItem selectedItem;
	private int lockCount;
	private boolean selectionPending;
	private boolean softKeyPending;
	private short softKeySlot;
	public boolean finished;
	private int cooldown;
	/**
	 * Indexed by SceneNode.slot, so add accepts only slots 0..2.
	 */
	private SceneNode[] softKeys;
	public ListItem scrollingText;

	public LayoutContext() {
		this.scrollingText = null;
		this.root = null;
		this.selectedItem = null;
		this.lockCount = 0;
		this.selectionPending = false;
		this.softKeyPending = false;
		this.softKeySlot = 0;
		this.finished = false;
		// Actions need cooldown < 0, so after each action 6 ticks must pass: 5 down to -1.
		this.cooldown = 5;
		this.softKeys = new SceneNode[3];
		this.softKeys[2] = null;
		this.softKeys[1] = null;
		this.softKeys[0] = null;
	}

	/**
	 * The first item added becomes the root, and later items are appended to it. A SceneNode is
	 * also registered in softKeys under its slot, replacing any earlier node there.
	 */
	public final void add(ListItem2 item) {
		if (this.root == null) {
			this.root = item;
		} else {
			this.root.append(item);
		}
		if (item instanceof SceneNode) {
			this.softKeys[((SceneNode) item).slot] = (SceneNode) item;
		}
	}

	public final void lock() {
		++this.lockCount;
	}

	public final void unlock() {
		--this.lockCount;
	}

	/**
	 * Needed before navigation: it attaches the chain so items can measure and place themselves,
	 * then selects the first selectable item. With no root, selectedItem is left unchanged.
	 */
	public final void reset() {
		this.lockCount = 0;
		this.selectionPending = false;
		this.softKeyPending = false;
		this.finished = false;
		this.cooldown = 5;
		if (this.root != null) {
			this.root.attach(this);
			this.selectedItem = this.root.nextSelectable();
		}
	}

	public final void selectNext() {
		if (this.cooldown < 0) {
			SelectableItem next = null;
			if (this.root != null && this.selectedItem != null) {
				next = this.selectedItem.nextSelectable();
				if (next != null) {
					this.selectedItem = next;
				} else {
					// At either end of the chain, the current item's select is called instead of
					// moving.
					this.selectedItem.select();
				}
			}
			if (this.scrollingText != null) {
				this.scrollingText.scrollDown();
			}
			this.cooldown = 5;
		}
	}

	public final void selectPrevious() {
		if (this.cooldown < 0) {
			SelectableItem next = null;
			if (this.root != null && this.selectedItem != null) {
				next = this.selectedItem.previousSelectable();
				if (next != null) {
					this.selectedItem = next;
				} else {
					this.selectedItem.select();
				}
			}
			if (this.scrollingText != null) {
				this.scrollingText.scrollUp();
			}
			this.cooldown = 5;
		}
	}

	public final void activateSelected() {
		// While either pending flag is set, a second activation or soft-key press is ignored until
		// tick clears both flags.
		if (this.cooldown < 0 && this.root != null && this.selectedItem != null
				&& !this.selectionPending && !this.softKeyPending) {
			this.root.fadeOut(this);
			this.selectionPending = true;
			this.cooldown = 5;
		}
	}

	public final void pressSoftKey(short slot) {
		// slot must be 0..2 and refer to a registered soft key.
		if (this.cooldown < 0 && this.root != null && this.softKeys[slot] != null
				&& !this.selectionPending && !this.softKeyPending) {
			this.root.fadeOut(this);
			this.softKeyPending = true;
			this.softKeySlot = slot;
			this.cooldown = 5;
		}
	}

	public final void tick() {
		--this.cooldown;
		// Once every fade has released its lock, the pending action runs
		if (this.selectionPending && this.lockCount == 0) {
			this.selectionPending = false;
			this.softKeyPending = false;
			this.finished = true;
			this.selectedItem.refresh();
		} else if (this.softKeyPending && this.lockCount == 0) {
			this.selectionPending = false;
			this.softKeyPending = false;
			this.finished = true;
			this.softKeys[this.softKeySlot].refresh();
		} else {
			// Requires a root, because the chain is painted on every tick that has no action
			// ready.
			this.root.paint();
		}
	}
}
