import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;

/**
 * Figure that follows the camera's rotation but never its position.
 */
public final class SkyObject extends SceneObject {
	private Figure figure;
	private AffineTrans transform2;

	public SkyObject(Figure figure) {
		this.figure = figure;
		this.transform2 = new AffineTrans();
		this.transform2.setIdentity();
	}

	public final void render(Node3D node, Graphics3D graphics, Effect3D effect) {
		// Keep only the camera rotation so the figure stays centred on the viewer
		this.transform2.set(node.transform);
		// first and second are the same object as transform2, so the next three lines zero its
		// whole translation column.
		AffineTrans first = this.transform2;
		AffineTrans second = this.transform2;
		this.transform2.m23 = 0;
		second.m13 = 0;
		first.m03 = 0;
		node.layout.setAffineTrans(this.transform2);
		graphics.renderFigure(this.figure, 0, 0, node.layout, effect);
		this.next.render(node, graphics, effect);
	}

	public final void update(long time) {
		this.next.update(time);
	}
}
