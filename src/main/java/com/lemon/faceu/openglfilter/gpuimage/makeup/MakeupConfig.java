/*
 * Plain data holders for a makeup region: which points form its triangles, optional warp rules
 * that move points, and template points used to build per-vertex extra coordinates.
 */
package com.lemon.faceu.openglfilter.gpuimage.makeup;

import android.graphics.PointF;

public class MakeupConfig {

    /**
     * As applied by interpolatePoint, the target point moves anchorWeight of the way toward the
     * anchor point, then secondWeight of the way toward the second point.
     */
    public static class WarpRule {
        public int targetIndex;
        public int anchorIndex;
        public float anchorWeight;
        public int secondIndex;
        public float secondWeight;
    }

    public static class RegionConfig {
        public int[] indices;
        public WarpRule[] warpRules;
        public boolean enabled;
        public PointF[] basePoints;
        public PointF[] computedPoints;
    }

    public static class FileRegionConfig extends RegionConfig {
        public String resourceName;
    }

    public static class NamedRegionConfig extends RegionConfig {
        public String resourceName;
    }

    public static class RangeRegionConfig extends RegionConfig {
        public int rangeStart;
        public int rangeEnd;
    }

    public String name;
    public int maxFaces;
    public int flags;
    public RegionConfig regionConfig;
}
