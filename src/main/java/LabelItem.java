/*
 * A selectable menu label, built either from a record of player fields or from plain text. attach
 * upper-cases the label, measures it in a small bold monospace font and keeps that width and
 * height, so the layout can place the label through setX and setY. paint then draws it at that
 * place, starting from whatever colour the caller has set on the shared Graphics.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LabelItem extends SelectableItem {
	private LangLoader texts;
	private boolean enabled;
	private int textId = -1;
	private Graphics graphics;
	public String label;
	public byte kickPower;
	public byte kickAngle;
	public byte playerNumber;
	public byte strength;
	public byte skill;
	public int lineIndex;
	public String name;
	public boolean detailed;
	private int labelX;
	private int labelY;
	private int labelWidth;
	private int labelHeight;

	/**
	 * fields[0] is the name and fields[1..5] are parsed as bytes into power, angle, number,
	 * strength and skill, so the label reads "name (number:tag)". Byte.parseByte throws
	 * NumberFormatException on a field that is not a byte.
	 */
	public LabelItem(String[] fields, String tag, int lineIndex,
			Graphics graphics, GameContext context) {
		super(context);
		this.graphics = graphics;
		this.kickPower = Byte.parseByte(fields[1]);
		this.kickAngle = Byte.parseByte(fields[2]);
		this.playerNumber = Byte.parseByte(fields[3]);
		this.strength = Byte.parseByte(fields[4]);
		this.skill = Byte.parseByte(fields[5]);
		this.label = new StringBuffer().append(fields[0]).append(" (")
				.append(this.playerNumber).append(":").append(tag).append(")")
				.toString();
		this.enabled = true;
		this.detailed = true;
		this.lineIndex = lineIndex;
		this.name = fields[0];
	}

	/**
	 * In the text-only form, the numeric fields stay 0, name stays null and detailed is false,
	 * which sends paint down its last colour branch.
	 */
	public LabelItem(String text, int lineIndex, Graphics graphics,
			GameContext context) {
		super(context);
		this.graphics = graphics;
		this.label = new StringBuffer().append(text).append(" (-:-)")
				.toString();
		this.enabled = true;
		this.detailed = false;
		this.lineIndex = lineIndex;
	}

	public final void paint() {
		final int color;
		// White text gets a black drop shadow
		if ((color = this.graphics.getColor()) == 16777215) {
			this.graphics.setColor(0);
			this.graphics.drawString(this.label, this.labelX + 1,
					this.labelY + 1, 0);
		}
		// A selected label swaps only white for its highlight colour. A detailed label keeps the
		// caller's colour. Any other label replaces white only.
		if (super.selected) {
			if (color == 16777215) {
				this.graphics.setColor(15538723);
			}
		} else if (this.detailed) {
			this.graphics.setColor(color);
		} else if (color == 16777215) {
			this.graphics.setColor(11316396);
		}
		this.graphics.drawString(this.label, this.labelX, this.labelY, 0);
		super.paint();
	}

	public final boolean isVisible() {
		return this.enabled;
	}

	/**
	 * A visible label counts as enabled only while its context reports isFinished; without a
	 * context it is never enabled.
	 */
	public final boolean isEnabled() {
		if (!this.enabled) {
			return false;
		}
		if (super.context != null) {
			return super.context.isFinished();
		}
		return false;
	}

	public final int getHeight() {
		return this.labelHeight;
	}

	public final int getWidth() {
		return this.labelWidth;
	}

	public final void setX(int labelX) {
		this.labelX = labelX;
	}

	public final void setY(int labelY) {
		this.labelY = labelY;
	}

	public final void attach(LayoutContext page) {
		if (this.textId != -1) {
			this.label = this.texts.getString(this.textId);
		}
		this.label = this.label.toUpperCase();
		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		this.labelWidth = font.stringWidth(this.label);
		this.labelHeight = font.getHeight();
		super.attach(page);
	}
}
