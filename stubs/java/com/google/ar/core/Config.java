// Stand-in for ARCore's Config (ARCore needs the device): the settings a session runs with.
package com.google.ar.core;

/**
 * Holds the four modes as set, with no getters, and each enum offers only one of ARCore's values.
 */
public class Config {
    public enum FocusMode { AUTO }
    public enum UpdateMode { LATEST_CAMERA_IMAGE }
    public enum LightEstimationMode { ENVIRONMENTAL_HDR }
    public enum PlaneFindingMode { HORIZONTAL_AND_VERTICAL }

    private FocusMode mFocusMode;
    private UpdateMode mUpdateMode;
    private LightEstimationMode mLightEstimationMode;
    private PlaneFindingMode mPlaneFindingMode;

    public Config setFocusMode(FocusMode focusMode) {
        mFocusMode = focusMode;
        return this;
    }

    public Config setUpdateMode(UpdateMode updateMode) {
        mUpdateMode = updateMode;
        return this;
    }

    public Config setLightEstimationMode(LightEstimationMode lightEstimationMode) {
        mLightEstimationMode = lightEstimationMode;
        return this;
    }

    public Config setPlaneFindingMode(PlaneFindingMode planeFindingMode) {
        mPlaneFindingMode = planeFindingMode;
        return this;
    }
}
