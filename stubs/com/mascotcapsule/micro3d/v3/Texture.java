package com.mascotcapsule.micro3d.v3;

/**
 * Stand-in for the phone's 3D renderer (MascotCapsule micro3d v3): a texture built from BMP
 * bytes. Nothing is drawn, so it only keeps the bytes until disposed.
 */
public class Texture {
	private byte[] data;
	private boolean forModel;

	public Texture(byte[] data, boolean forModel) {
		this.data = data;
		this.forModel = forModel;
	}

	public final void dispose() {
		data = null;
	}
}
