/*
 * Draws a figure using only the rotation part of the node's transform, ignoring the camera's
 * position and skipping any visibility test. It then passes render and update on to the next
 * object in the chain.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public final class SkyObject extends SceneObject {
	private Figure figure;
	private AffineTrans cameraRotation;

	public SkyObject(Figure figure) {
		this.figure = figure;
		// Each instance has its own matrix, overwritten on every render.
		this.cameraRotation = new AffineTrans();
		this.cameraRotation.setIdentity();
	}

	public final void render(Node3D node, Graphics3D graphics, Effect3D effect) {
		// Keep only the camera rotation so the figure stays centred on the viewer
		this.cameraRotation.set(node.transform);
		this.cameraRotation.m23 = 0;
		this.cameraRotation.m13 = 0;
		this.cameraRotation.m03 = 0;
		node.layout.setAffineTrans(this.cameraRotation);
		graphics.renderFigure(this.figure, 0, 0, node.layout, effect);
		this.next.render(node, graphics, effect);
	}

	public final void update(long time) {
		this.next.update(time);
	}
}
