// Stand-in for Sceneform's AnchorNode (Sceneform is not served and renders natively): a node that
// sits where its ARCore anchor is.
package com.google.ar.sceneform;

import com.google.ar.core.Anchor;
import com.google.ar.sceneform.math.Vector3;

public class AnchorNode extends Node {
    private Anchor mAnchor;

    public AnchorNode() {
    }

    public AnchorNode(Anchor anchor) {
        mAnchor = anchor;
    }

    public Anchor getAnchor() {
        return mAnchor;
    }

    public void setAnchor(Anchor anchor) {
        mAnchor = anchor;
    }

    @Override
    public Vector3 getWorldPosition() {
        if (mAnchor == null) {
            return super.getWorldPosition();
        }
        float[] t = mAnchor.getPose().getTranslation();
        return new Vector3(t[0], t[1], t[2]);
    }
}
