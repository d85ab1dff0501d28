import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

public final class TexturedQuad extends SceneObject {
    private int vertices[];
    private int indices[];
    private int attributes[];
    private Texture texture;
    private static AffineTrans transform;

    public TexturedQuad(int size, int i0, int i1, int i2, int i3, Texture texture) {
        attributes = new int[1];
        vertices = new int[12];
    
        // Corners sit at plus or minus size/2 in x and z on the y=0 plane, a square centred on the
        // origin.
        vertices[0] = size >> 1;
        vertices[1] = 0;
        vertices[2] = size >> 1;
    
        vertices[3] = -(size >> 1);
        vertices[4] = 0;
        vertices[5] = size >> 1;
    
        vertices[6] = -(size >> 1);
        vertices[7] = 0;
        vertices[8] = -(size >> 1);
    
        vertices[9] = size >> 1;
        vertices[10] = 0;
        vertices[11] = -(size >> 1);
    
        // indices has 8 entries, but only the first group of them is referenced by one primitive.
        indices = new int[8];
    
        indices[0] = i0;
        indices[1] = i1;
        indices[2] = i2;
    
        indices[3] = i1;
        indices[4] = i2;
        indices[5] = i3;
    
        indices[6] = i0;
        indices[7] = i3;
        
        this.texture = texture;
        // transform is shared by all instances and reused for each render, so rendering must not
        // be concurrent.
        if (TexturedQuad.transform == null)
            TexturedQuad.transform = new AffineTrans();
    }

    public final void render(Node3D node, Graphics3D g3d, Effect3D eff3d) {
        // The world transform is combined with this object's local transform before drawing, then
        // children render after.
        transform.mul(node.transform, super.transform);
        node.layout.setAffineTrans(transform);
    
        // a single textured quad
        g3d.renderPrimitives(texture, 0, 0, node.layout, eff3d, 67121248, 1, vertices, attributes, indices, attributes);
        super.next.render(node, g3d, eff3d);
    }

    public final void update(long l) {
        super.next.update(l);
    }
}
