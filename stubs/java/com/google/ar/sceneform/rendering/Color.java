// Stand-in for Sceneform's rendering Color (Sceneform is not served and renders natively).
package com.google.ar.sceneform.rendering;

public class Color {
    public float r;
    public float g;
    public float b;
    public float a;

    public Color(int argb) {
        a = android.graphics.Color.alpha(argb) / 255f;
        r = android.graphics.Color.red(argb) / 255f;
        g = android.graphics.Color.green(argb) / 255f;
        b = android.graphics.Color.blue(argb) / 255f;
    }
}
