/*
 * Retries failed log uploads whenever the network state changes. Each qualifying event posts
 * uploadLogs to the AppContainer worker looper, which loads the ids with status 1 and works
 * through them one at a time, starting each step 1000 ms after the previous upload finishes. The
 * uploading flag stops a second event from starting a parallel run until the list is used up.
 */
package com.draletro.beauty.data;

import android.os.Handler;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.event.NetworkStateChangeEvent;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.basisplatform.log.LogUploader;

import java.util.List;

public class NetChangeLogUploader extends EventListener {

    /**
     * Ids queued for the current run, taken from the front; each new run replaces the whole list.
     */
    List<Long> pendingLogIds;
    boolean uploading = false;

    @Override
    public boolean onEvent(Event event) {
        NetworkStateChangeEvent neEvent = (NetworkStateChangeEvent) event;
        // A progress of 0 is ignored; any other value, negative ones included, starts a retry run.
        if (neEvent.progress != 0) {
            (new Handler(AppContainer.getInstance().getWorkerThread().getLooper())).post(new Runnable() {
                @Override
                public void run() {
                    uploadLogs();
                }
            });
        }
        return false;
    }

    void uploadLogs() {
        if (uploading) {
            Logger.i("NetChangeLsnForLog", "uploading log");
            return;
        }
        uploading = true;
        Logger.i("NetChangeLsnForLog", "retry failed log upload");

        // Example: ids [5, 7] give two uploads. Once the second finishes and a further 1000 ms
        // pass, the empty list ends the run and clears uploading.
        pendingLogIds = AppContainer.getInstance().getLoginInfo().getUploadStorage().getIdsByStatus(1);
        uploadNextLog();
    }

    void uploadNextLog() {
        if (pendingLogIds == null || pendingLogIds.isEmpty()) {
            Logger.i("NetChangeLsnForLog", "no more failed upload need to be done");
            uploading = false;
            return;
        }
        long curId = pendingLogIds.get(0);
        pendingLogIds.remove(0);

        // entries that no longer exist are dropped instead of uploaded
        if (AppContainer.getInstance().getLoginInfo().getUploadStorage().query(curId) == null) {
            AppContainer.getInstance().getLoginInfo().getUploadStorage().remove(curId);
            scheduleNextUpload();
            return;
        }

        Logger.i("NetChangeLsnForLog", "retry upload, id: " + curId);
        LogUploader uploader = new LogUploader();
        // The next id is scheduled only from onFinish, so uploads never overlap, and uploading
        // stays true until that chain reaches an empty list.
        uploader.upload(curId, new LogUploader.Callback() {
            @Override
            public void onFinish() {
                scheduleNextUpload();
            }
        });
    }

    void scheduleNextUpload() {
        (new Handler(AppContainer.getInstance().getWorkerThread().getLooper())).postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadNextLog();
            }
        }, 1000);
    }

}
