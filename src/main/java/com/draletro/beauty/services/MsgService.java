/*
 * An Android service that hosts message handling for the logged-in user. On create it loads two
 * notification sounds, installs an alarm, and registers NewMsgListener and BroadcastMsgListener on
 * the EventBus. It also starts a timer that checks IM status once thirty minutes pass with no new
 * message. clear, called from onDestroy, posts the exit state event, stops the timer and
 * unregisters the listeners. The service answers CheckMsgServiceEvent by setting needCheck on it.
 */
package com.draletro.beauty.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.event.CheckMsgServiceEvent;
import com.lemon.faceu.common.event.MsgServiceStateEvent;
import com.lemon.faceu.common.netstatus.NetStatusManager;
import com.lemon.faceu.common.storage.PrivacyUtil;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.FrameTimer;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.booter.BooterReceiver;
import com.moru.cdfe.R;

public class MsgService extends Service {
	private static final String TAG = "MsgService";

	NotificationManager notificationManager;
	SoundPool notificationSound;
	SoundPool hoiSound;
	int notificationSoundId;
	int hoiSoundId;
	NewMsgListener newMsgListener;
	BroadcastMsgListener broadcastListener;
	PrivacyUtil storage = null;
	FrameTimer imTimer;

	/**
	 * Sets needCheck to true on every CheckMsgServiceEvent it receives and returns true.
	 */
	EventListener checkMsgListener = new EventListener() {
		@Override
		public boolean onEvent(Event event) {
            CheckMsgServiceEvent realEvent = (CheckMsgServiceEvent) event;
            realEvent.needCheck =  true;
			return true;
		}
	};

	public class ServiceBinder extends Binder {
	}

	/**
	 * lastMsgTime starts at -1, so the first tick sees nowTime minus -1, which is well over 30
	 * minutes, and calls checkImStatus. That call then resets lastMsgTime to the current time.
	 */
	long lastCheckTime = -1;
	long lastMsgTime = -1;
	boolean firstLaunch = false;
	FrameTimer.FrameTimerCallback imTimerCallback = new FrameTimer.FrameTimerCallback() {
		@Override
		public void onTick() {
			long nowTime = System.currentTimeMillis();
			// 超过30分钟没有收到新消息, 检查IM状态
			if (nowTime - lastMsgTime > 30 * 60 * 1000) {
				checkImStatus();
			}
		}
	};

	/**
	 * Posting CheckIMStatusEvent forces a status check no matter how long it has been since the
	 * last message.
	 */
	EventListener imStatusListener = new EventListener() {
		@Override
		public boolean onEvent(Event event) {
			checkImStatus();
			return false;
		}
	};

	/**
	 * Each NewMsgEvent moves the 30-minute idle deadline forward. MultiMsgEvent batches do not
	 * reset it.
	 */
	EventListener newMsgResetListener = new EventListener() {

		@Override
		public boolean onEvent(Event event) {
			lastMsgTime = System.currentTimeMillis();
			Logger.d(TAG, "NewMsg, reset time to " + lastMsgTime);
			return false;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.i(TAG, "onCreate");

		// 用户对象为空, 则直接关闭该Service
		if (AppContainer.getInstance().getLoginInfo() == null) {
			stopSelf();
			return;
		}
		
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		// Each SoundPool allows one stream at a time on the system audio stream. The ids returned
		// by load are kept in fields.
		notificationSound = new SoundPool(1, AudioManager.STREAM_SYSTEM, 1);
		notificationSoundId = notificationSound.load(this, R.raw.notification, 1);
		hoiSound = new SoundPool(1, AudioManager.STREAM_SYSTEM, 1);
		hoiSoundId = hoiSound.load(this, R.raw.notification_hoi, 1);
		
		BooterReceiver.AlarmReceiver.installSvrAlarm(AppContainer.getInstance().getContext());

		//初始化服务
		init();
	}

	@Override
	public void onDestroy() {
		Logger.i(TAG, "onDestroy");
		clear();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.i(TAG, "onStartCommand flags: %d, startID: %d", flags, startId);
		// START_STICKY asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}

	/**
	 * Reads config through getLoginInfo, so it relies on the non-null login check in onCreate
	 * having passed.
	 */
	public void init() {
		Logger.i(TAG, "msgservice init");
		storage = new PrivacyUtil();

		newMsgListener = new NewMsgListener();
		broadcastListener = new BroadcastMsgListener();

		EventBus.getInstance().addListener("NewMsgEvent", newMsgListener);
		EventBus.getInstance().addListener("MultiMsgEvent", newMsgListener);
		EventBus.getInstance().addListener("BroadCastMsgEvent", broadcastListener);
		EventBus.getInstance().addListener("CheckMsgServiceEvent", checkMsgListener);

		// The state event carries progress 0 on start; clear posts the same event with progress 1.
		MsgServiceStateEvent startEvent = new MsgServiceStateEvent();
		startEvent.progress = 0;
		EventBus.getInstance().post(startEvent);
        // firstLaunch is true while config 20111 is 0 or unset. On such a run, 20110 is set to the
        // current login time only if it is still -1, so an existing value is kept.
        firstLaunch = (AppContainer.getInstance().getLoginInfo().getConfig().getInt(20111, 0) == 0);
        if (firstLaunch && AppContainer.getInstance().getLoginInfo().getConfig().getLong(20110, -1) == -1) {
            AppContainer.getInstance().getLoginInfo().getConfig().setLong(20110, AppContainer.getInstance().getLoginInfo().getCurrentTime());
        }
		startImTimer();
	}

	public void clear() {
		Logger.i(TAG, "clear msgservice");
		MsgServiceStateEvent exitEvent = new MsgServiceStateEvent();
		exitEvent.progress = 1;
		EventBus.getInstance().post(exitEvent);

		stopImTimer();

		// newMsgListener is null when onCreate stopped before init because there was no login
		// info.
		if(newMsgListener != null){
			EventBus.getInstance().removeListener("NewMsgEvent", newMsgListener);
			EventBus.getInstance().removeListener("MultiMsgEvent", newMsgListener);
		}
		EventBus.getInstance().removeListener("BroadCastMsgEvent", broadcastListener);
		EventBus.getInstance().removeListener("CheckMsgServiceEvent", checkMsgListener);
	}



	/**
	 * The timer runs on the main looper, so onTick and checkImStatus run on the main thread.
	 */
	void startImTimer() {
		lastCheckTime = -1;
		imTimer = new FrameTimer(Looper.getMainLooper(), imTimerCallback);
		imTimer.start(5000, 5000);
		EventBus.getInstance().addListener("NewMsgEvent", newMsgResetListener);
		EventBus.getInstance().addListener("CheckIMStatusEvent", imStatusListener);
	}

	/**
	 * imTimer is null-checked because startImTimer does not run when onCreate returns early.
	 */
	void stopImTimer() {
		EventBus.getInstance().removeListener("NewMsgEvent", newMsgResetListener);
		EventBus.getInstance().removeListener("CheckIMStatusEvent", imStatusListener);
		if (imTimer != null) imTimer.stop();
	}

	/**
	 * Resets lastMsgTime before notifying status listener 4, so the next automatic check comes at
	 * least 30 minutes later unless CheckIMStatusEvent forces one.
	 */
	void checkImStatus() {
		lastMsgTime = System.currentTimeMillis();
		NetStatusManager.getStatusListener(4).onNetStatusChanged();
		Logger.d(TAG, "Check im status, reset time to " + lastMsgTime);
	}

}
