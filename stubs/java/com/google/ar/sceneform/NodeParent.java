// Stand-in for Sceneform's NodeParent (Sceneform is not served and renders natively): the scene or
// node that holds child nodes.
package com.google.ar.sceneform;

import java.util.ArrayList;
import java.util.List;

public abstract class NodeParent {
    final List<Node> mChildren = new ArrayList<>();

    public void addChild(Node child) {
        child.setParent(this);
    }

    public void removeChild(Node child) {
        if (mChildren.contains(child)) {
            child.setParent(null);
        }
    }

    /** this one's nodes and theirs, each told of the frame */
    void dispatchUpdate(FrameTime frameTime) {
        for (Node child : new ArrayList<>(mChildren)) {
            child.onUpdate(frameTime);
            child.dispatchUpdate(frameTime);
        }
    }
}
