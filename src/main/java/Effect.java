/*
 * Draws one figure as a link in a chain of scene objects. Its transform is multiplied onto the
 * node's transform, and the figure is rendered only if the node accepts the combined position and
 * this depth. Render and update then pass on to next.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public class Effect extends SceneObject {
	private Figure figure;
	/**
	 * Static and shared by every Effect. The mul in render rewrites it before it is read.
	 */
	private static AffineTrans scratchTransform;
	private int depth;

	public Effect(Figure figure, int depth) {
		this.figure = figure;
		this.depth = depth;
		if (scratchTransform == null) {
			scratchTransform = new AffineTrans();
		}
		scratchTransform.setIdentity();
	}

	public void render(Node3D node, Graphics3D graphics, Effect3D effect) {
		scratchTransform.mul(node.transform, this.transform);
		node.layout.setAffineTrans(scratchTransform);
		if (node.isVisible(scratchTransform.m03, scratchTransform.m13,
				scratchTransform.m23, this.depth)) {
			graphics.renderFigure(this.figure, 0, 0, node.layout, effect);
		}
		this.next.render(node, graphics, effect);
	}

	public void update(long time) {
		this.next.update(time);
	}
}
