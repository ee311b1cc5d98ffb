package com.draletro.beauty.basic.filter.beauty;

import android.content.Context;

import com.lemon.faceu.common.effect.EffectInfo;
import com.moru.cdfe.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The beauty panel's built-in face features (ids 90001 to 90011): local face-model records that
 * need no download, each its own face feature.
 */
public class ItemLoader {
    private static final long FIRST_FEATURE_ID = 90001L;
    /**
     * NAMES and DISPLAY_NAMES are parallel. Index i is feature FIRST_FEATURE_ID + i, so both
     * arrays must keep the same order and length.
     */
    private static final String[] NAMES = {"thinface", "peelface", "smallface", "bigeye", "thinnose",
            "jaw", "forehead", "longnose", "mouth", "smile", "canthus"};
    private static final int[] DISPLAY_NAMES = {R.string.str_face_model_thinface,
            R.string.str_face_model_peelface, R.string.str_face_model_smallface,
            R.string.str_face_model_bigeye, R.string.str_face_model_thinnose,
            R.string.str_face_model_jaw, R.string.str_face_model_forehead,
            R.string.str_face_model_longnose, R.string.str_face_model_mouth,
            R.string.str_face_model_smile, R.string.str_face_model_canthus};

    /**
     * Builds new records on every call; ids run from 90001 (thinface) to 90011 (canthus).
     */
    public static List<EffectInfo> loadItems(Context context) {
        List<EffectInfo> items = new ArrayList<>();
        for (int i = 0; i < NAMES.length; i++) {
            EffectInfo item = new EffectInfo();
            item.setId(FIRST_FEATURE_ID + i);
            item.setName(NAMES[i]);
            item.setDisplayName(context.getString(DISPLAY_NAMES[i]));
            item.local = true;
            item.isFaceModel = true;
            // A face-model record's face id is its own id.
            item.faceId = item.id;
            items.add(item);
        }
        return items;
    }
}
