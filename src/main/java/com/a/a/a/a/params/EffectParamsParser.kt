/*
 * Reads the params JSON from an effect directory into an EffectParams record for the given id,
 * then hands it to EffectWriter to store. writeParams is the public entry point. parseParams falls
 * back to defaults (zeros, empty tips, filterable -1) when the path is not an existing directory
 * or holds neither params.txt nor params. A malformed params file surfaces as a JSONException from
 * the JSONObject constructor.
 */
package com.a.a.a.a.params

import com.effect.platform.local.storage.writer.EffectWriter
import com.lemon.faceu.common.storage.EffectParams
import com.lemon.faceu.common.storage.EffectStorage
import com.lemon.faceu.sdk.utils.IoUtils
import com.lemon.faceu.sdk.utils.Logger
import java.io.File
import java.io.FileInputStream
import org.json.JSONException
import org.json.JSONObject

object EffectParamsParser {

    /**
     * JSONException propagates from parsing before EffectWriter is called, so nothing is written
     * for a malformed file.
     */
    @Throws(JSONException::class)
    fun writeParams(storage: EffectStorage, id: Long, path: String) {
        EffectWriter.write(parseParams(id, path), storage)
    }

    private fun parseParams(id: Long, path: String): EffectParams {
        val effectParams = EffectParams().apply { this.id = id }

        val effectFile = File(path)
        val exists = effectFile.exists()
        val isDir = effectFile.isDirectory
        var props: JSONObject? = null
        var cyclicCount = 0
        var volumeControl = 0
        var panelTips = ""
        var isMix = 0
        var touchable = 0
        var isGame = 0
        var filterable = -1
        var isVoicemorph = 0

        var camera = 0
        var faceModeIcon = 0

        if (exists && isDir) {
            // params.txt is preferred; the bare params name is tried only when params.txt is
            // missing.
            var paramsFile = File(path, "params.txt")
            if (!paramsFile.exists()) {
                paramsFile = File(path, "params")
            }

            if (paramsFile.exists()) {
                props = JSONObject(IoUtils.readString(FileInputStream(paramsFile)))
                cyclicCount = props!!.optInt("cyclicCount")
                volumeControl = props!!.optInt("volumeControl")
                panelTips = props!!.optString("panelTips")
                isMix = props!!.optInt("isMix")
                touchable = props!!.optInt("touchable")
                isGame = props!!.optInt("isGame")
                // Unlike the other ints, which default to 0, filterable defaults to -1. So -1 is
                // stored both for a missing key and for a missing file or directory.
                filterable = props!!.optInt("filterable", -1)
                // The JSON boolean is stored as an int, so true becomes 1 and false or an absent
                // key becomes 0.
                isVoicemorph = if (props!!.optBoolean("isVoicemorph")) 1 else 0

                camera = props!!.optInt("camera")
                faceModeIcon = props!!.optInt("faceModeIcon")
            }
        }

        effectParams.apply {
            this.cyclicCount = cyclicCount
            this.volumeControl = volumeControl
            this.panelTips = panelTips
            mix = isMix
            this.touchable = touchable
            voicemorph = isVoicemorph
            this.filterable = filterable
            this.camera = camera
            this.faceModeIcon = faceModeIcon

            game = isGame
        }
        Logger.debug("EffectParamsParser", effectParams.toString())
        return effectParams
    }
}
