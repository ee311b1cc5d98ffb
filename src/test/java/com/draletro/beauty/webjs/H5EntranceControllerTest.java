package com.draletro.beauty.webjs;

import android.content.Context;

import com.draletro.beauty.data.AppTestSupport;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.storage.PreferenceStore;
import com.lemon.faceu.sdk.event.BaseEvent;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.moru.cdfe.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The camera page's H5 entrance as the stored config and flags make it; the controller reads the
 * store when made, so each case makes one anew, as a new launch would.
 */
@RunWith(RobolectricTestRunner.class)
public class H5EntranceControllerTest extends AppTestSupport {

    /**
     * One hour in milliseconds; 25 * HOUR is just past a day.
     */
    private static final long HOUR = 3600000L;

    private static H5EntranceController launch() {
        // Makes a fresh controller by reflection. Unlike the shared getInstance(), it reads the
        // store as a new launch would.
        return ReflectionHelpers.callConstructor(H5EntranceController.class);
    }

    private static void setUserKind(String isOld) {
        // commit rather than apply, so the next launch() reads the value at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_MULTI_PROCESS)
                .edit().putString("is_old", isOld).commit();
    }

    @Test
    public void surveyFromTheConfigShowsItsImageAndPageForADayAfterItsFirstRequest() throws Exception {
        PreferenceStore kv = AppContainer.getInstance().getKeyValueStore();
        // The not-needed flag turns forcing off, so what shows here comes from the survey config
        // alone.
        kv.setInt("sys_local_h5_show_not_need", 1);
        AppContainer.getInstance().setShouldDisplayH5(true);
        // the process's one controller may have been made by an earlier test
        ReflectionHelpers.setField(H5EntranceController.getInstance(), "entranceJson", new JSONObject());
        H5EntranceController.getInstance().setForced(false);
        final List<String> posted = new ArrayList<>();
        EventListener listener = new EventListener() {
            @Override
            public boolean onEvent(BaseEvent event) {
                posted.add(event.getId());
                return false;
            }
        };
        EventBus.getInstance().register("H5EntranceDataOkEvent", listener);
        try {
            NewUserSurveyManager.getInstance().setSurveyUrls("http://127.0.0.1/survey.png", "http://127.0.0.1/survey.html");
            NewUserSurveyManager.getInstance().checkSurvey();
        } finally {
            // Unregistered even on failure, so later tests don't add to this list.
            EventBus.getInstance().unregister("H5EntranceDataOkEvent", listener);
        }
        // checkSurvey posted exactly one data-ready event.
        assertEquals(1, posted.size());

        H5EntranceController next = launch();
        assertFalse(next.isForced());
        assertTrue(next.shouldShow());
        assertEquals("http://127.0.0.1/survey.png", next.getImageUrl());
        assertEquals("http://127.0.0.1/survey.html", next.getJumpUrl());
        assertEquals(R.drawable.ic_local_h5_icon, next.getIconResId());

        JSONObject stored = new JSONObject(kv.getString("sys_h5_entrance_json_array_string", "{}"));
        // Requested 25 hours ago, which is past the day, so the entrance is hidden.
        kv.setString("sys_h5_entrance_json_array_string",
                stored.put("req_time", System.currentTimeMillis() - 25 * HOUR).toString());
        assertFalse(launch().shouldShow());

        kv.setString("sys_h5_entrance_json_array_string", stored.put("req_time", System.currentTimeMillis()).toString());
        // The request time is fresh, but with display turned off the entrance stays hidden.
        AppContainer.getInstance().setShouldDisplayH5(false);
        assertFalse(launch().shouldShow());
    }

    @Test
    public void upgradedUsersAreSentToTheFixedSurveyUnlessTheServerClosedIt() {
        PreferenceStore kv = AppContainer.getInstance().getKeyValueStore();
        setUserKind("1");
        H5EntranceController upgraded = launch();
        assertTrue(upgraded.isForced());
        assertTrue(upgraded.shouldShow());
        assertEquals("https://www.wjx.cn/jq/26265352.aspx", upgraded.getJumpUrl());
        // Forcing records the first-show time, which falls within the last hour.
        assertTrue(kv.getLong("sys_local_h5_entrance_first_time", -1) > System.currentTimeMillis() - HOUR);

        // The server's close flag ends forcing.
        kv.setInt("sys.local.h5.close", 1);
        assertFalse(launch().isForced());
    }

    @Test
    public void otherUsersStayForcedForADayAfterTheFirstShowUnlessNotNeeded() {
        PreferenceStore kv = AppContainer.getInstance().getKeyValueStore();
        setUserKind("0");
        kv.setLong("sys_local_h5_entrance_first_time", System.currentTimeMillis() - HOUR);
        assertTrue(launch().isForced());

        // Forcing ends once more than 24 hours have passed.
        kv.setLong("sys_local_h5_entrance_first_time", System.currentTimeMillis() - 25 * HOUR);
        assertFalse(launch().isForced());

        kv.setLong("sys_local_h5_entrance_first_time", System.currentTimeMillis() - HOUR);
        // Back within the day, but the not-needed flag ends forcing.
        kv.setInt("sys_local_h5_show_not_need", 1);
        assertFalse(launch().isForced());
    }
}
