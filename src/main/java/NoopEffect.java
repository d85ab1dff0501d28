import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

/**
 * Effect implementation that intentionally contains no logic.
 */
public final class NoopEffect extends SceneObject {
   /**
    * Ignores the time, so calling it any number of times changes nothing.
    */
   @Override
   public final void update(long time) {
      // Nothing to do.
   }

   /**
    * Leaves node, graphics and effect untouched.
    */
   @Override
   public final void render(Node3D node, Graphics3D graphics, Effect3D effect) {
      // Nothing to do.
   }
}
