package com.lm.camerabase.detect;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * One detected face: the detector's 106 key points and, when the detector gives face extras, the
 * finer brow (13 each), eye (22 each) and lip (64) points. Coordinates are view pixels.
 */
public class FaceShape {
    public static final int POINT_COUNT = 106;

    /**
     * Private and final, but getPoints hands out this live array, not a copy.
     */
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

    private int id;
    private float yaw;
    private float pitch;
    private float roll;
    private float eyeDistance;

    /**
     * Every element is filled, so writers can set coordinates in place without a null check.
     */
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
        // Starting from the extremes lets the first point set all four sides. -Float.MAX_VALUE is
        // used because Float.MIN_VALUE is the smallest positive float.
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
        // floor and ceil round outward: x from 10.2 to 20.7 gives 10 to 21, and -0.5 floors to -1
        // where a plain cast would give 0.
        rect.set((int) Math.floor(left), (int) Math.floor(top),
                (int) Math.ceil(right), (int) Math.ceil(bottom));
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAngles(float yaw, float pitch, float roll) {
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
    }

    public void setEyeDistance(float eyeDistance) {
        this.eyeDistance = eyeDistance;
    }

    /**
     * The detector's own face bounds, in place of those onPointsChanged works out.
     */
    public void setRect(int left, int top, int right, int bottom) {
        // The next onPointsChanged overwrites this, so call it after that.
        rect.set(left, top, right, bottom);
    }

    /**
     * A copy of the key points, which stays as it is when the shape is refilled.
     */
    public PointF[] getDetail() {
        // Each point is a new PointF, so refilling the shape leaves the copy as it was.
        PointF[] copy = new PointF[points.length];
        for (int i = 0; i < points.length; ++i) {
            copy[i] = new PointF(points[i].x, points[i].y);
        }
        return copy;
    }
}
