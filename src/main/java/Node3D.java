import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.FigureLayout;

/**
 * A camera: its view transform, the layout every object is drawn through, and culling by depth.
 * Subclasses compute transform in draw(), once per frame before the scene renders.
 */
public abstract class Node3D {
	public AffineTrans transform;
	public FigureLayout layout;
	private int near;
	private int far;

	public Node3D(int near, int far, int angle, int width, int height) {
		this.near = near;
		this.far = far;
		this.transform = new AffineTrans();
		// Identity until a subclass's draw sets the view.
		this.transform.setIdentity();
		this.layout = new FigureLayout();
		this.layout.setPerspective(near, far, angle);
		// The projection centre is the middle of the screen.
		this.layout.setCenter(width / 2, height / 2);
	}

	/**
	 * Field of view in 4096ths of a turn; near and far stay as constructed.
	 */
	public final void setPerspective(int angle) {
		this.layout.setPerspective(this.near, this.far, angle);
	}

	/**
	 * The point is in camera space, z pointing away from the viewer. depth is the object's reach
	 * around it: the object is drawn when some of it lies between the near and far planes.
	 */
	public final boolean isVisible(int x, int y, int z, int depth) {
		// Example: near 10, z -30, depth 50 gives -30 + 50 = 20, which passes the near test.
		return z + depth > this.near && z - depth < this.far;
	}

	public abstract void draw();
}
