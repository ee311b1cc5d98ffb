/*
 * Event carrying a bitmap plus two integer codes; unlike most events here, it never assigns an id.
 */
package com.lemon.faceu.common.event;

import android.graphics.Bitmap;

import com.lemon.faceu.sdk.event.BaseEvent;

public class BitmapEvent  extends BaseEvent{

    public Bitmap bitmap;
    public int type;
    public int mode;
}
