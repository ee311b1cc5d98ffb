/*
 * Turns a vertical drag over an image into a picked color and passes it to a listener.
 */
package com.draletro.beauty.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lemon.faceu.common.cache.ScreenUtils;
import com.lemon.faceu.sdk.utils.CommonUtil;

public class ColorPicker extends ImageView {

    /**
     * Palette ordered from the bottom of the strip to the top; colorAt reverses the index.
     */
    final int[] colors;
    int currentColor;
    int mHeight;

    public ColorPicker(Context context) {
        super(context);
        // Fixed strip height of 129dp used for the color mapping in place of the measured height.
        mHeight = CommonUtil.dip2px(context, 129);
        colors = new int[]{0xFFF60808, 0xFFFB5487, 0xFFC73FFF, 0xFF836DF3,
                0xFF188CFC, 0xFF01A8FF, 0xFF2DFBAD, 0xFFBBFF57,
                0xFFFFEA00, 0xFFFF8E2A, 0xFFFD4811};
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeight = CommonUtil.dip2px(context, 129);

        colors = new int[]{0xFFF60808, 0xFFFB5487, 0xFFC73FFF, 0xFF836DF3,
                0xFF188CFC, 0xFF01A8FF, 0xFF1CDCAD, 0xFFBBFF57,
                0xFFFFEA00, 0xFFFF8E2A, 0xFFFD4811};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only moves pick a color, and the listener must be set first; returning true keeps the
        // rest of the gesture coming here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                currentColor = colorAt(event.getY());
                colorListener.onColorPicked(currentColor);
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * The top 5dp give black and the bottom 5dp give white. In between, the height is cut into
     * equal segments using integer division, and they are counted from the bottom. With mHeight
     * 387 px and 11 colors each segment is 35 px, so y = 100 is segment 2 and maps to colors[8].
     */
    public int colorAt(float y) {
        float segment = mHeight / colors.length;
        int index;

        if (y <= ScreenUtils.dpToPx(5)) {
            return 0xFF000000;
        } else if (y >= mHeight - ScreenUtils.dpToPx(5)) {
            return 0xFFFFFFFF;
        } else {
            index = (int) (y / segment);
            if (index < 0)
                index = 0;
            if (index >= colors.length)
                index = colors.length - 1;
            index = colors.length - 1 - index;
        }

        return colors[index];
    }

    private OnColorPickListener colorListener;

    public interface OnColorPickListener {
        void onColorPicked(int color);
    }

    public void setColorPickerCallBack(OnColorPickListener listener) {
        colorListener = listener;
    }
}
