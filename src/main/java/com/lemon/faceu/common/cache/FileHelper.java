package com.lemon.faceu.common.cache;

import com.lemon.faceu.common.core.AppContainer;

import java.io.File;

/**
 * Media-store helpers for files the app writes.
 */
public class FileHelper {

    /** Media-scans the file; null (nothing was written) is ignored. */
    public static void scanFile(File file) {
        if (file != null) {
            // The context comes from AppContainer, so callers need none.
            FileUtils.notifyMediaScan(AppContainer.getInstance().getContext(), file.getAbsolutePath());
        }
    }
}
