// Stand-in for Sceneform's Scene (Sceneform is not served and renders natively): the root of the
// nodes, told of each frame by its view.
package com.google.ar.sceneform;

import java.util.ArrayList;
import java.util.List;

public class Scene extends NodeParent {
    public interface OnUpdateListener {
        void onUpdate(FrameTime frameTime);
    }

    private final ArSceneView mView;
    private final List<OnUpdateListener> mListeners = new ArrayList<>();

    Scene(ArSceneView view) {
        mView = view;
    }

    public ArSceneView getView() {
        return mView;
    }

    public void addOnUpdateListener(OnUpdateListener listener) {
        mListeners.add(listener);
    }

    @Override
    void dispatchUpdate(FrameTime frameTime) {
        for (OnUpdateListener listener : new ArrayList<>(mListeners)) {
            listener.onUpdate(frameTime);
        }
        super.dispatchUpdate(frameTime);
    }
}
