/*
 * Projects a 3D world point to pixel coordinates using an ARCore Camera. worldToScreen builds the
 * projection and view matrices, then a translation matrix that places the point.
 * calculateModelViewProjectionMatrix multiplies these, and world2Screen transforms the local
 * origin and maps the result from normalized device coordinates to pixels. No state is kept
 * between calls.
 */
package cn.seltalor;

import android.opengl.Matrix;

import com.google.ar.core.Camera;
import com.google.ar.core.Pose;

/**
 * 空间坐标转换类
 */
public class WorldToScreenTranslator {
    /**
     * 计算从世界坐标系转换至屏幕坐标系的中间矩阵
     * @param localToWorldMatrix 物体到世界的转换矩阵,物体相对世界坐标系的姿态
     * @param viewMatrix 世界到相机的视图矩阵,相机相对世界坐标系的姿态取逆
     * @param projMatrix 相机的投影矩阵
     * @return 返回世界转换至屏幕的矩阵
     */
    private float[] calculateModelViewProjectionMatrix(float[] localToWorldMatrix,
                                                       float[] viewMatrix, float[] projMatrix) {
        // The factor is 1, so the scale matrix stays the identity and the model matrix equals
        // localToWorldMatrix.
        float[] scaleMatrix = new float[16];
        float[] modelMatrix = new float[16];
        float[] modelViewMatrix = new float[16];
        float[] modelViewProjectionMatrix = new float[16];
        Matrix.setIdentityM(scaleMatrix, 0);
        float scaleFactor = 1.0F;
        scaleMatrix[0] = scaleFactor;
        scaleMatrix[5] = scaleFactor;
        scaleMatrix[10] = scaleFactor;
        Matrix.multiplyMM(modelMatrix, 0, localToWorldMatrix, 0, scaleMatrix, 0);
        // The order proj*view*model applies the model first, then the view, then the projection to
        // a point.
        Matrix.multiplyMM(modelViewMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(modelViewProjectionMatrix, 0, projMatrix, 0, modelViewMatrix, 0);
        return modelViewProjectionMatrix;
    }

    /**
     * 世界坐标归一化坐标系转屏幕坐标系
     * @param screenWidth 屏幕宽
     * @param screenHeight 屏幕高
     * @param modelViewProjectionMatrix 中间转换矩阵
     * @return 返回屏幕坐标
     */
    private double[] world2Screen(int screenWidth, int screenHeight, float[] modelViewProjectionMatrix)
    {
        // The point is the origin of its own frame, so the model matrix's translation alone places
        // it in the world.
        float[] origin = {0f, 0f, 0f, 1f};
        float[] ndcCoord = new float[4];
        Matrix.multiplyMV(ndcCoord, 0, modelViewProjectionMatrix, 0, origin, 0);
        // Dividing by w applies the perspective and yields NDC coordinates in -1..1 for points
        // inside the view.
        float[] ndc = {ndcCoord[0] / ndcCoord[3], ndcCoord[1] / ndcCoord[3]};
        double[] pos_2d={0.0,0.0};
        pos_2d[0] = screenWidth * ((ndc[0] + 1.0) / 2.0);
        // Y is flipped because screen y grows downward: NDC (0.5, 0.5) on a 1080x1920 screen gives
        // (810, 480).
        pos_2d[1] = screenHeight * ((1.0 - ndc[1]) / 2.0);
        return pos_2d;
    }

    /**
     * 世界坐标系转屏幕坐标系 主方法
     * @param screenWidth 屏幕宽
     * @param screenHeight 屏幕高
     * @param camera 获取相机参数
     * @param vec3f 物体位置
     * @return 返回屏幕坐标
     */
    public double[] worldToScreen(int screenWidth, int screenHeight, Camera camera, float[] vec3f){
        float[] projMatrix = new float[16];
        // Near and far clip planes are 0.1 and 100 (meters in ARCore).
        camera.getProjectionMatrix(projMatrix,0,0.1f,100);
        float[] viewMatrix = new float[16];
        camera.getViewMatrix(viewMatrix, 0);
        float[] localToWorldMatrix = new float[16];
        // Uses only the first three entries of vec3f as x, y, z in world space.
        Pose objectPose = Pose.makeTranslation(vec3f[0],vec3f[1],vec3f[2]);
        objectPose.toMatrix(localToWorldMatrix,0);
        float[] modelViewProjectionMatrix = calculateModelViewProjectionMatrix(localToWorldMatrix, viewMatrix, projMatrix);
        return world2Screen(screenWidth, screenHeight, modelViewProjectionMatrix);
    }
}
