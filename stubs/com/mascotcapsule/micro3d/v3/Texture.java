package com.mascotcapsule.micro3d.v3;

/**
 * Stand-in for the phone's 3D renderer (MascotCapsule micro3d v3): a texture built from BMP
 * bytes. Nothing is drawn, so it keeps nothing.
 */
public class Texture {
	public Texture(byte[] data, boolean forModel) {
	}

	public final void dispose() {
	}
}
