package com.mascotcapsule.micro3d.v3;

/**
 * Stand-in for the phone's 3D renderer (MascotCapsule micro3d v3): a model read from .mbac bytes
 * (any bytes are accepted; the shipped files are blank placeholders), with its textures and the
 * pose of its current animation frame.
 */
public class Figure {
	private byte[] data;
	private Texture[] textures;
	private ActionTable action;
	private int actionIndex;
	private int frame;

	public Figure(byte[] data) {
		this.data = data;
	}

	public final void setTexture(Texture texture) {
		this.textures = new Texture[] { texture };
	}

	public final void setTexture(Texture[] textures) {
		this.textures = textures;
	}

	/** Poses the figure at frame (1/65536 frames) of the given action. */
	public final void setPosture(ActionTable action, int actionIndex, int frame) {
		this.action = action;
		this.actionIndex = actionIndex;
		this.frame = frame;
	}

	public final void dispose() {
		data = null;
		textures = null;
		action = null;
	}
}
