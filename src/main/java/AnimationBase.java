/*
 * Keeps a position and three rotation angles for a 3D node and, on draw, writes them into the
 * node's transform in inverted form, using the negated angles and the negated position.
 * setPosition, setRotation and setTransform only store values, so nothing changes on screen until
 * draw runs.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;

public class AnimationBase extends Node3D {
   public int posZ;
   protected int posY;
   protected int posX;
   protected int rotZ;
   protected int rotY;
   protected int rotX;
   /**
    * Both matrices are static, created by the first constructor and shared by every instance, so
    * one applyTransform must finish before another one starts.
    */
   private static AffineTrans rotation;
   private static AffineTrans scratch;

   public AnimationBase(int width, int height) {
      super(10, 32767, 1024, width, height);
      if(rotation == null) {
         rotation = new AffineTrans();
      }

      if(scratch == null) {
         scratch = new AffineTrans();
      }

      this.posZ = 0;
      this.posY = 0;
      this.posX = 0;
      this.rotZ = 0;
      this.rotY = 0;
      this.rotX = 0;
   }

   public final void setPosition(int x, int y, int z) {
      this.posX = x;
      this.posY = y;
      this.posZ = z;
   }

   public final void setRotation(int rotX, int rotY, int rotZ) {
      this.rotX = rotX;
      this.rotY = rotY;
      this.rotZ = rotZ;
   }

   public final void setTransform(int x, int y, int z, int rotX, int rotY, int rotZ) {
      this.rotX = rotX;
      this.rotY = rotY;
      this.rotZ = rotZ;
      this.posX = x;
      this.posY = y;
      this.posZ = z;
   }

   private void applyTransform() {
      rotation.setIdentity();
      scratch.setIdentity();
      // The rotation is built as Rz·Rx·Ry, with the Z angle offset by 2048. The translation is
      // multiplied on the right, so points are shifted by the negated position before they are
      // rotated.
      rotation.rotationZ(-this.rotZ + 2048);
      scratch.rotationX(-this.rotX);
      rotation.mul(scratch);
      scratch.rotationY(-this.rotY);
      rotation.mul(scratch);
      scratch.setIdentity();
      scratch.m03 = -this.posX;
      scratch.m13 = -this.posY;
      scratch.m23 = -this.posZ;
      super.transform.mul(rotation, scratch);
   }

   public void draw() {
      this.applyTransform();
   }
}
