/*
 * Keeps strengths in an in-memory map, backed by a static table of per-type defaults, and pushes
 * applied values to a weakly held target Filter. Types 5 and 15 are stored per filter id. Every
 * other type shares one value, keyed by the type number as a string. Reads fall back to the
 * defaults table, and stored values last only as long as the instance.
 */
package com.draletro.beauty.basic.filter.strength;

import android.util.SparseIntArray;

import com.lemon.faceu.openglfilter.gpuimage.base.Filter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class StrengthCacheImpl implements StrengthCache {

    // 타입별 기본 강도
    private static SparseIntArray defaultStrengths;
    static {
        defaultStrengths = new SparseIntArray();
        defaultStrengths.put(3, 60);
        defaultStrengths.put(4, 50);
        defaultStrengths.put(13, 20);
        defaultStrengths.put(9, 30);
        defaultStrengths.put(6, 30);
        defaultStrengths.put(7, 30);
        defaultStrengths.put(8, 30);

        defaultStrengths.put(14, 0);
        defaultStrengths.put(5, 80);
        defaultStrengths.put(15, 70);
    }

    /**
     * Held weakly, so setting a target does not keep the Filter alive; once it is collected, apply
     * and save calls do nothing.
     */
    private WeakReference<Filter> targetRef = null;
    private long currentId = 1;
    private Map<String, Integer> strengthByKey = new HashMap<>();

    @Override
    public void setCurrentId(long currentId) {
        this.currentId = currentId;
    }

    @Override
    public void setTarget(Filter target) {
        targetRef = new WeakReference<Filter>(target);
    }

    @Override
    public int get(String id, int type) {
        // Example: after storeStrength("42", 5, 65), get("42", 5) gives 65 while get("7", 5) falls
        // back to 80. After storeStrength("a", 3, 40), any id with type 3 gives 40.
        if(5 == type || 15 == type) {
            if(strengthByKey.containsKey(id)) {
                return strengthByKey.get(id);
            }
        } else {
            if(strengthByKey.containsKey(String.valueOf(type))) {
                return strengthByKey.get(String.valueOf(type));
            }
        }

        // SparseIntArray returns 0 for a type missing from the table.
        return defaultStrengths.get(type);
    }

    @Override
    public int getDefaultStrength(String id, int type) {
        if(5 == type) {
            return defaultStrengths.get(type);
        }
        return defaultStrengths.get(type);
    }

    @Override
    public void applyStrength(int strength) {
        if(targetRef == null) {
            return;
        }
        Filter target = targetRef.get();
        if(target != null) {
            target.setStrength(strength);
        }
    }

    @Override
    public void saveStrength(String id, int strength) {
        // Unlike applyAndSaveStrength, this stores the value under the caller's id, with the type
        // taken from the target. With no live target nothing is applied or stored.
        if(targetRef == null) {
            return;
        }
        Filter target = targetRef.get();
        if(target != null) {
            target.setStrength(strength);
            storeStrength(id, target.getType(), strength);
        }
    }

    @Override
    public void applyAndSaveStrength(int strength) {
        if(targetRef == null) {
            return;
        }
        Filter target = targetRef.get();
        if(target != null) {
            target.setStrength(strength);
            storeStrength(target.getId(), target.getType(), strength);
        }
    }

    @Override
    public boolean isFirst() {
        return false;
    }

    @Override
    public long getCurrentId() {
        return currentId;
    }

    @Override
    public Filter getTarget() {
        return null;
    }

    public void storeStrength(String id, int type, int strength) {
        if (15 == type || 5 == type) {
            strengthByKey.put(id, strength);
        } else {
            strengthByKey.put(String.valueOf(type), strength);
        }
    }
}
