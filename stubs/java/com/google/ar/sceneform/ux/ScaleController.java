// Stand-in for Sceneform's ScaleController (Sceneform is not served and renders natively): whether
// a pinch may scale its node.
package com.google.ar.sceneform.ux;

public class ScaleController {
    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
