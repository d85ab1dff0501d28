/*
 * Keeps a fading trail of gradient.length quads in one flat vertex array and draws them with a
 * single micro3d renderPrimitives call. Each quad takes 12 ints, four corners of x, y, z. pushQuad
 * moves every quad one slot back, dropping the last, and writes the newest at slot 0, so a quad's
 * slot matches its place in the gradient table, which runs from white to dark grey. clear zeroes
 * the trail and render draws it under a node's transform.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

public final class GlowRenderer {

    // Последовательность градиентов сегментов
    private int[] gradient = {
            0xFFFFFF,
            0xE7E7E7,
            0xD2D2D2,
            0xBDBDBD,
            0xA8A8A8,
            0x939393,
            0x7E7E7E,
            0x696969,
            0x545454,
            0x3F3F3F,
            0x2A2A2A,
            0x151515,
    };

    // Нормали и текстурные координаты
    private static final int[] NORMALS_AND_COORDS = { 0 };

    // Текстура (не задана)
    private static Texture texture = null;

    // Сегменты
    private int[] vertices;

    /*****************************************************************/

    public GlowRenderer() {
        // 12 quads times 12 ints gives 144 entries.
        vertices = new int[ gradient.length * 12 ];
    }


    public final void pushQuad(
            int x, int y, int z,
            int previousX, int previousY, int previousZ
    ) {
        // Сдвигаем сегменты на шаг
        for( int i = (vertices.length - 1); i >= 12+11; i-=12 ) {
            vertices[i]    = vertices[i-12];
            vertices[i-1]  = vertices[i-13];
            vertices[i-2]  = vertices[i-14];
            vertices[i-3]  = vertices[i-15];
            vertices[i-4]  = vertices[i-16];
            vertices[i-5]  = vertices[i-17];
            vertices[i-6]  = vertices[i-18];
            vertices[i-7]  = vertices[i-19];
            vertices[i-8]  = vertices[i-20];
            vertices[i-9]  = vertices[i-21];
            vertices[i-10] = vertices[i-22];
            vertices[i-11] = vertices[i-23];
        }

        // Записываем новый сегмент в начало
        vertices[0]  = (x-30);
        vertices[1]  = (y);
        vertices[2]  = (z);
        vertices[3]  = (x+30);
        vertices[4]  = (y);
        vertices[5]  = (z);
        vertices[6]  = (previousX+30);
        vertices[7]  = (previousY);
        vertices[8]  = (previousZ);
        vertices[9]  = (previousX-30);
        vertices[10] = (previousY);
        vertices[11] = (previousZ);
    }

    /*
     *  Обнулить все сегменты.
     */
    public final void clear() {
        // Zeroed quads collapse to the origin, so after clear the trail reappears only as new
        // quads are pushed.
        for( int i = 0; i < vertices.length; i++ )
            vertices[i] = 0;
    }

    /*
     *  Рисуем сегменты.
     */
    public final void render(
            Node3D node,
            Graphics3D graphics,
            Effect3D effect
    ) {
        // The layout takes the node's current transform before each draw, so moving the node moves
        // the whole trail.
        node.layout.setAffineTrans( node.transform );

        // gradient.length is the primitive count, matching the 12 quads in vertices; the
        // one-element array is passed for both normals and texture coordinates.
        graphics.renderPrimitives(
                texture, 0, 0,
                node.layout,
                effect,
                67110976,
                gradient.length,
                vertices,
                NORMALS_AND_COORDS, NORMALS_AND_COORDS,
                gradient
        );
    }
}
