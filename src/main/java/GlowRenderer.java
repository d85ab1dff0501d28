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
    private static final int[] INDICES = { 0 };

    // Текстура (не задана)
    private static Texture texture = null;

    // Сегменты
    private int[] verticies;

    /*****************************************************************/

    public GlowRenderer() {
        // Each segment is a quad of 4 vertices with 3 ints each, so 12 ints.
        verticies = new int[ gradient.length * 12 ];
    }


    public final void pushQuad(
            int v1t1, int v1t2, int v1t3,
            int v1b1, int v1b2, int v1b3
    ) {
        // Сдвигаем сегменты на шаг
        for( int i = (verticies.length - 1); i >= 12+11; i-=12 ) {
            verticies[i]    = verticies[i-12];
            verticies[i-1]  = verticies[i-13];
            verticies[i-2]  = verticies[i-14];
            verticies[i-3]  = verticies[i-15];
            verticies[i-4]  = verticies[i-16];
            verticies[i-5]  = verticies[i-17];
            verticies[i-6]  = verticies[i-18];
            verticies[i-7]  = verticies[i-19];
            verticies[i-8]  = verticies[i-20];
            verticies[i-9]  = verticies[i-21];
            verticies[i-10] = verticies[i-22];
            verticies[i-11] = verticies[i-23];
        }

        // Записываем новый сегмент в начало
        verticies[0]  = (v1t1-30);
        verticies[1]  = (v1t2);
        verticies[2]  = (v1t3);
        verticies[3]  = (v1t1+30);
        verticies[4]  = (v1t2);
        verticies[5]  = (v1t3);
        verticies[6]  = (v1b1+30);
        verticies[7]  = (v1b2);
        verticies[8]  = (v1b3);
        verticies[9]  = (v1b1-30);
        verticies[10] = (v1b2);
        verticies[11] = (v1b3);
    }

    /*
     *  Обнулить все сегменты.
     */
    public final void clear() {
        for( int iloop = 0; iloop < verticies.length; iloop++ )
            verticies[iloop] = 0;
    }

    /*
     *  Рисуем сегменты.
     */
    public final void render(
            Node3D mc,
            Graphics3D gr,
            Effect3D eff
    ) {
        // The node's transform has to be set on the layout before rendering.
        mc.layout.setAffineTrans( mc.transform );

        gr.renderPrimitives(
                texture, 0, 0,
                mc.layout,
                eff,
                67110976,
                gradient.length,
                verticies,
                INDICES, INDICES,
                gradient
        );
    }
}
