// Stand-in for Sceneform's ShapeFactory (Sceneform is not served and renders natively): shapes as
// renderables holding their size, centre and material.
package com.google.ar.sceneform.rendering;

import com.google.ar.sceneform.math.Vector3;

public final class ShapeFactory {
    private ShapeFactory() {
    }

    public static ModelRenderable makeSphere(float radius, Vector3 center, Material material) {
        return new ModelRenderable(null, new Vector3(radius * 2, radius * 2, radius * 2), center, material);
    }

    public static ModelRenderable makeCube(Vector3 size, Vector3 center, Material material) {
        return new ModelRenderable(null, size, center, material);
    }
}
