/**
 * Integer trigonometry for angles in 4096ths of a turn; results are fixed point with 4096 = 1.0.
 * The quarter-wave table is filled once from Math.sin, which CLDC 1.1 provides.
 */
public final class FixedMath {
	private static final int[] QUARTER_SINE = new int[1025];

	static {
		for (int i = 0; i <= 1024; i++) {
			// Rounded to nearest. Entry 1024, a quarter turn, is 4096.
			QUARTER_SINE[i] = (int) (Math.sin(i * Math.PI / 2048.0) * 4096.0 + 0.5);
		}
	}

	public static int sin(int angle) {
		// The mask wraps any int, negative ones too: -1 becomes 4095.
		angle &= 4095;
		if (angle <= 1024) {
			return QUARTER_SINE[angle];
		}
		if (angle <= 2048) {
			return QUARTER_SINE[2048 - angle];
		}
		if (angle <= 3072) {
			return -QUARTER_SINE[angle - 2048];
		}
		return -QUARTER_SINE[4096 - angle];
	}

	public static int cos(int angle) {
		// Cosine is the sine a quarter turn ahead.
		return sin(angle + 1024);
	}

	public static int abs(int value) {
		return value < 0 ? -value : value;
	}
}
