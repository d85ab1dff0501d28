package com.mascotcapsule.micro3d.v3;

/**
 * Stand-in for the phone's 3D renderer (MascotCapsule micro3d v3): where and how a figure is put
 * on screen: its view transform, the perspective and the screen centre. Nothing is drawn, so
 * they are not kept.
 */
public class FigureLayout {
	public final void setAffineTrans(AffineTrans affine) {
	}

	public final void setPerspective(int near, int far, int angle) {
	}

	public final void setCenter(int x, int y) {
	}
}
