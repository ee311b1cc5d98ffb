package com.lemon.faceu.common.core;

/**
 * Arguments handed to {@link CoreModule#onCoreInit}; AppContainer passes null.
 */
public class CoreInitArgs {
}
