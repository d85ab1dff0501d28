/*
 * Runs the game as a MIDlet. startApp shows the canvas and starts the single game thread only on
 * its first call. That thread alternates updateFrame, a 2 ms sleep and renderFrame until
 * destroyApp sets the volatile destroyed flag and shuts the canvas down.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class PenaltyMIDlet extends MIDlet implements Runnable {
	private GameCanvas gameCanvas;
	public Display display;
	private boolean started = false;
	private volatile boolean destroyed = false;
	private Thread gameThread;

	public PenaltyMIDlet() {
		this.display = Display.getDisplay(this);
		this.gameCanvas = new GameCanvas(this);
		this.gameThread = new Thread(this);
		// Stored before any frame runs. getAppProperty returns null when the property is not
		// defined.
		SaveStore.brand = this.getAppProperty("brand");
		System.out.println(new StringBuffer().append("brand: ").append(SaveStore.brand).toString());
	}

	public void startApp() {
		this.display.setCurrent(this.gameCanvas);
		if (!this.started) {
			this.gameThread.start();
			this.started = true;
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		this.destroyed = true;
		GameCanvas.shutdown();
		this.notifyDestroyed();
	}

	public void run() {
		// The loop ends after destroyApp; a frame under way skips what is left of it.
		while (!this.destroyed) {
			this.gameCanvas.updateFrame();
			try {
				Thread.sleep(2L);
			} catch (InterruptedException e) {
			}
			if (!this.destroyed) {
				this.gameCanvas.renderFrame();
			}
		}
	}

	public void quit() {
		this.destroyApp(false);
	}
}
