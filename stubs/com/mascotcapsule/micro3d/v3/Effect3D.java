package com.mascotcapsule.micro3d.v3;

/**
 * Stand-in for the phone's 3D renderer (MascotCapsule micro3d v3): the lighting and shading
 * settings handed to every render call. The game uses the defaults only.
 */
public class Effect3D {
	public Effect3D() {
	}
}
