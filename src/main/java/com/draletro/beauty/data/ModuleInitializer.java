/*
 * Holds a static list of AppModule instances, filled at class load with the ScoreGuideManager
 * singleton, and init() calls init on each in list order.
 */
package com.draletro.beauty.data;

import com.lemon.faceu.common.core.AppModule;

import java.util.ArrayList;
import java.util.List;

public class ModuleInitializer {
    private static List<AppModule> modules = new ArrayList<>();

    static {
        modules.add(com.draletro.beauty.scoreguide.ScoreGuideManager.getInstance());
    }

    public static void init() {
        for (AppModule forModule : modules) {
            forModule.init();
        }
    }
}
