/**
 * Background thread that executes the current command and hands its response to NeutronClient.
 */
public final class PollThread implements Runnable {
  /**
   * Shared by every PollThread; while it is true, commands wait unless that thread's forceSend is
   * set.
   */
  public static boolean paused = false;
  private CommandMessage pendingCommand = null;
  private NeutronClient owner = null;
  public volatile boolean stopped = false;
  public volatile boolean cancelled = false;
  public boolean busy = false;
  public boolean forceSend = false;
  /**
   * Holds execute's result only until handleResponse returns; -1 tells NeutronClient.checkTimeout
   * that the command is still unanswered.
   */
  public int lastResult = -1;
  public static volatile int activeCount;

  static {
    new CommandMessage("", null, (byte) 100);
  }

  public PollThread(NeutronClient client) {
    owner = client;
    cancelled = false;
    // The thread starts at once and looks for a command every 200 ms.
    new Thread(this).start();
  }

  public final void setCommand(CommandMessage command) {
    stopped = false;
    pendingCommand = command;
  }

  public final void cancel() {
    cancelled = true;
  }

  public final void stop() {
    stopped = true;
  }

  public final void run() {
    activeCount++;

    while (!stopped) {
      if (pendingCommand != null && (!paused || forceSend) && !busy) {
        busy = true;
        lastResult = pendingCommand.execute();

        // A thread stopped during execute, or one whose result is 42, skips handleResponse.
        if (!stopped && lastResult != 42)
          NeutronClient.handleResponse(pendingCommand);
        lastResult = -1;

        busy = false;
        pendingCommand = null;
      }

      try {
        Thread.sleep(200L);
      } catch (InterruptedException e) {
      }
      // cancel takes effect after the current sleep and ends the loop.
      if (cancelled)
        stopped = true;
    }
    activeCount--;
  }
}
