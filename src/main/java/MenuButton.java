import javax.microedition.lcdui.Graphics;

/**
 * Stacks visible children vertically and fades their colour. State 0 fades in, 1 holds, 2 fades
 * out. The page is locked when fade-in ends and unlocked when fade-out ends.
 */
public final class MenuButton extends ListItem2 {
	private int width;
	private int height;
	private int x;
	private int y;
	private Graphics graphics;
	private short fadeState;
	private LayoutContext page;
	private int baseRed;
	private int baseGreen;
	private int baseBlue;
	private int red;
	private int green;
	private int blue;
	private int activeCount;

	public MenuButton(int width, int height, int x, int y,
			Graphics graphics, int unusedA, int unusedB, int unusedC, int red,
			int green, int blue) {
		this.width = width;
		this.height = height;
		this.x = x;
		this.y = y;
		this.graphics = graphics;
		this.page = null;
		this.red = red;
		this.baseRed = red;
		this.green = green;
		this.baseGreen = green;
		this.blue = blue;
		this.baseBlue = blue;
	}

	public final void paint() {
		int offset;
		switch (this.fadeState) {
		case 2:
			// Visible item k of n gets red + 40(n-k), so the first item stays brightest and dims
			// last. Colours are clamped between the base colour and 254.
			offset = 40 * this.activeCount;
			this.red -= 100;
			this.green -= 100;
			this.blue -= 100;
			for (ListItem2 item = super.firstChild; item != null; item = item.next) {
				if (item.isVisible()) {
					offset -= 40;
					graphics.setColor(Math.min(254, Math.max(this.red + offset,
							this.baseRed)), Math.min(254, Math.max(this.green
							+ offset, this.baseGreen)), Math.min(254, Math.max(
							this.blue + offset, this.baseBlue)));
					item.paint();
				}
				// Only the first visible item reaches this check with offset equal to 40(n-1). Its
				// return to the base colour ends the fade.
				if (!item.isVisible() || offset < 40 * (activeCount - 1)
						|| graphics.getRedComponent() != baseRed
						|| graphics.getGreenComponent() != baseGreen
						|| graphics.getBlueComponent() != baseBlue) {
					continue;
				}
				this.fadeState = 1;
				this.page.unlock();
			}
			return;
		case 0:
			offset = 0;
			this.red += 100;
			this.green += 100;
			this.blue += 100;
			for (ListItem2 item = super.firstChild; item != null; item = item.next) {
				// Visible item k gets red - 40k, clamped to base..254, so items light up in order
				// 40 apart.
				if (item.isVisible()) {
					offset -= 40;
					this.graphics
							.setColor(Math.min(Math.max(this.red + offset,
									this.baseRed), 254), Math.min(Math.max(
									this.green + offset, this.baseGreen), 254),
									Math.min(
											Math.max(this.blue + offset,
													this.baseBlue), 254));
					item.paint();
				}
				// Only the last visible item passes the offset test. Its red reaching 254 ends the
				// fade-in.
				if (!item.isVisible() || offset >= -40 * (activeCount - 1)
						|| graphics.getRedComponent() != 254) {
					continue;
				}
				// Set to 255 so the hold state draws pure white, which LabelItem checks for.
				this.blue = 255;
				this.green = 255;
				this.red = 255;
				this.fadeState = 1;
				this.page.lock();
			}
			return;
		case 1:
			for (ListItem2 item = super.firstChild; item != null; item = item.next) {
				if (item.isVisible()) {
					// An out-of-range channel skips setColor and keeps the previous colour.
					if (this.red >= 0 && this.red <= 255 && this.green >= 0
							&& this.green <= 255 && this.blue >= 0
							&& this.blue <= 255) {
						graphics.setColor(this.red, this.green, this.blue);
					}
					item.paint();
				}
			}
			return;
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

	public final void attach(LayoutContext page) {
		this.page = page;
		// Children are attached first because their size is only measured in attach.
		for (ListItem2 item = super.firstChild; item != null; item = item.next) {
			if (item.isVisible()) {
				item.attach(page);
			}
		}
		int total = 0;
		int count = 0;
		this.activeCount = 0;
		for (ListItem2 item = super.firstChild; item != null; item = item.next) {
			if (item.isVisible()) {
				total += item.getHeight();
				++count;
				++activeCount;
			}
		}
		// Spread the visible items evenly over the height and centre them horizontally
		int gap = (this.height - total) / count;
		int pos = 0;
		for (ListItem2 item = super.firstChild; item != null; item = item.next) {
			if (item.isVisible()) {
				item.setY(pos + this.y);
				item.setX(this.x + (this.width - item.getWidth()) / 2);
				pos += item.getHeight() + gap;
			}
		}
		this.fadeState = 0;
	}

	public final void fadeOut(LayoutContext page) {
		for (ListItem2 item = super.firstChild; item != null; item = item.next) {
			if (item.isVisible()) {
				item.fadeOut(page);
			}
		}
		this.fadeState = 2;
	}

	public final boolean isVisible() {
		return true;
	}
}
