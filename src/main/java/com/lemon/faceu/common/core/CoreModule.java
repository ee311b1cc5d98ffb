package com.lemon.faceu.common.core;

/**
 * Components registered with AppContainer under unique names.
 */
public interface CoreModule {

	/**
	 * args may be null, since AppContainer passes null.
	 */
	void onCoreInit(CoreInitArgs arg);

	void onCorePause();
}
