package com.draletro.beauty.deeplink;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.draletro.beauty.activity.DeepLinkWebViewActivity;
import com.draletro.beauty.basic.filter.beauty.BeautyFilterFragmentTest;
import com.draletro.beauty.basic.filter.group.GroupFilterFragmentTest;
import com.draletro.beauty.camera.MultiCameraFragment;
import com.draletro.beauty.data.AppTestSupport;
import com.draletro.beauty.effect.EffectBaseFragment;
import com.draletro.beauty.mainpage.MainActivity;
import com.lm.fucamera.CameraTestSupport;
import com.moru.cdfe.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A faceu:// deeplink handed to the main screen (extra uri_cmd_full), as the loading page hands it:
 * LaunchParser finds its host's parser and the camera page acts on it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkTest extends AppTestSupport {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every main screen opened, so each is destroyed after the test; effectDeeplinkNeedsAGroup
     * opens two in one test.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @After
    public void closeMainScreens() {
        for (ActivityController<MainActivity> controller : started) {
            controller.destroy();
        }
        // Runs after the screens are destroyed, so the next test can open the camera again.
        CameraTestSupport.releaseAll();
    }

    private ActivityController<MainActivity> open(String deeplink) throws Exception {
        // Grants every permission the app's manifest requests, as a user who has allowed them,
        // before the screen is built.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The same extras the loading page adds for a link (see MainScreenTest): the parsed Uri
        // under uri_cmd_full and enter_case deeplink.
        Intent intent = new Intent(app, MainActivity.class).putExtra("uri_cmd_full", Uri.parse(deeplink))
                .putExtra("enter_case", "deeplink");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(controller);
        // 200 ms of looper time so posted and short delayed work from handling the link has run
        // before the test looks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return controller;
    }

    private static MultiCameraFragment camera(MainActivity main) {
        // The camera page is the fragment in the main content container; the cast fails if another
        // page is there.
        return (MultiCameraFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_content_container);
    }

    @Test
    public void webHostOpensTheWebPageForResult() throws Exception {
        Uri uri = Uri.parse("faceu://web?url=http%3A%2F%2F127.0.0.1%2Fpage.html");
        MainActivity main = open(uri.toString()).get();

        ShadowActivity.IntentForResult web = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DeepLinkWebViewActivity.class.getName(), web.intent.getComponent().getClassName());
        // The same request code MainScreenTest feeds back through onActivityResult with a groupId.
        assertEquals(14, web.requestCode);
        // The web page gets the whole link, not only its url parameter.
        assertEquals(uri, web.intent.getParcelableExtra("uri_cmd_full"));
    }

    @Test
    public void filterDeeplinkSetsGifRatioAndIsUsedOnce() throws Exception {
        MainActivity main = open("faceu://main/filter?filterindex=1&mode=gif").get();

        // created in gif mode's square ratio; once shown, the filter is applied and the link dropped
        assertEquals(2, (int) ReflectionHelpers.getField(camera(main), "cameraRatio"));
        // A used link leaves the extra present but set to null.
        assertTrue(main.getIntent().hasExtra("uri_cmd_full"));
        assertNull(main.getIntent().getParcelableExtra("uri_cmd_full"));
    }

    @Test
    public void effectDeeplinkNeedsAGroup() throws Exception {
        MainActivity main = open("faceu://main/effect?mode=gif&group_id=7&effect_id=70").get();
        assertEquals(2, (int) ReflectionHelpers.getField(camera(main), "cameraRatio"));
        // With a group the extra is removed altogether rather than nulled.
        assertFalse(main.getIntent().hasExtra("uri_cmd_full"));

        // without a group (and not allowed without one) the link is dropped before the page is made
        main = open("faceu://main/effect?mode=gif&effect_id=70").get();
        // Only says gif's ratio 2 was not taken, not which ratio was.
        assertNotEquals(2, (int) ReflectionHelpers.getField(camera(main), "cameraRatio"));
        assertTrue(main.getIntent().hasExtra("uri_cmd_full"));
        assertNull(main.getIntent().getParcelableExtra("uri_cmd_full"));
    }

    @Test
    public void otherHostShowsTheAppInvalidNoticeOnce() throws Exception {
        MainActivity main = open("faceu://sessions?id=3").get();
        assertEquals(app.getString(R.string.str_app_invalid_notify), ShadowToast.getTextOfLatestToast());
        // The camera page's argument reads false after the toast, so the notice is not shown a
        // second time.
        assertFalse(camera(main).getArguments().getBoolean("app_invalid_notify"));
        // Hosts with no page of their own are named unknown.
        assertEquals("unknown", new DeeplinkHelper(Uri.parse("faceu://meet-friend")).getTargetPage());
    }

    /** The beauty panel's list once the stored groups have loaded, on the group it shows. */
    public static long beautyGroupShown(MultiCameraFragment camera) throws Exception {
        // Lets the stored groups load before the beauty panel is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        final EffectBaseFragment beauty = (EffectBaseFragment) camera.getChildFragmentManager().findFragmentById(R.id.beauty_container);
        GroupFilterFragmentTest.idleUntil(new GroupFilterFragmentTest.Condition() {
            @Override
            public boolean holds() {
                // Ready only when the panel is showing, has its params and a non-zero current
                // group; 0 means no group yet.
                return beauty.isFilterShowing() && beauty.getFilterView().getFilterParams() != null
                        && (long) ReflectionHelpers.getField(beauty.getFilterView(), "currentGroupId") != 0;
            }
        });
        assertTrue(beauty.isFilterShowing());
        return ReflectionHelpers.getField(beauty.getFilterView(), "currentGroupId");
    }

    @Test
    public void effectLinkUsesItsEffectAndOpensTheBeautyPanelOnItsGroup() throws Exception {
        // Stores the beauty groups first, so group 2 exists for the link to open.
        BeautyFilterFragmentTest.storeData();
        MultiCameraFragment camera = camera(open("faceu://main/effect?group_id=2&effect_id=70").get());
        assertEquals(70L, (long) ReflectionHelpers.getField(camera, "mEffectId"));
        assertEquals(2L, beautyGroupShown(camera));
        // with its tab, the second, selected
        Object panel = ((EffectBaseFragment) camera.getChildFragmentManager().findFragmentById(R.id.beauty_container)).getFilterView();
        // The adapter's selected is a zero-based index, so 1 is the second tab.
        assertEquals(1, (int) ReflectionHelpers.getField(ReflectionHelpers.getField(panel, "typeAdapter"), "selected"));
    }

    @Test
    public void effectLinkOpensThePanelThatHoldsItsGroupAndNoneForOtherGroups() throws Exception {
        // Expected container per group, by index; 0 is never a resource id, so for group 99 no
        // panel may be showing.
        int[] shown = {R.id.filter_container, R.id.style_container, 0};
        String[] groups = {"3", "10", "99"};
        for (int i = 0; i < groups.length; i++) {
            MultiCameraFragment camera = camera(open("faceu://main/effect?group_id=" + groups[i]).get());
            // An extra 200 ms so the panel's transaction has run before checking.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            for (int panel : new int[]{R.id.filter_container, R.id.beauty_container, R.id.style_container}) {
                // The message names group and container so a failing pair can be told apart.
                assertEquals(groups[i] + " " + panel, panel == shown[i],
                        ((EffectBaseFragment) camera.getChildFragmentManager().findFragmentById(panel)).isFilterShowing());
            }
        }
    }

    @Test
    public void filterLinkSelectsTheFilterAtItsIndex() throws Exception {
        GroupFilterFragmentTest.storeFilterData();
        final MultiCameraFragment camera = camera(open("faceu://main/filter?filterindex=1").get());
        // group 3's second filter, Mint (302), in the chain's filter slot
        GroupFilterFragmentTest.idleUntil(new GroupFilterFragmentTest.Condition() {
            @Override
            public boolean holds() {
                // Stays null until a filter of that type is in the chain, so the wait ends once
                // the link's filter is applied.
                return camera.findFilterByType(5) != null;
            }
        });
        assertEquals("302", camera.findFilterByType(5).getId());
    }
}
