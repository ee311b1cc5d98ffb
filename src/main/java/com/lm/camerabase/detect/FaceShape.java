package com.lm.camerabase.detect;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * One detected face: the detector's 106 key points and, when the detector gives face extras, the
 * finer brow (13 each), eye (22 each) and lip (64) points. Coordinates are view pixels.
 */
public class FaceShape {
    public static final int POINT_COUNT = 106;

    private final PointF[] points = newPoints(POINT_COUNT);

    public final PointF[] eyebrowLeftPoints = newPoints(13);
    public final PointF[] eyebrowRightPoints = newPoints(13);
    public final PointF[] eyeLeftPoints = newPoints(22);
    public final PointF[] eyeRightPoints = newPoints(22);
    public final PointF[] lipPoints = newPoints(64);

    /**
     * Bounds of the key points, refreshed by onPointsChanged.
     */
    public final Rect rect = new Rect();

    private static PointF[] newPoints(int count) {
        PointF[] array = new PointF[count];
        for (int i = 0; i < count; ++i) {
            array[i] = new PointF();
        }
        return array;
    }

    /**
     * The key points themselves: writers set their coordinates or replace elements, then call
     * onPointsChanged.
     */
    public PointF[] getPoints() {
        return points;
    }

    /**
     * Recomputes what follows from the key points: the face bounds, rounded outward.
     */
    public void onPointsChanged() {
        float left = Float.MAX_VALUE;
        float top = Float.MAX_VALUE;
        float right = -Float.MAX_VALUE;
        float bottom = -Float.MAX_VALUE;
        for (PointF point : points) {
            left = Math.min(left, point.x);
            top = Math.min(top, point.y);
            right = Math.max(right, point.x);
            bottom = Math.max(bottom, point.y);
        }
        rect.set((int) Math.floor(left), (int) Math.floor(top),
                (int) Math.ceil(right), (int) Math.ceil(bottom));
    }
}
