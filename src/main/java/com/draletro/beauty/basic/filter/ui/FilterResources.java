package com.draletro.beauty.basic.filter.ui;

import android.content.Context;

import com.draletro.beauty.basic.filter.beauty.ItemLoader;
import com.lemon.faceu.common.effect.EffectInfo;
import com.moru.cdfe.R;

/**
 * The beauty list's built-in items: the face features (90001-90011) of group 1 and the makeup
 * rows (201-204) of group 2, their icons, and which rows a looks overrides.
 */
public class FilterResources {

    /**
     * The built-in face feature with this id, or null when the id is no built-in item.
     */
    public static EffectInfo loadLocalEffect(Context context, long id) {
        // Builds all eleven features on every lookup, so each call returns a fresh record.
        for (EffectInfo info : ItemLoader.loadItems(context)) {
            if (info.getId() == id) {
                return info;
            }
        }
        return null;
    }

    /**
     * The makeup rows of group 2, which an applied looks replaces.
     */
    public static boolean isRestrictedFilter(Long id) {
        // Null is never restricted; both ends count, so 201 and 204 are restricted.
        return id != null && id >= 201L && id <= 204L;
    }

    /**
     * The icon of a built-in item; dark is the full-screen preview, which takes the white icons.
     */
    public static int getIconRes(Long id, boolean dark) {
        if (id != null && id >= 90001L && id <= 90011L) {
            return dark ? R.drawable.ic_beauty_face_w : R.drawable.ic_beauty_face_n;
        }
        if (isRestrictedFilter(id)) {
            return dark ? R.drawable.ic_beauty_makeup_w : R.drawable.ic_beauty_makeup_n;
        }
        // Anything that is neither a face feature nor a makeup row, null included, gets the
        // generic filter icon.
        return dark ? R.drawable.ic_beauty_filter_w : R.drawable.ic_beauty_filter_n;
    }
}
