package com.lemon.faceu.common.facemodel;

import com.lemon.faceu.common.core.AppContainer;

import java.util.HashMap;
import java.util.Map;

/**
 * The levels of the face features (90001 to 90011) under each face model, kept in the app's
 * PreferenceStore. A feature without a saved level is at its default: 50 for the two-way
 * features, whose middle leaves the face as it is, and for 90001, the model's own strength; 0
 * for the others.
 */
public class FaceModelManager {
    private static final String KEY_PREFIX = "face_model_config_";
    private static final int FEATURE_MODEL = 90001;
    private static final int MIDDLE = 50;

    /**
     * The levels saved for the model, defaults for the rest.
     */
    public static FaceModelConfig get(long modelId) {
        FaceModelConfig config = new FaceModelConfig(modelId);
        // The value is stored as "feature:level" pairs joined by commas, for example
        // "90004:70,90006:40". An empty value splits into one empty entry, which has no colon and
        // is skipped.
        String value = AppContainer.getInstance().getKeyValueStore().getString(KEY_PREFIX + modelId, "");
        for (String entry : value.split(",")) {
            int colon = entry.indexOf(':');
            // colon > 0 skips entries with no key. A non-number on either side throws
            // NumberFormatException.
            if (colon > 0) {
                config.levels.put(Integer.parseInt(entry.substring(0, colon)),
                        Integer.parseInt(entry.substring(colon + 1)));
            }
        }
        return config;
    }

    /**
     * Saves the config's levels under the model; a reset config clears what was saved.
     */
    public static void save(long modelId, FaceModelConfig config) {
        StringBuilder value = new StringBuilder();
        // Iterates in HashMap order, so the pair order of the saved string is not fixed; get does
        // not depend on it.
        for (Map.Entry<Integer, Integer> entry : config.levels.entrySet()) {
            if (value.length() > 0) {
                value.append(',');
            }
            value.append(entry.getKey()).append(':').append(entry.getValue());
        }
        // A reset config saves an empty string, which get reads back as all defaults.
        AppContainer.getInstance().getKeyValueStore().setString(KEY_PREFIX + modelId, value.toString());
    }

    /**
     * The default level of the feature under the model.
     */
    public static int getFaceValue(int model, int feature) {
        // For example, 90006 gives 50, 90001 gives 50 and 90004 gives 0. model is not used.
        return isTwoWay(feature) || feature == FEATURE_MODEL ? MIDDLE : 0;
    }

    /**
     * Two-way features go both ways from the middle of the bar: chin, forehead, nose length,
     * mouth and eye corners.
     */
    public static boolean isTwoWay(int feature) {
        switch (feature) {
            case 90006:
            case 90007:
            case 90008:
            case 90009:
            case 90011:
                return true;
            default:
                return false;
        }
    }

    /**
     * One model's feature levels.
     */
    public static class FaceModelConfig {
        private final long modelId;
        private final HashMap<Integer, Integer> levels = new HashMap<>();

        FaceModelConfig(long modelId) {
            this.modelId = modelId;
        }

        public int getLevel(int feature) {
            Integer level = levels.get(feature);
            // modelId is narrowed to int, but getFaceValue does not use it.
            return level != null ? level : getFaceValue((int) modelId, feature);
        }

        public void setLevel(int feature, int level) {
            // The level is stored as given, without a range check.
            levels.put(feature, level);
        }

        /**
         * Every feature back to its default.
         */
        public void reset() {
            levels.clear();
        }
    }
}
