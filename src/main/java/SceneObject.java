/*
 * Base of a singly linked chain of 3D scene objects. Each object has its own affine transform: the
 * translation column holds the position, and the 3x3 part holds a rotation rebuilt from the stored
 * X, Y and Z angles. next starts at the shared NULL_NODE instead of null. Two static buffers serve
 * every instance as scratch space for composing rotations.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public abstract class SceneObject {
	public static final SceneObject NULL_NODE = new NoopEffect();
	public SceneObject next;
	public AffineTrans transform;
	public static AffineTrans rotationBuffer;
	public static AffineTrans axisBuffer;
	public int rotX;
	public int rotY;
	public int rotZ;

	public SceneObject() {
		this.next = NULL_NODE;
		this.transform = new AffineTrans();
		this.transform.setIdentity();
		if (rotationBuffer == null) {
			rotationBuffer = new AffineTrans();
		}
		rotationBuffer.setIdentity();
		if (axisBuffer == null) {
			axisBuffer = new AffineTrans();
		}
		axisBuffer.setIdentity();
	}

	public final void setPosition(int x, int y, int z) {
		this.transform.m03 = x;
		this.transform.m13 = y;
		this.transform.m23 = z;
	}

	/**
	 * Builds Rz, multiplies in Rx and then Ry inside rotationBuffer, and copies only the 3x3 part,
	 * so the position in m03, m13 and m23 is kept.
	 */
	public final void setRotation(int rx, int ry, int rz) {
		this.rotX = rx;
		this.rotY = ry;
		this.rotZ = rz;
		rotationBuffer.rotationZ(this.rotZ);
		axisBuffer.rotationX(this.rotX);
		rotationBuffer.mul(axisBuffer);
		axisBuffer.rotationY(this.rotY);
		rotationBuffer.mul(axisBuffer);
		this.transform.m00 = rotationBuffer.m00;
		this.transform.m01 = rotationBuffer.m01;
		this.transform.m02 = rotationBuffer.m02;
		this.transform.m10 = rotationBuffer.m10;
		this.transform.m11 = rotationBuffer.m11;
		this.transform.m12 = rotationBuffer.m12;
		this.transform.m20 = rotationBuffer.m20;
		this.transform.m21 = rotationBuffer.m21;
		this.transform.m22 = rotationBuffer.m22;
	}

	/**
	 * The position is set first and the rotation second. Neither step writes the other's matrix
	 * entries, so the order does not change the result.
	 */
	public final void setPose(int x, int y, int z, int rx, int ry, int rz) {
		this.setPosition(x, y, z);
		this.setRotation(rx, ry, rz);
	}

	public final void translate(int dx, int dy, int dz) {
		this.transform.m03 += dx;
		this.transform.m13 += dy;
		this.transform.m23 += dz;
	}

	/**
	 * Adds to the stored angles and rebuilds the whole rotation from the totals, in the same Z, X,
	 * Y order as setRotation, instead of multiplying onto the current matrix.
	 */
	public final void rotate(int dx, int dy, int dz) {
		this.rotX += dx;
		this.rotY += dy;
		this.rotZ += dz;
		rotationBuffer.rotationZ(this.rotZ);
		axisBuffer.rotationX(this.rotX);
		rotationBuffer.mul(axisBuffer);
		axisBuffer.rotationY(this.rotY);
		rotationBuffer.mul(axisBuffer);
		this.transform.m00 = rotationBuffer.m00;
		this.transform.m01 = rotationBuffer.m01;
		this.transform.m02 = rotationBuffer.m02;
		this.transform.m10 = rotationBuffer.m10;
		this.transform.m11 = rotationBuffer.m11;
		this.transform.m12 = rotationBuffer.m12;
		this.transform.m20 = rotationBuffer.m20;
		this.transform.m21 = rotationBuffer.m21;
		this.transform.m22 = rotationBuffer.m22;
	}

	public final int getX() {
		return this.transform.m03;
	}

	public final int getY() {
		return this.transform.m13;
	}

	public final int getZ() {
		return this.transform.m23;
	}

	public abstract void update(long time);

	public abstract void render(Node3D node, Graphics3D graphics, Effect3D effect);
}
