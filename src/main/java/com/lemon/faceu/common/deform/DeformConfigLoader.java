package com.lemon.faceu.common.deform;

import com.lemon.faceu.common.facemodel.FaceModelManager;

/**
 * The face-shape levels of a deform item (a face model), one per deform parameter id
 * (90001..90014): the levels its FaceModelManager config holds, in percent.
 */
public class DeformConfigLoader {

    /**
     * One deform item's parameters as scales (level / 100).
     */
    public static class DeformConfig {
        public float faceScale;
        public float cutFaceScale;
        public float smallFaceScale;
        public float eyeScale;
        public float noseScale;
        public float chinScale;
        public float foreheadScale;
        public float movNoseScale;
        public float zoomMouthScale;
        public float mouthCornerScale;
        public float cornerEyeScale;
        public float cheekboneScale;
        public float jawboneScale;
        public float movMouthScale;
    }

    /**
     * Reads the model's config once. A parameter with no saved level gets FaceModelManager's
     * default: 50 for 90001 and the two-way ids, 0 for the rest.
     */
    public static DeformConfig load(int resId) {
        FaceModelManager.FaceModelConfig store = FaceModelManager.get(resId);
        DeformConfig config = new DeformConfig();
        config.faceScale = scale(store, 90001);
        config.cutFaceScale = scale(store, 90002);
        config.smallFaceScale = scale(store, 90003);
        config.eyeScale = scale(store, 90004);
        config.noseScale = scale(store, 90005);
        config.chinScale = scale(store, 90006);
        config.foreheadScale = scale(store, 90007);
        config.movNoseScale = scale(store, 90008);
        config.zoomMouthScale = scale(store, 90009);
        config.mouthCornerScale = scale(store, 90010);
        config.cornerEyeScale = scale(store, 90011);
        config.cheekboneScale = scale(store, 90012);
        config.jawboneScale = scale(store, 90013);
        config.movMouthScale = scale(store, 90014);
        return config;
    }

    private static float scale(FaceModelManager.FaceModelConfig store, int paramId) {
        // Level 50 gives 0.5f and level 0 gives 0f. Nothing clamps the level, so a saved 150 gives
        // 1.5f.
        return store.getLevel(paramId) / 100f;
    }
}
