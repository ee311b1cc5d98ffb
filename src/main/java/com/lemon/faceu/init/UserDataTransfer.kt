/*
 * Copies the last logged-in user's config rows from that user's database into the app-wide
 * key-value store once, then sets a done flag in shared preferences. transfer looks up the saved
 * account through PrivacyUtil, reads every row through DbHelper and UserConfigStorage, writes each
 * row under an Int key and flushes the store. The flag is set only after a flushed copy, or when
 * needsTransfer says no copy is needed. A missing account, missing login info or exception leaves
 * the flag unset, so the next call tries again.
 */
package com.lemon.faceu.init

import com.lemon.faceu.common.config.PathConfig
import com.lemon.faceu.common.core.AppContainer
import com.lemon.faceu.common.storage.DbHelper
import com.lemon.faceu.common.storage.PrivacyUtil
import com.lemon.faceu.common.storage.UserConfigStorage
import com.lemon.faceu.sdk.utils.Logger
import com.lemon.faceu.sdk.utils.StringUtils

/**
 * @description 用户数据迁移
 */
object UserDataTransfer {

    private const val TAG = "UserDataTransfer"

    /**
     * 检查用户数据是否需要迁移
     */
    private fun needsTransfer(): Boolean {
        // Migration runs only when it has not been marked done, the app is not in the foreground, and the
        // build's version code is above the threshold.
        return !AppContainer.getInstance().sharedPrefs
                .getBoolean("is_user_config_transfered", false)
                && !AppContainer.getInstance().isForeground
                && PathConfig.versionCode > 271581189
    }

    fun transfer() {
        // When no copy is needed, the flag is still set, so later calls skip needsTransfer's
        // checks by failing at the first one.
        if (!needsTransfer()) {
            Logger.w(TAG, "transfer->no need to transfer")
            markTransferred()
            return
        }

        val startTime = System.currentTimeMillis()

        val curLoginAcc = AppContainer.getInstance().sharedPrefs.getString("account", "")
        if (StringUtils.isEmpty(curLoginAcc)) {
            Logger.w(TAG, "transfer->lastLoginAccount not found!")
            return
        }

        val loginInfo = PrivacyUtil.queryAccount(curLoginAcc)
        if (loginInfo == null) {
            Logger.w(TAG, "transfer->loginInfo is null!")
            return
        }
        Logger.i(TAG, "transfer->load last login info success, uid = ${loginInfo.uid}")

        var isSuccess = false
        try {
            val dbHelper = DbHelper(AppContainer.getInstance().context, loginInfo.uid)
            val storage = UserConfigStorage(dbHelper)
            val data = storage.queryAllConfigData()
            if (data != null && !data.isEmpty()) {
                // Keys come back as strings and go through toInt; a non-numeric key throws, lands
                // in the catch, and leaves the migration unmarked.
                data.forEach { (key, value) -> AppContainer.getInstance().keyValueStore.setString(key.toInt(), value) }
            } else {
                Logger.i(TAG, "transfer->no data to transfer!")
            }

            // The flush runs even when there are no rows, so an empty user database still counts
            // as a success and gets marked.
            AppContainer.getInstance().keyValueStore.flush()
            isSuccess = true
        } catch (e: Exception) {
            Logger.e(TAG, "transfer->failed, ${e.message}")
        }

        // A failed copy returns before markTransferred, so rows already written stay in the store
        // and are written again on the next attempt.
        if (!isSuccess) {
            return
        }

        val spentTime = System.currentTimeMillis() - startTime
        Logger.i(TAG, "transfer->success, spent time :$spentTime")
        markTransferred()
    }

    private fun markTransferred() {
        val editor = AppContainer.getInstance().sharedPrefs.edit()
        editor.putBoolean("is_user_config_transfered", true)
        editor.apply()
    }

}
