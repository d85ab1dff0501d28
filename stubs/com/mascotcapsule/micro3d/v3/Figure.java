package com.mascotcapsule.micro3d.v3;

/**
 * Stand-in for the phone's 3D renderer (MascotCapsule micro3d v3): a model read from .mbac bytes
 * (any bytes are accepted; the shipped files are blank placeholders). Nothing is drawn, so it
 * keeps neither its textures nor its pose.
 */
public class Figure {
	public Figure(byte[] data) {
	}

	public final void setTexture(Texture texture) {
	}

	public final void setTexture(Texture[] textures) {
	}

	/** Poses the figure at frame (1/65536 frames) of the given action. */
	public final void setPosture(ActionTable action, int actionIndex, int frame) {
	}

	public final void dispose() {
	}
}
