package com.draletro.beauty.decorate;

import android.graphics.Bitmap;

/**
 * Holds the decoration the editor drew over the photo (doodle and stickers, same size as the
 * photo view), which a save draws on top of the picture; null when nothing was drawn.
 */
public class DecorateUtils {
    private static Bitmap decorateBitmap;

    public static synchronized Bitmap getDecorateBitmap() {
        return decorateBitmap;
    }

    public static synchronized void setDecorateBitmap(Bitmap bitmap) {
        decorateBitmap = bitmap;
    }
}
