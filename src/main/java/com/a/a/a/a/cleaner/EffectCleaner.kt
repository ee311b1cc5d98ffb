/*
 * Deletes effect files that storage has marked as stale, then clears those records. Each cleanup
 * runs inside anko's doAsync wrapped around runAsyncTask, so the caller does not wait for the file
 * work.
 */
package com.a.a.a.a.cleaner

import com.lemon.app.util.runAsyncTask
import com.lemon.faceu.common.cache.FileUtils
import com.lemon.faceu.common.storage.AutoUpdateStorage
import com.lemon.faceu.common.storage.EffectStorage
import com.lemon.faceu.sdk.utils.Logger
import com.lemon.faceu.sdk.utils.PathUtils
import org.jetbrains.anko.doAsync

/**
 * Deletes every non-null dirty path without first checking that it exists. It clears the whole
 * dirty list only after the loop, so each listed path has had a delete attempt before it is
 * forgotten.
 */
fun clearAutoUpdateEffects(autoUpdateStorage: AutoUpdateStorage) {
    autoUpdateStorage.doAsync {
        runAsyncTask {
            val dirtyEffects = autoUpdateStorage.getDirtyEffects()
            for (path in dirtyEffects.filterNotNull()) {
                FileUtils.deleteFile(path)
                Logger.info("EffectCleaner", "clean auto update effect path is $path")
            }
            autoUpdateStorage.clearDirtyEffects()
        }
    }
}

/**
 * Deletes the files of each down-line effect whose path still exists, then clears the whole
 * down-line list.
 */
fun clearDownLineEffects(effectStorage: EffectStorage) {
    effectStorage.doAsync {
        runAsyncTask {
            // filterNotNull drops null entries from storage before their paths are read.
            effectStorage.getDownLineEffects().filterNotNull().forEach {
                if (PathUtils.isExists(it.getPath())) {
                    Logger.info("EffectCleaner", "clean down line effect id is ${it.id}" +
                            " path is ${it.getPath()}")
                    FileUtils.deleteFile(it.getPath())
                }
            }
            // Clears all entries, including ones whose files were already gone.
            effectStorage.clearDownLineEffects()
        }
    }
}
