package com.draletro.beauty.view;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.lemon.faceu.common.cache.ScreenUtils;
import com.lemon.faceu.common.core.AppContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The decorate page's drawing views, from a plain Context: the doodle, the emoji sticker and the
 * colour strip, driven by touches as a finger gives them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingViewsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One down time per test, so every event built here belongs to the same gesture stream.
     */
    private long downTime;

    @Before
    public void setUp() {
        AppContainer.initialize(app);
        downTime = SystemClock.uptimeMillis();
    }

    private MotionEvent touch(int action, long at, float x, float y) {
        // at is the time in milliseconds after the down time; the meta state is 0.
        return MotionEvent.obtain(downTime, downTime + at, action, x, y, 0);
    }

    /** Two fingers: the first at (x0, y0), the second at (x1, y1). */
    private MotionEvent twoFingers(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
        }
        at[0].x = x0;
        at[0].y = y0;
        at[1].x = x1;
        at[1].y = y1;
        // The second pointer has id 1. The event time is fixed at 50 ms after the down time, with
        // precision 1 and no flags.
        return MotionEvent.obtain(downTime, downTime + 50, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Renders into a fresh ARGB bitmap, so a spot nothing was drawn on reads 0.
     */
    private static int pixel(CanvasView view, int x, int y) {
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown.getPixel(x, y);
    }

    @Test
    public void aDoodleStrokeIsDrawnAndUndoTakesItAway() {
        CanvasView doodle = new CanvasView(app);
        FrameLayout parent = new FrameLayout(app);
        parent.addView(doodle);
        // Laid out to 200 x 200 so that pixel() has a non-empty bitmap to draw into.
        doodle.layout(0, 0, 200, 200);
        final List<String> told = new ArrayList<>();
        // Reports the draw start, each finished stroke's colour, and each undo.
        doodle.setListeners(() -> told.add("start"), color -> told.add("finished " + Integer.toHexString(color)),
                color -> told.add("undo " + color));

        // touch is off until the editor turns it on
        assertTrue(!doodle.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 20, 100)));
        doodle.setTouchAble(true);
        doodle.setPaintColor(Color.RED);
        // A 320 ms stroke from x 20 to x 140 along y 100. It lasts past 200 ms, so the start is
        // reported.
        doodle.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 20, 100));
        doodle.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 60, 100));
        doodle.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 250, 100, 100));
        doodle.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, 140, 100));
        doodle.onTouchEvent(touch(MotionEvent.ACTION_UP, 320, 140, 100));
        assertEquals(Color.RED, pixel(doodle, 60, 100));
        assertEquals(Color.RED, doodle.getLastColor());

        // a tap leaves a dot
        doodle.setPaintColor(Color.BLUE);
        doodle.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 400, 50, 30));
        doodle.onTouchEvent(touch(MotionEvent.ACTION_UP, 450, 50, 30));
        assertEquals(Color.BLUE, pixel(doodle, 50, 30));

        // Undo removes the newest first: the blue dot goes and the red stroke stays. The undo
        // listener gets the colour left last as an int, so Color.RED (0xFFFF0000) shows as -65536,
        // and 0 once nothing is left. Finished colours print as hex.
        doodle.undo();
        assertEquals(0, pixel(doodle, 50, 30));
        assertEquals(Color.RED, pixel(doodle, 60, 100));
        doodle.undo();
        assertEquals(0, pixel(doodle, 60, 100));
        // the draw start is told once, after 200 ms of drawing
        assertEquals("[start, finished ffff0000, finished ff0000ff, undo -65536, undo 0]", told.toString());
    }

    @Test
    public void aStickerIsDraggedThenPinchedToTwiceItsSize() {
        EmojiStickerView sticker = new EmojiStickerView(app, 0, ScreenUtils.getScreenHeight());
        FrameLayout parent = new FrameLayout(app);
        parent.addView(sticker);
        sticker.setBitmap(Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888));
        // Placing the sticker fits the 300 x 150 bitmap to STICKER_SIZE wide and keeps its 2:1
        // shape, so the height checked next is half.
        sticker.setFirstLocation((Bitmap) null);
        // fitted to 140 dp wide, centred across the screen on the base line
        assertEquals(EmojiStickerView.STICKER_SIZE / 2, sticker.getBitmapHeight());
        float x = sticker.getCentrePointX();
        float y = sticker.getCentrePointY();
        assertEquals(ScreenUtils.getScreenWidth() / 2f, x, 0.5f);

        // a tap beside it is not taken
        assertTrue(!sticker.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, x, y + 200)));

        sticker.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, x, y));
        sticker.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, x - 30, y + 40));
        sticker.onTouchEvent(touch(MotionEvent.ACTION_UP, 100, x - 30, y + 40));
        assertEquals(x - 30, sticker.getCentrePointX(), 0.5f);
        assertEquals(y + 40, sticker.getCentrePointY(), 0.5f);

        // The new centre after the drag.
        x -= 30;
        y += 40;
        // The fingers start 20 px apart on one line. Moving the second to x + 30 makes the gap 40,
        // so the scale is 40 / 20 = 2. The fingers stay level, so the rotation is 0.
        sticker.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, x - 10, y));
        // The pointer index shift marks pointer 1 as the one going down or up.
        sticker.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                x - 10, y, x + 10, y));
        sticker.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, x - 10, y, x + 30, y));
        sticker.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                x - 10, y, x + 30, y));
        assertEquals(2f, sticker.getScale(), 0.01f);
        assertEquals(0f, sticker.getRotation(), 0.01f);
    }

    @Test
    public void theColourStripGivesBlackAtTheTopWhiteAtTheBottomAndThePaletteBetween() {
        ColorPicker strip = new ColorPicker(app);
        final List<Integer> picked = new ArrayList<>();
        strip.setColorPickerCallBack(picked::add);
        // The strip is 129 dp high. It is touched 2 dp from the top, at the middle, and 2 dp from
        // the bottom.
        int height = ScreenUtils.dpToPx(129);
        for (float y : new float[]{ScreenUtils.dpToPx(2), height / 2f, height - ScreenUtils.dpToPx(2)}) {
            strip.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 5, y));
        }
        // 11 colours, the last at the top: the middle of the strip is the sixth
        assertEquals(Color.BLACK, (int) picked.get(0));
        assertEquals(0xFF01A8FF, (int) picked.get(1));
        assertEquals(Color.WHITE, (int) picked.get(2));
        // only moves pick a colour
        strip.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 5, height / 2f));
        assertEquals(3, picked.size());
    }
}
