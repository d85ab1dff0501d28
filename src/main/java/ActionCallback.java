/**
 * Always done after one step. A null target makes step do nothing.
 */
public final class ActionCallback implements GameContext {
   private int delay;
   private ScreenManager target;

   public ActionCallback(ScreenManager target, int delay) {
      this.target = target;
      this.delay = delay;
   }

   public final boolean isFinished() {
      return true;
   }

   public final void step() {
      if (this.target != null) {
         this.target.setPending(this.delay);
      }

   }
}
