package com.mascotcapsule.micro3d.v3;

/**
 * Stand-in for the phone's 3D renderer (MascotCapsule micro3d v3): a point or direction.
 */
public class Vector3D {
	public int x;
	public int y;
	public int z;

	public Vector3D() {
	}

	public final void set(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final int getZ() {
		return z;
	}
}
