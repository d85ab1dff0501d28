/**
 * Holds the current GameScreen, switches between screens and passes key codes to the current one.
 */
public final class Menu {
  public GameScreen screen = null;
  public PenaltyMIDlet midlet;

  public Menu(PenaltyMIDlet owner) {
    midlet = owner;
  }

  /**
   * The old screen is left before the new one is entered; passing null only leaves the current
   * screen.
   */
  public final void setScreen(GameScreen next) {
    if (screen != null)
      screen.leave();
    screen = next;
    if (screen != null)
      screen.enter();
  }

  public final void quit() {
    midlet.quit();
  }

  public final void onKey(int keyCode) {
    if (screen != null) {
      screen.onKey(keyCode);
    }
  }
}
