/*
 * Owns the shared OkHttp client and moves all bookkeeping of running scenes onto one background
 * HandlerThread. enqueue and cancelAll only post messages. SceneHandler then calls startScene,
 * cancelAllCalls, cancelListener or cancelScene on that thread, so changes to the plain HashMap
 * runningScenes happen there. Each scene is executed with the client and a SceneStarter whose
 * begin posts a message that removes the scene from its listener's set. One thread pool backs both
 * the OkHttp dispatcher and an RxJava scheduler.
 */
package com.lemon.faceu.common.scene;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import io.reactivex.Scheduler;

import okhttp3.OkHttpClient;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SceneDispatcher {

    /** Running scenes, grouped by their listener. */
    Map<Scene.SceneListener, Set<Scene>> runningScenes;

    public interface SceneStarter {

        void begin(Scene scene, Scene.SceneListener listener);

    }

    /**
     * Message payload pairing a scene with its listener; used both to start a scene and to drop it
     * from the bookkeeping once the starter reports it.
     */
    final static class SceneTask {
        Scene scene;
        Scene.SceneListener listener;
    }

    final static class SceneHandler extends Handler {

        /**
         * A weak reference keeps pending messages from holding the dispatcher alive; messages that
         * arrive after it has been collected are ignored.
         */
        WeakReference<SceneDispatcher> dispatcher;

        static int MSG_TYPE_START_SCENE = 1;
        static int MSG_TYPE_CANCEL_LISTENER = 2;
        static int MSG_TYPE_CALCEL_ALL_SCENE = 3;
        static int MSG_TYPE_CLEAR_SCENE = 4;

        public SceneHandler(Looper looper, SceneDispatcher dispatcher) {
            super(looper);
            this.dispatcher = new WeakReference<SceneDispatcher>(dispatcher);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            SceneDispatcher scDispatcher = dispatcher.get();

            if (scDispatcher == null) {
                return;
            }

            if (msg.what == MSG_TYPE_START_SCENE) {
                scDispatcher.startScene((SceneTask) msg.obj);
            } else if (msg.what == MSG_TYPE_CANCEL_LISTENER) {
                scDispatcher.cancelListener((Scene.SceneListener)msg.obj);
            } else if (msg.what == MSG_TYPE_CALCEL_ALL_SCENE) {
                scDispatcher.cancelAllCalls();
            } else if (msg.what == MSG_TYPE_CLEAR_SCENE) {
                // This message is the one posted by the starter; it only removes bookkeeping and
                // does not cancel any HTTP call.
                scDispatcher.cancelScene((SceneTask) msg.obj);
            }
        }

    }

    SceneStarter starter;

    Handler handler;

    public SceneDispatcher() {
        // Core size 0, an unbounded maximum and a SynchronousQueue mean each call takes an idle
        // thread or starts a new one, and idle threads end after 60 seconds.
        ThreadPoolExecutor exec = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), okhttp3.internal.Util.threadFactory("OkHttp Dispatcher", false));
        client = new OkHttpClient.Builder()
                .dispatcher(new okhttp3.Dispatcher(exec))
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS)
                .writeTimeout(40, TimeUnit.SECONDS)
                .addInterceptor(new LoggingInterceptor())
                .build();

        this.starter = new SceneStarter() {
            @Override
            public void begin(Scene scene, Scene.SceneListener listener) {
                SceneTask task = new SceneTask();

                task.scene = scene;
                task.listener = listener;

                // Posting instead of editing runningScenes directly keeps every map change on the
                // handler thread, whatever thread begin is called on.
                handler.sendMessage(handler.obtainMessage(SceneHandler.MSG_TYPE_CLEAR_SCENE, task));
            }

        };
        // The RxJava scheduler shares the OkHttp executor, so its work and HTTP calls draw threads
        // from one pool.
        scheduler = io.reactivex.schedulers.Schedulers.from(exec);
        runningScenes = new HashMap<Scene.SceneListener, Set<Scene>>();

        HandlerThread thread = new HandlerThread("scenequeuethread");
        thread.start();

        // handler is assigned last; the starter reads the field when begin runs, not when the
        // starter is created.
        handler = new SceneHandler(thread.getLooper(), this);
    }

    public OkHttpClient getClient() {
        return client;
    }

    Scheduler scheduler;

    OkHttpClient client;

    public void enqueue(Scene scene, Scene.SceneListener listener) {
        SceneTask task = new SceneTask();

        task.scene = scene;
        task.listener = listener;

        handler.sendMessage(handler.obtainMessage(SceneHandler.MSG_TYPE_START_SCENE, task));
    }

    public void cancelAll() {
        handler.sendMessage(handler.obtainMessage(SceneHandler.MSG_TYPE_CALCEL_ALL_SCENE));
    }

    void startScene(SceneTask task) {
        task.scene.setListener(task.listener);
        task.scene.execute(client, starter);

        // The scene is recorded only after execute; enqueuing the same scene twice for one
        // listener throws here on the handler thread.
        Set<Scene> scenes = runningScenes.get(task.listener);
        if (scenes == null) {
            scenes = new HashSet<Scene>();
            runningScenes.put(task.listener, scenes);
        }
        if (scenes.contains(task.scene)) {
            throw new RuntimeException("scene is already in running");
        }
        scenes.add(task.scene);
    }

    void cancelAllCalls() {
        // Cancels every queued and running call on the client but leaves runningScenes as it is.
        client.dispatcher().cancelAll();
    }

    void cancelListener(Scene.SceneListener listener) {
        Set<Scene> scenes = runningScenes.get(listener);
        if (scenes != null) {
            for (Scene scene : scenes) {
                scene.cancel();
            }
            // The listener's entry is removed after cancelling each of its scenes.
            runningScenes.remove(listener);
        }
    }

    void cancelScene(SceneTask task) {
        Set<Scene> scenes = runningScenes.get(task.listener);
        if (scenes != null) {
            // remove the finished scene from the running scenes
            scenes.remove(task.scene);
            // An emptied set is removed, so the map holds no listener without running scenes.
            if (scenes.size() == 0) {
                runningScenes.remove(task.listener);
            }
        }
    }

}
