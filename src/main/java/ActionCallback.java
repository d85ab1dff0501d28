/**
 * Always done after one step, which makes page the one pages enters next. Null pages make step
 * do nothing.
 */
public final class ActionCallback implements GameContext {
   private int page;
   private ScreenManager pages;

   public ActionCallback(ScreenManager pages, int page) {
      this.pages = pages;
      this.page = page;
   }

   public final boolean isFinished() {
      return true;
   }

   public final void step() {
      if (this.pages != null) {
         this.pages.setPending(this.page);
      }

   }
}
