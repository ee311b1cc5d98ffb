/*
 * Implements StrengthCache by forwarding each call unchanged to the StrengthManager singleton,
 * holding no state of its own. Every proxy instance therefore reads and writes the same shared
 * strengths, current id and target. This lets code written against StrengthCache use the global
 * manager in place of a private in-memory cache.
 */
package com.draletro.beauty.basic.filter.strength;

import com.lemon.faceu.common.strength.StrengthManager;
import com.lemon.faceu.openglfilter.gpuimage.base.Filter;

/**
 * 强度管理器，目前的 AdjustableFilter 复用了 OpenGLfilter 库中的实现
 */
public class StrengthCacheProxy implements StrengthCache {

    @Override
    public void setCurrentId(long currentId) {
        StrengthManager.getInstance().setCurrentId(currentId);

    }

    @Override
    public void setTarget(Filter target) {
        StrengthManager.getInstance().setTarget(target);
    }

    @Override
    public int get(String id, int type) {
        return StrengthManager.getInstance().get(id, type);
    }

    @Override
    public int getDefaultStrength(String id, int type) {
        return StrengthManager.getInstance().getDefaultStrength(id, type);
    }

    @Override
    public void applyStrength(int strength) {
        StrengthManager.getInstance().applyStrength(strength);
    }

    @Override
    public void saveStrength(String id, int strength) {
        StrengthManager.getInstance().saveStrength(id, strength);
    }

    @Override
    public void applyAndSaveStrength(int strength) {
        StrengthManager.getInstance().applyAndSaveStrength(strength);
    }

    @Override
    public boolean isFirst() {
        return StrengthManager.getInstance().isFirst();
    }

    @Override
    public long getCurrentId() {
        return StrengthManager.getInstance().getCurrentId();
    }

    @Override
    public Filter getTarget() {
        return StrengthManager.getInstance().getTarget();
    }
}
