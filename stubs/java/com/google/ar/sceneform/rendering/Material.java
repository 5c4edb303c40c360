// Stand-in for Sceneform's Material (Sceneform is not served and renders natively): its colour.
package com.google.ar.sceneform.rendering;

public class Material {
    final Color mColor;

    Material(Color color) {
        mColor = color;
    }
}
