/*
 * A Sceneform node that shows the current ARCore point cloud as small cyan spheres, one child node
 * per point. The sphere renderable is built asynchronously in the constructor. Until it arrives,
 * and on any update where the node has no scene or the view has no AR frame, onUpdate does
 * nothing. Each drawn update detaches every dot from the previous update before creating fresh
 * ones.
 */
package cn.seltalor;

import android.content.Context;

import com.google.ar.core.Frame;
import com.google.ar.core.PointCloud;
import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Color;
import com.google.ar.sceneform.rendering.MaterialFactory;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.google.ar.sceneform.rendering.ShapeFactory;

import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * 点云显示：每帧取当前帧的特征点，每个点一个小球
 */
public class PointCloudNode extends Node {
    private ModelRenderable mDotRenderable;
    private final ArrayList<Node> mDots = new ArrayList<>();

    public PointCloudNode(Context context) {
        MaterialFactory.makeOpaqueWithColor(context, new Color(android.graphics.Color.CYAN))
                .thenAccept(material -> mDotRenderable = ShapeFactory.makeSphere(0.005f, Vector3.zero(), material));
    }

    @Override
    public void onUpdate(FrameTime frameTime) {
        Scene scene = getScene();
        Frame frame = scene == null ? null : scene.getView().getArFrame();
        if (frame == null || mDotRenderable == null) {
            return;
        }
        // The acquired point cloud must be released, which happens at the end of this method.
        PointCloud pointCloud = frame.acquirePointCloud();
        FloatBuffer points = pointCloud.getPoints();
        for (Node dot : mDots) {
            dot.setParent(null);
        }
        mDots.clear();
        // ARCore packs four floats per point: x, y, z and a confidence value. A buffer with limit
        // 12 therefore gives three dots, and the fourth float of each point is skipped.
        for (int i = 0; i < points.limit() / 4; i++) {
            Node dot = new Node();
            dot.setParent(this);
            dot.setWorldPosition(new Vector3(points.get(i * 4), points.get(i * 4 + 1), points.get(i * 4 + 2)));
            dot.setRenderable(mDotRenderable);
            mDots.add(dot);
        }
        pointCloud.release();
    }
}
