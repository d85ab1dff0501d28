/**
 * Steps a game forward and reports whether it has finished.
 */
public interface GameContext {
	void step();

	boolean isFinished();
}
