// Stand-in for Sceneform's ArFragment (Sceneform is not served and renders natively): shows an
// ArSceneView, runs its frames while resumed, and hands a tap that meets a found plane to the
// tap listener.
package com.google.ar.sceneform.ux;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.ar.core.Frame;
import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.FrameTime;

import java.util.List;

public class ArFragment extends Fragment {
    public interface OnTapArPlaneListener {
        void onTapPlane(HitResult hitResult, Plane plane, MotionEvent motionEvent);
    }

    private final TransformationSystem mTransformationSystem = new TransformationSystem();
    private ArSceneView mArSceneView;
    private OnTapArPlaneListener mOnTapArPlaneListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mArSceneView = new ArSceneView(getContext());
        mArSceneView.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                onTap(event);
            }
            return true;
        });
        return mArSceneView;
    }

    private void onTap(MotionEvent event) {
        Frame frame = mArSceneView.getArFrame();
        if (frame == null || mOnTapArPlaneListener == null) {
            return;
        }
        List<HitResult> hits = frame.hitTest(event);
        if (!hits.isEmpty()) {
            mOnTapArPlaneListener.onTapPlane(hits.get(0), hits.get(0).getTrackable(), event);
        }
    }

    public ArSceneView getArSceneView() {
        return mArSceneView;
    }

    public TransformationSystem getTransformationSystem() {
        return mTransformationSystem;
    }

    public void setOnTapArPlaneListener(OnTapArPlaneListener listener) {
        mOnTapArPlaneListener = listener;
    }

    /** a frame has come: the plane-finding hint would follow it; nothing is drawn here */
    public void onUpdate(FrameTime frameTime) {
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            mArSceneView.resume();
        } catch (CameraNotAvailableException e) {
            Log.w("ArFragment", "camera not available", e);
        }
    }

    @Override
    public void onPause() {
        mArSceneView.pause();
        super.onPause();
    }
}
