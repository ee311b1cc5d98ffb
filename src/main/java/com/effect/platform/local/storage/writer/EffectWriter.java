package com.effect.platform.local.storage.writer;

import android.content.ContentValues;

import com.lemon.faceu.common.storage.EffectParams;
import com.lemon.faceu.common.storage.EffectStorage;

/**
 * Writes an effect's parsed params into the effect storage, replacing what it held for that id.
 */
public class EffectWriter {

    public static void write(EffectParams params, EffectStorage storage) {
        // Each key names the storage column its value goes to.
        ContentValues values = new ContentValues();
        values.put("cyclicCount", params.getCyclicCount());
        values.put("volumeControl", params.getVolumeControl());
        values.put("mix", params.getMix());
        values.put("touchable", params.getTouchable());
        values.put("voicemorph", params.getVoicemorph());
        values.put("filterable", params.getFilterable());
        values.put("camera", params.getCamera());
        values.put("faceModeIcon", params.getFaceModeIcon());
        values.put("game", params.getGame());
        values.put("panelTips", params.getPanelTips());
        storage.saveParams(params.getId(), values);
    }
}
