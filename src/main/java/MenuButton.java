import javax.microedition.lcdui.Graphics;

/**
 * Stacks visible children vertically and fades their colour. State 0 fades in, 1 holds, 2 fades
 * out. The page is locked when fade-in ends and unlocked when fade-out ends.
 */
public final class MenuButton extends ListItem2 {
	private int width;
	private int height;
	private int offsetX;
	private int offsetY;
	private Graphics graphics;
	private short state;
	private LayoutContext page;
	private int restRed;
	private int restGreen;
	private int restBlue;
	private int red;
	private int green;
	private int blue;
	private int activeCount;

	public MenuButton(int width, int height, int offsetX, int offsetY,
			Graphics graphics, int unusedA, int unusedB, int unusedC, int red,
			int green, int blue) {
		this.width = width;
		this.height = height;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.graphics = graphics;
		this.page = null;
		this.red = red;
		this.restRed = red;
		this.green = green;
		this.restGreen = green;
		this.blue = blue;
		this.restBlue = blue;
	}

	public final void paint() {
		int offset;
		switch (this.state) {
		case 2:
			// Visible item k of n gets red + 40(n-k), so the first item stays brightest and dims
			// last. Colours are clamped between the rest colour and 254.
			offset = 40 * this.activeCount;
			this.red -= 100;
			this.green -= 100;
			this.blue -= 100;
			for (ListItem2 item = super.firstChild; item != null; item = item.next) {
				if (item.isVisible()) {
					offset -= 40;
					graphics.setColor(Math.min(254, Math.max(this.red + offset,
							this.restRed)), Math.min(254, Math.max(this.green
							+ offset, this.restGreen)), Math.min(254, Math.max(
							this.blue + offset, this.restBlue)));
					item.paint();
				}
				// Only the first visible item reaches this check with offset equal to 40(n-1). Its
				// return to the rest colour ends the fade.
				if (!item.isVisible() || offset < 40 * (activeCount - 1)
						|| graphics.getRedComponent() != restRed
						|| graphics.getGreenComponent() != restGreen
						|| graphics.getBlueComponent() != restBlue) {
					continue;
				}
				this.state = 1;
				this.page.unlock();
			}
			return;
		case 0:
			offset = 0;
			this.red += 100;
			this.green += 100;
			this.blue += 100;
			for (ListItem2 item2 = super.firstChild; item2 != null; item2 = item2.next) {
				// Visible item k gets red - 40k, clamped to rest..254, so items light up in order
				// 40 apart.
				if (item2.isVisible()) {
					offset -= 40;
					this.graphics
							.setColor(Math.min(Math.max(this.red + offset,
									this.restRed), 254), Math.min(Math.max(
									this.green + offset, this.restGreen), 254),
									Math.min(
											Math.max(this.blue + offset,
													this.restBlue), 254));
					item2.paint();
				}
				// Only the last visible item passes the offset test. Its red reaching 254 ends the
				// fade-in.
				if (!item2.isVisible() || offset >= -40 * (activeCount - 1)
						|| graphics.getRedComponent() != 254) {
					continue;
				}
				// Set to 255 so the hold state draws pure white, which LabelItem checks for.
				this.blue = 255;
				this.green = 255;
				this.red = 255;
				this.state = 1;
				this.page.lock();
			}
			return;
		case 1:
			for (ListItem2 item3 = super.firstChild; item3 != null; item3 = item3.next) {
				if (item3.isVisible()) {
					// An out-of-range channel skips setColor and keeps the previous colour.
					if (this.red >= 0 && this.red <= 255 && this.green >= 0
							&& this.green <= 255 && this.blue >= 0
							&& this.blue <= 255) {
						graphics.setColor(this.red, this.green, this.blue);
					}
					item3.paint();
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

	public final void setX(int offsetX) {
		this.offsetX = offsetX;
	}

	public final void setY(int offsetY) {
		this.offsetY = offsetY;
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
		for (ListItem2 item2 = super.firstChild; item2 != null; item2 = item2.next) {
			if (item2.isVisible()) {
				total += item2.getHeight();
				++count;
				++activeCount;
			}
		}
		// Spread the visible items evenly over the height and centre them horizontally
		int gap = (this.height - total) / count;
		int pos = 0;
		for (ListItem2 item3 = super.firstChild; item3 != null; item3 = item3.next) {
			if (item3.isVisible()) {
				item3.setY(pos + this.offsetY);
				item3.setX(this.offsetX + (this.width - item3.getWidth()) / 2);
				pos += item3.getHeight() + gap;
			}
		}
		this.state = 0;
	}

	public final void fadeOut(LayoutContext page) {
		for (ListItem2 item = super.firstChild; item != null; item = item.next) {
			if (item.isVisible()) {
				item.fadeOut(page);
			}
		}
		this.state = 2;
	}

	public final boolean isVisible() {
		return true;
	}
}
