// Stand-in for ARCore's Frame (ARCore needs the device): one snapshot of World, taken by
// Session.update(), with a plain grey camera image of the view's size.
package com.google.ar.core;

import android.graphics.ImageFormat;
import android.media.Image;
import android.opengl.Matrix;
import android.view.MotionEvent;

import com.google.ar.core.exceptions.NotYetAvailableException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Copies World's state when built, so later changes to World never reach an existing frame; hit
 * tests meet only World's planes, never feature points as ARCore's can.
 */
public class Frame {
    private final long mTimestamp;
    private final Camera mCamera;
    private final int[] mIds;
    private final float[] mPoints;
    private final List<Plane> mPlanes;
    private final int mWidth;
    private final int mHeight;

    Frame(long timestamp, int width, int height) {
        mTimestamp = timestamp;
        mWidth = width;
        mHeight = height;
        mCamera = new Camera(World.cameraPose, World.trackingState, World.trackingFailureReason,
                height == 0 ? 1 : (float) width / height);
        mIds = new int[World.sIds.size()];
        mPoints = new float[World.sPoints.size() * 4];
        for (int i = 0; i < mIds.length; i++) {
            mIds[i] = World.sIds.get(i);
            System.arraycopy(World.sPoints.get(i), 0, mPoints, i * 4, 4);
        }
        mPlanes = new ArrayList<>(World.sPlanes);
    }

    public Camera getCamera() {
        return mCamera;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    /** the device's pose; the camera sits at the device's origin here */
    public Pose getAndroidSensorPose() {
        return mCamera.getPose();
    }

    public PointCloud acquirePointCloud() {
        return new PointCloud(mIds.clone(), mPoints.clone());
    }

    /** YUV_420_888, every pixel mid grey; none before the view has a size */
    public Image acquireCameraImage() throws NotYetAvailableException {
        if (mWidth == 0 || mHeight == 0) {
            throw new NotYetAvailableException();
        }
        // ARCore limits how many camera images may be open at once and throws when that is
        // exceeded; this stub hands out any number.
        return new GreyImage(mWidth, mHeight, mTimestamp);
    }

    /** the planes the tap's ray meets while tracking, nearest first */
    public List<HitResult> hitTest(MotionEvent event) {
        List<HitResult> hits = new ArrayList<>();
        if (mCamera.getTrackingState() != TrackingState.TRACKING || mWidth == 0 || mHeight == 0) {
            return hits;
        }
        float[] proj = new float[16];
        float[] view = new float[16];
        float[] viewProj = new float[16];
        float[] inverse = new float[16];
        mCamera.getProjectionMatrix(proj, 0, 0.1f, 100f);
        mCamera.getViewMatrix(view, 0);
        Matrix.multiplyMM(viewProj, 0, proj, 0, view, 0);
        Matrix.invertM(inverse, 0, viewProj, 0);
        float ndcX = 2f * event.getX() / mWidth - 1;
        float ndcY = 1 - 2f * event.getY() / mHeight;
        float[] near = new float[4];
        float[] far = new float[4];
        Matrix.multiplyMV(near, 0, inverse, 0, new float[]{ndcX, ndcY, -1, 1}, 0);
        Matrix.multiplyMV(far, 0, inverse, 0, new float[]{ndcX, ndcY, 1, 1}, 0);
        float[] origin = {near[0] / near[3], near[1] / near[3], near[2] / near[3]};
        float[] dir = {far[0] / far[3] - origin[0], far[1] / far[3] - origin[1], far[2] / far[3] - origin[2]};
        for (Plane plane : mPlanes) {
            HitResult hit = plane.hit(origin, dir);
            if (hit != null) {
                hits.add(hit);
            }
        }
        hits.sort((a, b) -> Float.compare(a.mDistance, b.mDistance));
        return hits;
    }

    private static final class GreyImage extends Image {
        private final int mW;
        private final int mH;
        private final long mTime;

        GreyImage(int width, int height, long timestamp) {
            mW = width;
            mH = height;
            mTime = timestamp;
        }

        @Override public int getFormat() { return ImageFormat.YUV_420_888; }
        @Override public int getWidth() { return mW; }
        @Override public int getHeight() { return mH; }
        @Override public long getTimestamp() { return mTime; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        /**
         * Closing does nothing here, so the image stays readable, where a closed Android Image
         * throws IllegalStateException.
         */
        @Override public void close() { }

        @Override
        public Image.Plane[] getPlanes() {
            int cw = (mW + 1) / 2;
            return new Image.Plane[]{new GreyPlane(mW, mW * mH), new GreyPlane(cw, cw * ((mH + 1) / 2)),
                    new GreyPlane(cw, cw * ((mH + 1) / 2))};
        }
    }

    /** a fresh buffer on each call, as the camera's planes give */
    private static final class GreyPlane extends Image.Plane {
        private final int mRowStride;
        private final int mSize;

        GreyPlane(int rowStride, int size) {
            mRowStride = rowStride;
            mSize = size;
        }

        @Override public int getRowStride() { return mRowStride; }
        @Override public int getPixelStride() { return 1; }

        @Override
        public ByteBuffer getBuffer() {
            byte[] grey = new byte[mSize];
            Arrays.fill(grey, (byte) 128);
            return ByteBuffer.wrap(grey);
        }
    }
}
