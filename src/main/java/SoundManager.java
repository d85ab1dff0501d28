import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the stadium ambience (menu) and the four match effects. A phone that cannot play a sound
 * stays silent: every failure is ignored.
 */
public final class SoundManager {
	private Player player;

	/** Starts the stadium ambience, looped until stop. */
	public final void play() {
		// A loop count of -1 repeats the sound until stop closes the player.
		start("/data/sounds/stadium.wav", -1);
	}

	/** Plays effect 0..3 once. */
	public final void play(int effect) {
		start("/data/sounds/effect" + effect + ".wav", 1);
	}

	public final void stop() {
		if (this.player != null) {
			this.player.close();
			this.player = null;
		}
	}

	private void start(String path, int loops) {
		// Only one player exists at a time, so any sound still playing is closed first.
		stop();
		try {
			InputStream in = getClass().getResourceAsStream(path);
			this.player = Manager.createPlayer(in, "audio/x-wav");
			this.player.setLoopCount(loops);
			this.player.start();
		} catch (Exception e) {
			// After a failed load or start, the player is closed and left null, so the phone stays
			// silent.
			stop();
		}
	}
}
