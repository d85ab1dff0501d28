/*
 * Draws one textured square, centred on its local origin in the y = 0 plane, as one link in a
 * chain of scene objects. render multiplies the node's transform by this object's own, hands the
 * result to node.layout, draws the square, then calls the next object's render. update only passes
 * time down the chain, so the next link must be set before either method is called.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

public final class TexturedQuad extends SceneObject {
    private int vertices[];
    private int textureCoords[];
    private int attributes[];
    private Texture texture;
    private static AffineTrans scratchTransform;

    public TexturedQuad(int size, int left, int top, int right, int bottom, Texture texture) {
        attributes = new int[1];
        vertices = new int[12];
    
        // Corners sit at plus or minus half of size in x and z. Example: size 100 gives (50, 0,
        // 50), (-50, 0, 50), (-50, 0, -50) and (50, 0, -50).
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
    
        // Texture coordinates, (u, v) for each corner in turn: the rectangle from (left, top) to
        // (right, bottom).
        textureCoords = new int[8];
    
        textureCoords[0] = left;
        textureCoords[1] = top;
        textureCoords[2] = right;
    
        textureCoords[3] = top;
        textureCoords[4] = right;
        textureCoords[5] = bottom;
    
        textureCoords[6] = left;
        textureCoords[7] = bottom;
        
        this.texture = texture;
        // scratchTransform is shared by all instances and reused for each render, so rendering
        // must not be concurrent.
        if (TexturedQuad.scratchTransform == null)
            TexturedQuad.scratchTransform = new AffineTrans();
    }

    public final void render(Node3D node, Graphics3D graphics, Effect3D effect) {
        // The node transform goes on the left and this object's transform on the right, written
        // into the shared scratch transform.
        scratchTransform.mul(node.transform, super.transform);
        node.layout.setAffineTrans(scratchTransform);
    
        // a single textured quad
        graphics.renderPrimitives(texture, 0, 0, node.layout, effect, 67121248, 1, vertices, attributes, textureCoords, attributes);
        // Each link draws itself and then hands the same node, graphics and effect on.
        super.next.render(node, graphics, effect);
    }

    public final void update(long time) {
        super.next.update(time);
    }
}
