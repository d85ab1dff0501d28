package com.mascotcapsule.micro3d.v3;

/**
 * Stand-in for the phone's 3D renderer (MascotCapsule micro3d v3): the animation of a figure,
 * read from .mtra bytes. The shipped files are blank placeholders, so the stand-in holds one
 * action of a fixed length. Frame counts are in 1/65536 frames, as the renderer counts them.
 */
public class ActionTable {
	/** Keyframes in each action of the stand-in. */
	private static final int FRAMES_PER_ACTION = 30;

	public ActionTable(byte[] data) {
	}

	public final int getNumFrames(int action) {
		// Any action index gives this count, while micro3d reads each action's own length from the
		// data.
		return FRAMES_PER_ACTION << 16;
	}
}
