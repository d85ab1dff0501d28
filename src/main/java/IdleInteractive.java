/**
 * Context that does nothing and always reports false.
 */
public final class IdleInteractive implements GameContext {
   @Override
   public final void step() {
      /* No active behavior */
   }

   /**
    * Items bound to this context stay disabled because this is never true.
    */
   @Override
   public final boolean isFinished() {
      return false;
   }
}
