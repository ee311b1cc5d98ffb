/*
 * Hands out increasing int keys for objects held in memory, saving the last key to config storage
 * so numbering resumes where a previous instance stopped.
 */
package com.lemon.faceu.common.cache;

import android.util.SparseArray;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.sdk.utils.Logger;

public class BigObjectCache {

	SparseArray<Object> objects;
	int lastUsedKey;
	
	public BigObjectCache() {
		// config entry 14 holds the last key handed out
		lastUsedKey = AppContainer.getInstance().getConfigStorage().getInt(14, 0);
		// Once the saved key reaches this cap, numbering restarts so the next key handed out is 1.
		if (lastUsedKey >= 268435455) {
			lastUsedKey = 0;
		}
		objects = new SparseArray<Object>();
		Logger.d("BigObjectCache", "lastUsedKey: " + lastUsedKey);
	}
	
	public int storeObject(Object obj) {
		lastUsedKey ++;
		objects.put(lastUsedKey, obj);
		AppContainer.getInstance().getConfigStorage().setInt(14, lastUsedKey);
		AppContainer.getInstance().getConfigStorage().flush();
		return lastUsedKey;
	}
}
