/*
 * Handles the per-session part of startup and teardown as a core module. onCoreInit sets the crash
 * user id, message extension handlers, event listeners, the boot task and the message service, and
 * onCorePause undoes them. Listeners are kept in fields so the same instances can be removed
 * later. The message service start is posted to the main thread and is cancelled if pause comes
 * first. A background event starts a BackgroundCleaner on a task executor, a
 * StartMainActivityEvent opens MainActivity, and a UserPresenceEvent of 1 or 0 ends init and
 * pause.
 */
package com.draletro.beauty.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lemon.faceu.common.cache.FileUtils;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.core.CoreInitArgs;
import com.lemon.faceu.common.core.CoreModule;
import com.lemon.faceu.common.event.StartMainActivityEvent;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.utils.CommonUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.booter.BooterReceiver;
import com.draletro.beauty.login.FileVerifier;
import com.draletro.beauty.mainpage.MainActivity;
import com.draletro.beauty.services.MsgExtensionRegistry;
import com.draletro.beauty.services.MsgService;
import com.draletro.beauty.services.TextMessageHandler;
import com.draletro.beauty.services.UpdateGalleryExtension;
import com.draletro.beauty.services.UploadLogExtension;
import com.tencent.bugly.crashreport.CrashReport;

public class SubCoreAppManager implements CoreModule {
    private static final String TAG = "SubCoreApp";

    private static SubCoreAppManager instance;

