package com.lemon.faceu.common.strength;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.openglfilter.gpuimage.base.Filter;
import com.draletro.beauty.basic.filter.strength.FirstStartTracker;
import com.draletro.beauty.basic.filter.strength.StrengthCacheImpl;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * The app-wide strength store the camera and the strength bars share. Strengths are kept in the
 * app's PreferenceStore: types 5 and 15 per filter id, every other type one value per type, with
 * per-type defaults until one is saved. The main slot is the slot whose strength the bar is
 * adjusting; the filter saved for it is the bar's target.
 */
public class StrengthManager {
    private static final String KEY_PREFIX = "strength_";

    /** The per-type defaults are the strength cache's. */
    private static final StrengthCacheImpl defaults = new StrengthCacheImpl();

    private static StrengthManager instance;

    private long currentId = 1;
    private WeakReference<Filter> target;
    /**
     * loadLevels keeps the caller's map itself, not a copy, so later changes to that map show
     * here.
     */
    private HashMap<Integer, Integer> levelTypes = new HashMap<>();

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized StrengthManager getInstance() {
        if (instance == null) {
            instance = new StrengthManager();
        }
        return instance;
    }

    /**
     * The strength saved for the filter id and type, or the type's default (0 for a type without
     * one).
     */
    public int get(String id, int type) {
        // A String key, so this reads sys_kv_config. An unset, empty or non-numeric value gives
        // the type's default.
        return AppContainer.getInstance().getKeyValueStore().getInt(storeKey(id, type), defaults.getDefaultStrength(id, type));
    }

    /**
     * Makes filter the one the strength bar adjusts. Held weakly, so a destroyed chain is not kept.
     */
    public void save(Filter filter) {
        // A new target replaces the old one. Once the filter is collected, getTarget returns null
        // and the strength calls do nothing.
        target = new WeakReference<>(filter);
    }

    public void setTarget(Filter filter) {
        save(filter);
    }

    public Filter getTarget() {
        return target != null ? target.get() : null;
    }

    public int getMainSlot() {
        // Narrowed to int, so an id beyond the int range wraps. E.g. 4294967297 gives 1.
        return (int) currentId;
    }

    public void setCurrentId(long currentId) {
        this.currentId = currentId;
    }

    public long getCurrentId() {
        return currentId;
    }

    /**
     * The type's default; the id does not change it.
     */
    public int getDefaultStrength(String id, int type) {
        return defaults.getDefaultStrength(id, type);
    }

    /**
     * Sets the target's strength without saving it (while the bar is dragged).
     */
    public void applyStrength(int strength) {
        Filter filter = getTarget();
        if (filter != null) {
            // Not saved, so a later get still returns the last saved value.
            filter.setStrength(strength);
        }
    }

    /**
     * Sets the target's strength and saves it under the given id and the target's type.
     */
    public void saveStrength(String id, int strength) {
        Filter filter = getTarget();
        if (filter != null) {
            filter.setStrength(strength);
            // Saved under the given id, which for types 5 and 15 may differ from the target's own
            // id. For other types the id does not change the key.
            setLevel(id, filter.getType(), strength);
        }
    }

    /**
     * Sets the target's strength and saves it under the target's own id and type.
     */
    public void applyAndSaveStrength(int strength) {
        Filter filter = getTarget();
        if (filter != null) {
            filter.setStrength(strength);
            setLevel(filter.getId(), filter.getType(), strength);
        }
    }

    public void setLevel(String id, int type, int level) {
        AppContainer.getInstance().getKeyValueStore().setInt(storeKey(id, type), level);
    }

    /**
     * Keeps the panel's face id to strength type table.
     */
    public void loadLevels(HashMap<Integer, Integer> levelTypes) {
        this.levelTypes = levelTypes;
    }

    /**
     * True once after the second app start (FirstStartTracker).
     */
    public boolean isFirst() {
        // Each call consumes the flag, so only the first caller after that start sees true.
        return FirstStartTracker.getInstance().consumeFirstStart();
    }

    private static String storeKey(String id, int type) {
        // E.g. type 5 with id "abc" gives strength_abc, and type 3 gives strength_3 whatever the
        // id. Types 5 and 15 with the same id therefore share one key.
        return KEY_PREFIX + (5 == type || 15 == type ? id : String.valueOf(type));
    }
}
