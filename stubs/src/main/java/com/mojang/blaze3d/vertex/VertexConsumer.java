// Stand-in for blaze3d's VertexConsumer: the sink a GUI element writes its vertices into.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int argb);

    VertexConsumer setUv(float u, float v);
}
