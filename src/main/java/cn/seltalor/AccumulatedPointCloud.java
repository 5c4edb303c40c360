/*
 * Keeps one position per point id across frames. Re-putting an existing id replaces its value but
 * keeps the position it was first inserted at in the LinkedHashMap, so getPoints lists points in
 * first-seen order and returns a new list on each call.
 */
package cn.seltalor;

import com.google.ar.sceneform.math.Vector3;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 累积点云：按点云编号去重保存各帧的特征点，同一编号的点以最新一帧为准（颜色不保存）
 */
public class AccumulatedPointCloud {
    private final LinkedHashMap<Integer, Vector3> mPoints = new LinkedHashMap<>();

    public void clearNumberOfFeatures() {
        mPoints.clear();
    }

    public int getNumberOfFeatures() {
        return mPoints.size();
    }

    public void appendPointCloud(int id, float x, float y, float z, float r, float g, float b) {
        mPoints.put(id, new Vector3(x, y, z));
    }

    public ArrayList<Vector3> getPoints() {
        return new ArrayList<>(mPoints.values());
    }
}
