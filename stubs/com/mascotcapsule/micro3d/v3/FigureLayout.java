package com.mascotcapsule.micro3d.v3;

/**
 * Stand-in for the phone's 3D renderer (MascotCapsule micro3d v3): where and how a figure is put
 * on screen: its view transform, the perspective and the screen centre.
 */
public class FigureLayout {
	private AffineTrans affine;
	private int near;
	private int far;
	private int angle;
	private int centerX;
	private int centerY;

	public final void setAffineTrans(AffineTrans affine) {
		this.affine = affine;
	}

	public final void setPerspective(int near, int far, int angle) {
		this.near = near;
		this.far = far;
		this.angle = angle;
	}

	public final void setCenter(int x, int y) {
		this.centerX = x;
		this.centerY = y;
	}
}
