// Stand-in for Sceneform's TransformableNode (Sceneform is not served and renders natively): a node
// the user may select and scale.
package com.google.ar.sceneform.ux;

import com.google.ar.sceneform.Node;

public class TransformableNode extends Node {
    private final TransformationSystem mSystem;
    private final ScaleController mScaleController = new ScaleController();

    public TransformableNode(TransformationSystem transformationSystem) {
        mSystem = transformationSystem;
    }

    public void select() {
        mSystem.mSelected = this;
    }

    public ScaleController getScaleController() {
        return mScaleController;
    }
}
