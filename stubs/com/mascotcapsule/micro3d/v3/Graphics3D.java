package com.mascotcapsule.micro3d.v3;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the phone's 3D renderer (MascotCapsule micro3d v3). It draws nothing: the game's
 * 2D HUD and menus are drawn by the game itself. bind and release are accepted in any order.
 */
public class Graphics3D {
	public Graphics3D() {
	}

	public final void bind(Graphics g) {
	}

	public final void release(Graphics g) {
	}

	public final void flush() {
	}

	public final void renderFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
	}

	public final void renderPrimitives(Texture texture, int x, int y, FigureLayout layout, Effect3D effect,
			int command, int count, int[] vertices, int[] normals, int[] textureCoords, int[] colors) {
	}
}
