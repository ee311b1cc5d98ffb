package com.lemon.faceu.common.deform;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.storage.PreferenceStore;

/**
 * The face-shape levels saved for a deform item, one per deform parameter id (90001..90014), kept
 * in the app's PreferenceStore in percent; a level not saved is 0, the face unchanged.
 */
public class DeformConfigLoader {
    private static final String KEY_PREFIX = "deform_level_";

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

    public static DeformConfig load(int resId) {
        PreferenceStore store = AppContainer.getInstance().getKeyValueStore();
        DeformConfig config = new DeformConfig();
        config.faceScale = scale(store, resId, 90001);
        config.cutFaceScale = scale(store, resId, 90002);
        config.smallFaceScale = scale(store, resId, 90003);
        config.eyeScale = scale(store, resId, 90004);
        config.noseScale = scale(store, resId, 90005);
        config.chinScale = scale(store, resId, 90006);
        config.foreheadScale = scale(store, resId, 90007);
        config.movNoseScale = scale(store, resId, 90008);
        config.zoomMouthScale = scale(store, resId, 90009);
        config.mouthCornerScale = scale(store, resId, 90010);
        config.cornerEyeScale = scale(store, resId, 90011);
        config.cheekboneScale = scale(store, resId, 90012);
        config.jawboneScale = scale(store, resId, 90013);
        config.movMouthScale = scale(store, resId, 90014);
        return config;
    }

    private static float scale(PreferenceStore store, int resId, int paramId) {
        return store.getInt(KEY_PREFIX + resId + "_" + paramId, 0) / 100f;
    }
}
