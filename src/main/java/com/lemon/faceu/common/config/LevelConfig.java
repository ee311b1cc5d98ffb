package com.lemon.faceu.common.config;

import com.lemon.faceu.common.facemodel.FaceModelManager;

/**
 * The face-shape level of one deform parameter (90001..90014) of a face model, in percent: the
 * level its FaceModelManager config holds, as DeformConfigLoader reads them.
 */
public class LevelConfig {

    public static int getLevelValue(int filterId, int paramId) {
        // Reads the model's config on each call; nothing is cached here.
        return FaceModelManager.get(filterId).getLevel(paramId);
    }
}
