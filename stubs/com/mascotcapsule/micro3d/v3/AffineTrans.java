package com.mascotcapsule.micro3d.v3;

/**
 * Stand-in for the phone's 3D renderer (MascotCapsule micro3d v3): a 3x4 affine matrix in fixed
 * point, 4096 = 1.0, with angles in 4096ths of a turn.
 */
public class AffineTrans {
	public int m00, m01, m02, m03;
	public int m10, m11, m12, m13;
	public int m20, m21, m22, m23;

	public final void setIdentity() {
		m00 = 4096; m01 = 0; m02 = 0; m03 = 0;
		m10 = 0; m11 = 4096; m12 = 0; m13 = 0;
		m20 = 0; m21 = 0; m22 = 4096; m23 = 0;
	}

	public final void set(AffineTrans a) {
		m00 = a.m00; m01 = a.m01; m02 = a.m02; m03 = a.m03;
		m10 = a.m10; m11 = a.m11; m12 = a.m12; m13 = a.m13;
		m20 = a.m20; m21 = a.m21; m22 = a.m22; m23 = a.m23;
	}

	/** this = this x a */
	public final void mul(AffineTrans a) {
		mul(this, a);
	}

	/** this = a x b; either may be this. */
	public final void mul(AffineTrans a, AffineTrans b) {
		int r00 = (int) (((long) a.m00 * b.m00 + (long) a.m01 * b.m10 + (long) a.m02 * b.m20) >> 12);
		int r01 = (int) (((long) a.m00 * b.m01 + (long) a.m01 * b.m11 + (long) a.m02 * b.m21) >> 12);
		int r02 = (int) (((long) a.m00 * b.m02 + (long) a.m01 * b.m12 + (long) a.m02 * b.m22) >> 12);
		int r03 = (int) (((long) a.m00 * b.m03 + (long) a.m01 * b.m13 + (long) a.m02 * b.m23) >> 12) + a.m03;
		int r10 = (int) (((long) a.m10 * b.m00 + (long) a.m11 * b.m10 + (long) a.m12 * b.m20) >> 12);
		int r11 = (int) (((long) a.m10 * b.m01 + (long) a.m11 * b.m11 + (long) a.m12 * b.m21) >> 12);
		int r12 = (int) (((long) a.m10 * b.m02 + (long) a.m11 * b.m12 + (long) a.m12 * b.m22) >> 12);
		int r13 = (int) (((long) a.m10 * b.m03 + (long) a.m11 * b.m13 + (long) a.m12 * b.m23) >> 12) + a.m13;
		int r20 = (int) (((long) a.m20 * b.m00 + (long) a.m21 * b.m10 + (long) a.m22 * b.m20) >> 12);
		int r21 = (int) (((long) a.m20 * b.m01 + (long) a.m21 * b.m11 + (long) a.m22 * b.m21) >> 12);
		int r22 = (int) (((long) a.m20 * b.m02 + (long) a.m21 * b.m12 + (long) a.m22 * b.m22) >> 12);
		int r23 = (int) (((long) a.m20 * b.m03 + (long) a.m21 * b.m13 + (long) a.m22 * b.m23) >> 12) + a.m23;
		m00 = r00; m01 = r01; m02 = r02; m03 = r03;
		m10 = r10; m11 = r11; m12 = r12; m13 = r13;
		m20 = r20; m21 = r21; m22 = r22; m23 = r23;
	}

	/** Sets the 3x3 part to a rotation about X; the translation column is kept. */
	public final void rotationX(int r) {
		int c = cos(r);
		int s = sin(r);
		m00 = 4096; m01 = 0; m02 = 0;
		m10 = 0; m11 = c; m12 = -s;
		m20 = 0; m21 = s; m22 = c;
	}

	/** Sets the 3x3 part to a rotation about Y; the translation column is kept. */
	public final void rotationY(int r) {
		int c = cos(r);
		int s = sin(r);
		m00 = c; m01 = 0; m02 = s;
		m10 = 0; m11 = 4096; m12 = 0;
		m20 = -s; m21 = 0; m22 = c;
	}

	/** Sets the 3x3 part to a rotation about Z; the translation column is kept. */
	public final void rotationZ(int r) {
		int c = cos(r);
		int s = sin(r);
		m00 = c; m01 = -s; m02 = 0;
		m10 = s; m11 = c; m12 = 0;
		m20 = 0; m21 = 0; m22 = 4096;
	}

	private static int sin(int r) {
		return (int) Math.round(Math.sin((r & 4095) * Math.PI / 2048.0) * 4096.0);
	}

	private static int cos(int r) {
		return (int) Math.round(Math.cos((r & 4095) * Math.PI / 2048.0) * 4096.0);
	}
}
