package com.lemon.faceu.openglfilter.base;

import android.content.Context;

import com.lemon.faceu.common.resource.ResourceFetcher;

/**
 * Gives the filter library, at launch, the context and the fetcher its resources are read with.
 */
public class FilterResources {

    private static Context context;
    private static ResourceFetcher fetcher;

    public static void init(Context ctx, ResourceFetcher resourceFetcher) {
        // The application context is kept, not ctx itself, so a static field holds no activity.
        context = ctx.getApplicationContext();
        fetcher = resourceFetcher;
    }
}
