/*
 * Contract for reading, applying and saving filter strengths by id and type, with a current id and
 * a target Filter that applied strengths go to. StrengthCacheImpl keeps these values in memory,
 * and StrengthCacheProxy forwards them to StrengthManager.
 */
package com.draletro.beauty.basic.filter.strength;

import com.lemon.faceu.openglfilter.gpuimage.base.Filter;

/**
 * 强度管理器，目前的 AdjustableFilter 复用了 OpenGLfilter 库中的实现
 */
public interface StrengthCache {
    public void setCurrentId(long currentId);

    public void setTarget(Filter target);

    public void applyStrength(int strength);

    public void applyAndSaveStrength(int strength);

    public int getDefaultStrength(String id, int type);

    public int get(String id, int type);

    public void saveStrength(String id, int strength);

    public boolean isFirst();

    public long getCurrentId();

    public Filter getTarget();
}
