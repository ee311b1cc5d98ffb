package com.draletro.beauty.login;

import android.app.Application;
import android.os.Looper;

import com.lemon.faceu.common.config.PathConfig;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.sdk.event.BaseEvent;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * FileVerifier against a local HTTP server: a downloaded file is accepted only if its MD5 is
 * listed, and the download is not left behind.
 */
@RunWith(RobolectricTestRunner.class)
public class FileVerifierTest {

    /**
     * The trailing newline is part of the body and so of its MD5.
     */
    private static final String SWITCH_TEXT = "logout-switch\n";
    private HttpServer server;
    private String base;
    /**
     * Counts every request, so the token test can tell whether anything was fetched.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private final List<Object> values = new ArrayList<>();
    private final List<Throwable> errors = new ArrayList<>();

    /** Serves /switch and /other as text; anything else is 404. */
    @Before
    public void startServer() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        AppContainer.initialize(app);
        AppContainer.getInstance().loadLastLoginInfo();
        // Port 0 takes a free loopback port; the one given is read back into base.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.incrementAndGet();
                String path = exchange.getRequestURI().getPath();
                String text = "/switch".equals(path) ? SWITCH_TEXT : "/other".equals(path) ? "hello" : null;
                byte[] body = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
                // -1 sends the 404 with no body; a 200 declares its exact length.
                exchange.sendResponseHeaders(text == null ? 404 : 200, text == null ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Stops at once, not waiting for open exchanges.
        server.stop(0);
    }

    private void await(Observable<Boolean> check) throws InterruptedException {
        check.subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean ok) {
                values.add(ok);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                errors.add(e);
            }
        });
        // Results may come through the main looper, so it is idled between sleeps; gives up after
        // about 5 s (250 × 20 ms).
        for (int i = 0; i < 250 && values.isEmpty() && errors.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Counts .fg files in assetsDir; every test expects 0, whatever the outcome.
     */
    private static int leftFiles() {
        String[] names = new File(PathConfig.assetsDir).list();
        int n = 0;
        // A missing directory lists as null and counts as none.
        for (String name : names == null ? new String[0] : names) {
            n += name.endsWith(".fg") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void fileIsAcceptedOnlyWhenItsMd5IsListed() throws Exception {
        // Accepted because the body's MD5 is among those listed.
        await(FileVerifier.downloadAndVerify(base + "/switch",
                new String[]{"00000000000000000000000000000000", StringUtils.md5(SWITCH_TEXT)}));
        assertEquals(1, values.size());
        assertEquals(Boolean.TRUE, values.get(0));

        values.clear();
        // the app's own digests refuse other content
        await(FileVerifier.verifyRemoteFile(base + "/other"));
        assertEquals(1, values.size());
        assertEquals(Boolean.FALSE, values.get(0));
        assertTrue(errors.isEmpty());
        assertEquals(0, leftFiles());
    }

    @Test
    public void failedDownloadEndsInAnError() throws Exception {
        // A 404 ends in an error, not a false value.
        await(FileVerifier.verifyRemoteFile(base + "/missing"));
        assertTrue(values.isEmpty());
        assertEquals(1, errors.size());
        assertEquals(0, leftFiles());
    }

    @Test
    public void tokenCheckFetchesTheTokenUrlAndKeepsTheTokenTheRuleDoesNotClear() throws Exception {
        final List<BaseEvent> tokenEvents = new ArrayList<>();
        EventListener listener = new EventListener() {
            @Override
            public boolean onEvent(BaseEvent event) {
                tokenEvents.add(event);
                return false;
            }
        };
        EventBus.getInstance().register("TokenEvent", listener);
        try {
            // The token is a URL on this server, so the check's fetch shows in requests.
            String token = base + "/other";
            AppContainer.getInstance().getUserInfo().setToken(token);
            FileVerifier.checkAndClearToken();
            // Waits for the fetch and for its downloaded file to be removed, up to about 5 s.
            for (int i = 0; i < 250 && (requests.get() == 0 || leftFiles() > 0); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // A short extra wait, so a token clear or TokenEvent would have arrived by the
            // asserts.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, requests.get());
            assertEquals(token, AppContainer.getInstance().getUserInfo().getToken());
            assertTrue(tokenEvents.isEmpty());

            // no token: nothing is fetched
            AppContainer.getInstance().getUserInfo().setToken("");
            FileVerifier.checkAndClearToken();
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // Still one request: an empty token fetches nothing.
            assertEquals(1, requests.get());
        } finally {
            // The bus is shared across tests, so the listener goes even if an assert fails.
            EventBus.getInstance().unregister("TokenEvent", listener);
        }
    }
}
