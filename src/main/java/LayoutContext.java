/**
 * Drives one menu. It owns the item chain, the current selection, an input cooldown, and a single
 * pending transition or cancel.
 */
public final class LayoutContext {
	private ListItem2 root;
	private SelectableItem currentView;
	private int lockCount;
	private boolean transitioning;
	private boolean cancelling;
	private short cancelIndex;
	public boolean finished;
	private int timer;
	/**
	 * Indexed by SceneNode.state, so add accepts only states 0..2.
	 */
	private SceneNode[] slots;
	public ListItem routine;

	public LayoutContext() {
		this.routine = null;
		this.root = null;
		this.currentView = null;
		this.lockCount = 0;
		this.transitioning = false;
		this.cancelling = false;
		this.cancelIndex = 0;
		this.finished = false;
		// Actions need timer < 0, so after each action 6 ticks must pass: 5 down to -1.
		this.timer = 5;
		this.slots = new SceneNode[3];
		final SceneNode[] first = this.slots;
		final SceneNode[] second = this.slots;
		this.slots[2] = null;
		second[1] = null;
		first[0] = null;
	}

	public final void add(ListItem2 item) {
		if (this.root == null) {
			this.root = item;
		} else {
			this.root.append(item);
		}
		if (item instanceof SceneNode) {
			this.slots[((SceneNode) item).state] = (SceneNode) item;
		}
	}

	/**
	 * Each fade-in holds a lock while shown. Pending actions wait for the count to return to 0.
	 */
	public final void lock() {
		++this.lockCount;
	}

	public final void unlock() {
		--this.lockCount;
	}

	public final void reset() {
		this.lockCount = 0;
		this.transitioning = false;
		this.cancelling = false;
		this.finished = false;
		this.timer = 5;
		if (this.root != null) {
			this.root.attach(this);
			// Re-attaching restarts the fade-in and selects the first selectable item.
			this.currentView = this.root.nextSelectable();
		}
	}

	/**
	 * Moves to the next selectable item, or selects the current one when none follows.
	 */
	public final void goBack() {
		if (this.timer < 0) {
			SelectableItem next = null;
			if (this.root != null && this.currentView != null) {
				next = this.currentView.nextSelectable();
				if (next != null) {
					this.currentView = next;
				} else {
					this.currentView.select();
				}
			}
			if (this.routine != null) {
				this.routine.scrollDown();
			}
			this.timer = 5;
		}
	}

	public final void goForward() {
		if (this.timer < 0) {
			SelectableItem next = null;
			if (this.root != null && this.currentView != null) {
				next = this.currentView.previousSelectable();
				if (next != null) {
					this.currentView = next;
				} else {
					this.currentView.select();
				}
			}
			if (this.routine != null) {
				this.routine.scrollUp();
			}
			this.timer = 5;
		}
	}

	public final void requestTransition() {
		// Only one pending action at a time, and only after the cooldown.
		if (this.timer < 0 && this.root != null && this.currentView != null
				&& !this.transitioning && !this.cancelling) {
			this.root.fadeOut(this);
			this.transitioning = true;
			this.timer = 5;
		}
	}

	public final void requestCancel(short index) {
		// index must be 0..2 and refer to a registered slot.
		if (this.timer < 0 && this.root != null && this.slots[index] != null
				&& !this.transitioning && !this.cancelling) {
			this.root.fadeOut(this);
			this.cancelling = true;
			this.cancelIndex = index;
			this.timer = 5;
		}
	}

	public final void tick() {
		--this.timer;
		// Once every fade has released its lock, the pending action runs
		if (this.transitioning && this.lockCount == 0) {
			this.transitioning = false;
			this.cancelling = false;
			this.finished = true;
			this.currentView.refresh();
		} else if (this.cancelling && this.lockCount == 0) {
			this.transitioning = false;
			this.cancelling = false;
			this.finished = true;
			this.slots[this.cancelIndex].refresh();
		} else {
			// Keeps drawing while locks are held, so the fades keep progressing. Requires at least
			// one added item.
			this.root.paint();
		}
	}
}
