// Stand-in for Sceneform's Node (Sceneform is not served and renders natively): holds its place,
// turn, scale and renderable in the scene graph and draws nothing.
package com.google.ar.sceneform;

import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.ModelRenderable;

public class Node extends NodeParent {
    private NodeParent mParent;
    private Vector3 mLocalPosition = Vector3.zero();
    private Quaternion mWorldRotation = new Quaternion();
    private Vector3 mLocalScale = new Vector3(1, 1, 1);
    private ModelRenderable mRenderable;

    public void setParent(NodeParent parent) {
        if (mParent != null) {
            mParent.mChildren.remove(this);
        }
        mParent = parent;
        if (parent != null) {
            parent.mChildren.add(this);
        }
    }

    /** the scene this node is in, or null */
    public Scene getScene() {
        NodeParent p = mParent;
        while (p instanceof Node) {
            p = ((Node) p).mParent;
        }
        return (Scene) p;
    }

    public Vector3 getWorldPosition() {
        return mParent instanceof Node ? Vector3.add(((Node) mParent).getWorldPosition(), mLocalPosition) : mLocalPosition;
    }

    public void setWorldPosition(Vector3 position) {
        mLocalPosition = mParent instanceof Node ? Vector3.subtract(position, ((Node) mParent).getWorldPosition()) : position;
    }

    public void setWorldRotation(Quaternion rotation) {
        mWorldRotation = rotation;
    }

    public void setLocalScale(Vector3 scale) {
        mLocalScale = scale;
    }

    public void setRenderable(ModelRenderable renderable) {
        mRenderable = renderable;
    }

    /** called once a frame while the node is in a scene */
    public void onUpdate(FrameTime frameTime) {
    }
}
