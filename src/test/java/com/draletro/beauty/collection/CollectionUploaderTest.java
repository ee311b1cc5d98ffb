package com.draletro.beauty.collection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.draletro.beauty.data.AppTestSupport;
import com.lemon.faceu.common.config.PathConfig;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.storage.AccountStorage;
import com.lemon.faceu.stub.LocalApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user-experience frame upload: the gate of remote settings, then a frame written as JPEG,
 * uploaded with a token from the server stand-in, and deleted. Its own sandbox (the extra
 * instrumented package) lets ServerUrls take this class's server address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.draletro.beauty.collection")
public class CollectionUploaderTest extends AppTestSupport {

    private static void network(Integer type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    private static AccountStorage settings(int plan, int upload, int rate, int sum) {
        AccountStorage user = AppContainer.getInstance().getUserInfo();
        user.getSettings().setInt(20154, plan);
        user.getSettings().setInt(20148, upload);
        user.getSettings().setInt(20149, rate);
        user.getSettings().setInt(20152, sum);
        return user;
    }

    @Test
    public void gateRefusesUnlessThePlanTheUploadTheDrawAndTheNetworkAllow() {
        network(ConnectivityManager.TYPE_WIFI, 0);
        assertFalse(CollectionUploader.isUploadAllowed());
        settings(1, 0, 100, 100);
        assertFalse(CollectionUploader.isUploadAllowed());
        settings(0, 1, 100, 100);
        assertFalse(CollectionUploader.isUploadAllowed());
        // a rate under 1 never draws
        settings(1, 1, 0, 100);
        assertFalse(CollectionUploader.isUploadAllowed());

        AccountStorage user = settings(1, 1, 100, 100);
        assertTrue(CollectionUploader.isUploadAllowed());
        // the network setting: wifi by default, "all" for any, else the exact type
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertFalse(CollectionUploader.isUploadAllowed());
        user.getSettings().setString(20150, " all ");
        assertTrue(CollectionUploader.isUploadAllowed());
        user.getSettings().setString(20150, "4g");
        assertTrue(CollectionUploader.isUploadAllowed());
        user.getSettings().setString(20150, "3g");
        assertFalse(CollectionUploader.isUploadAllowed());
        user.getSettings().setString(20150, "all");
        network(null, 0);
        assertFalse(CollectionUploader.isUploadAllowed());
    }

    @Test
    public void allowedFrameIsUploadedAsJpegWithTheServersTokenAndDeleted() throws Exception {
        LocalApiServer server = LocalApiServer.start(0);
        try {
            AppContainer.getInstance().getKeyValueStore().setString("beauty_pref_key_ip_list", server.getAddress());
            network(ConnectivityManager.TYPE_WIFI, 0);
            settings(1, 1, 1, 1);
            assertTrue(CollectionUploader.isUploadAllowed());

            Bitmap frame = Bitmap.createBitmap(2400, 1200, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.RED);
            CollectionUploader.saveInBackground(frame);

            // the key is the file name the server gave out with the token; the server keeps the file under it
            Map<String, byte[]> uploaded = ReflectionHelpers.getField(server, "uploaded");
            for (int i = 0; i < 200 && uploaded.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            String key = uploaded.keySet().iterator().next();
            assertNotNull(server.getIssuedToken(key));
            assertEquals("7107106", server.getRequests(LocalApiServer.FIGURE_TOKEN).get(0).body.getString("uid"));
            byte[] jpeg = server.getUploaded(key);
            assertEquals(0xFF, jpeg[0] & 0xFF);
            assertEquals(0xD8, jpeg[1] & 0xFF);
            // halved until a side is under 1024
            assertEquals(1200, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
            File[] left = new File(PathConfig.collTempDir).listFiles();
            for (int i = 0; i < 50 && left.length > 0; i++) {
                Thread.sleep(50);
                left = new File(PathConfig.collTempDir).listFiles();
            }
            assertEquals(0, left.length);
        } finally {
            server.stop();
        }
    }
}