    private NetChangeLogUploader netChangeListener;
    private EventFilter networkListener;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable startMsgServiceTask = new Runnable() {
        @Override
        public void run() {
            startMsgService();
        }
    };
    /**
     * Each GoBackgroundEvent starts a new BackgroundCleaner as a "background_check" task rather
     * than on the thread that delivers the event.
     */
    private EventListener backgroundListener = new EventListener() {
        @Override
        public boolean onEvent(Event event) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    (new BackgroundCleaner()).start();
                }
            }, "background_check");
            return false;
        }
    };

    private EventListener startMainListener = new EventListener() {
        @Override
        public boolean onEvent(Event event) {
            StartMainActivityEvent startMainEvent = (StartMainActivityEvent) event;
            Intent intent = new Intent(startMainEvent.context, MainActivity.class);
            intent.putExtra("launch_case", startMainEvent.tabName);
            // NEW_TASK lets the event's context start the activity even when that context is not
            // an Activity; CLEAR_TOP removes activities above an existing MainActivity so it comes
            // to the front.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("is_from_start_event", true);
            startMainEvent.context.startActivity(intent);

            return false;
        }
    };

    private ServiceConnection msgServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Logger.i(TAG, "onServiceConnected, componentName: " + componentName);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.i(TAG, "onServiceDisconnected, componentName: " + componentName);
        }
    };

    private StartupTask bootModule;

    /**
     * Package-private; LaunchInitManager.initCore creates it. One StartupTask is built here, then
     * initialised by onCoreInit and reset by onCorePause.
     */
    SubCoreAppManager() {
        instance = this;
        this.bootModule = new StartupTask();
    }

    private void startMsgService() {
        try {
            Logger.i(TAG, "start msg service");
            Context context = AppContainer.getInstance().getContext();
            Intent intent = new Intent(context, MsgService.class);
            // The service is both bound with BIND_AUTO_CREATE and started, so it keeps running
            // after the unbind in onCorePause until the stopService call there.
            context.bindService(intent, msgServiceConnection, Context.BIND_AUTO_CREATE);
            context.startService(intent);
        } catch (Exception ex) {
            Logger.e(TAG, "cannot start msg service!!!" + ex.getMessage());
        }
    }

    @Override
    public void onCoreInit(CoreInitArgs args) {
        Logger.i(TAG, "init");

        CrashReport.setUserId(AppContainer.getInstance().getLoginInfo().getUid());
        CommonUtil.ensureDir(FileUtils.getDataDir());

        // Only ids 0, 600 and 100 are registered here; onCorePause unregisters these along with
        // several other ids.
        MsgExtensionRegistry.register(0, new TextMessageHandler());
        MsgExtensionRegistry.register(600,
                new UpdateGalleryExtension());
        MsgExtensionRegistry.register(100,
                new UploadLogExtension());

        netChangeListener = new NetChangeLogUploader();
        networkListener = new EventFilter();
        // onCorePause removes these same listener objects, which is why they are kept in fields.
        EventBus.getInstance().addListener("NetworkStateChangeEvent", netChangeListener);
        EventBus.getInstance().addListener("NetworkStateChangeEvent", networkListener);
        EventBus.getInstance().addListener("NetworkStateChangeEvent", AppContainer.getInstance().getSceneResender());

        EventBus.getInstance().addListener("StartMainActivityEvent", startMainListener);


        // The message status check and the effect unread logging run on the "checkMsgStatus" task,
        // off the calling thread.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AppContainer.getInstance().getLoginInfo().getMsgStorage().checkStatus();
                refreshEffectState();
            }
        }, "checkMsgStatus");
        AppContainer.getInstance().getSceneResender().scheduleResend();
        EventBus.getInstance().addListener("GoBackgroundEvent", backgroundListener);

        bootModule.init();
        FileVerifier.checkAndClearToken();
        // Posted rather than called, so the service starts on the main looper after onCoreInit
        // returns, and cancelMsgServiceTask can still withdraw it before it runs.
        mainHandler.post(startMsgServiceTask);

        EventBus.getInstance().post(new com.lemon.faceu.common.event.UserPresenceEvent(1));
    }

    @Override
    public void onCorePause() {
        Logger.i(TAG, "release");

        // The pending service start is cancelled before the unbind, so a start queued on the main
        // looper cannot bind again after teardown.
        bootModule.reset();
        cancelMsgServiceTask();
        EventBus.getInstance().removeListener("GoBackgroundEvent", backgroundListener);
        try {
            // unbindService throws when the connection is not bound, for example if
            // startMsgService failed or never ran, so the error is caught and logged.
            AppContainer.getInstance().getContext().unbindService(msgServiceConnection);
        } catch (Exception ex) {
            Logger.e(TAG, "unbindService failed, " + ex.getMessage());
        }
        MsgExtensionRegistry.unregister(20);
        MsgExtensionRegistry.unregister(21);
        MsgExtensionRegistry.unregister(1);
        MsgExtensionRegistry.unregister(30);
        MsgExtensionRegistry.unregister(50);
        MsgExtensionRegistry.unregister(100);
        MsgExtensionRegistry.unregister(200);
        MsgExtensionRegistry.unregister(300);
        MsgExtensionRegistry.unregister(0);
        MsgExtensionRegistry.unregister(500);
        MsgExtensionRegistry.unregister(600);
        MsgExtensionRegistry.unregister(700);
        MsgExtensionRegistry.unregister(2000);

        EventBus.getInstance().removeListener("NetworkStateChangeEvent", netChangeListener);
        EventBus.getInstance().removeListener("NetworkStateChangeEvent", networkListener);
        // Removal is skipped when AppContainer has no scene resender.
        if (AppContainer.getInstance().getSceneResender() != null) {
            EventBus.getInstance().removeListener("NetworkStateChangeEvent", AppContainer.getInstance().getSceneResender());
        }
        EventBus.getInstance().removeListener("StartMainActivityEvent", startMainListener);

        BooterReceiver.AlarmReceiver.cancelSvrAlarm(AppContainer.getInstance().getContext());
        Intent intent = new Intent(AppContainer.getInstance().getContext(), MsgService.class);
        AppContainer.getInstance().getContext().stopService(intent);

        // Presence 0 is posted last, after listeners are removed and the service is stopped,
        // matching the 1 posted at the end of onCoreInit.
        EventBus.getInstance().post(new com.lemon.faceu.common.event.UserPresenceEvent(0));
    }

    private void refreshEffectState() {
        logEffectUnread();
    }

    /**
     * Reads the unread counts from both resource databases and logs them; no effect state is
     * changed here.
     */
    private void logEffectUnread() {
        int unReadCount = AppContainer.getInstance().getResDbManager().getUnreadCount();
        int groupUnreadCount = AppContainer.getInstance().getResGroupDb().getUnreadCount();
        Logger.i(TAG, "reset effect state to not download, effect unReadCount:%d, interEffect unReadCount:%d", unReadCount, groupUnreadCount);
    }

    /**
     * Drops startMsgServiceTask if the main looper has not run it yet; once the service start has
     * run, this has no effect.
     */
    private void cancelMsgServiceTask() {
        if (mainHandler != null) {
            mainHandler.removeCallbacks(startMsgServiceTask);
        }
    }
}
