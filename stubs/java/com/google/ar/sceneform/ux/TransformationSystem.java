// Stand-in for Sceneform's TransformationSystem (Sceneform is not served and renders natively):
// knows which transformable node is selected.
package com.google.ar.sceneform.ux;

public class TransformationSystem {
    TransformableNode mSelected;
}
