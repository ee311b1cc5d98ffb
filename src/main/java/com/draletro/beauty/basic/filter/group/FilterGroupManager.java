/*
 * Holds the user's filter group id, either DEFAULT_GROUP or ALTERNATE_GROUP, in a lazily created
 * singleton. The id is loaded once from config storage and written back on every change.
 * isLooksSwitchEnabled combines the stored group with a global feature switch.
 */
package com.draletro.beauty.basic.filter.group;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.core.FeatureSwitch;

public class FilterGroupManager {

    private static FilterGroupManager instance;
    private int groupId;

    public static final int DEFAULT_GROUP = 3;
    public static final int ALTERNATE_GROUP = 10;

    private FilterGroupManager() {
        // Falls back to DEFAULT_GROUP when the key has never been saved.
        this.groupId = AppContainer.getInstance().getConfigStorage().getInt("user_filter_group_id", DEFAULT_GROUP);
    }

    public static FilterGroupManager getInstance() {
        if (instance == null) {
            synchronized (FilterGroupManager.class) {
                if (instance == null) {
                    instance = new FilterGroupManager();
                }
            }
        }
        return instance;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setDefaultGroup() {
        groupId = DEFAULT_GROUP;
        saveGroupId();
    }

    public void setAlternateGroup() {
        groupId = ALTERNATE_GROUP;
        saveGroupId();
    }

    private void saveGroupId() {
        AppContainer.getInstance().getConfigStorage().setInt("user_filter_group_id", groupId);
    }

    public boolean isLooksSwitchEnabled() {
        // True only when the alternate group is chosen and the feature switch is on; if either is
        // off the result is false.
        boolean isLooksGroup = getGroupId() == ALTERNATE_GROUP;
        boolean isSwitchEnabled = FeatureSwitch.isFeatureEnabled();
        return isLooksGroup && isSwitchEnabled;
    }
}
