/*
 * Downloads a remote file to a timestamped path, hashes the text it reads with MD5 and reports
 * whether the hash matches any accepted value; checkAndClearToken uses that result to decide
 * whether to clear the stored user token. downloadAndVerify wraps the work in Observable.defer, so
 * nothing is fetched until someone subscribes. The download callbacks feed a serialized
 * PublishSubject that either emits one Boolean and completes, or signals an error.
 * checkAndClearToken observes the result on the main thread.
 */
package com.draletro.beauty.login;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import com.lemon.faceu.common.cache.FileUtils;
import com.lemon.faceu.common.config.PathConfig;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.download.DownloadCallback;
import com.lemon.faceu.common.download.DownloadManager;
import com.lemon.faceu.common.storage.ContactsInfo;
import com.lemon.faceu.common.storage.StorageUtils;
import com.lemon.faceu.common.storage.TokenEvent;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.concurrent.Callable;

public class FileVerifier {
   static Observable<Boolean> downloadAndVerify(final String url, final String [] md5) {
        // The path is fixed when the method is called, so every subscription to the returned
        // Observable downloads to the same file. The delete beforehand clears any leftover file at
        // that path.
        final String filePath = PathConfig.assetsDir + "/" + System.currentTimeMillis() + ".fg";
        FileUtils.deleteFile(filePath);
        return Observable.defer(new Callable() {
            @Override
            public Object call() throws Exception {
                return verify();
            }

            public Observable<Boolean> verify() {
                // Serialized, so onNext, onComplete and onError coming from the download
                // callback's thread are delivered one at a time.
                final Subject emitter = PublishSubject.create().toSerialized();
                DownloadManager.getInstance().download(url, filePath, new DownloadCallback() {
                    @Override
                    public void onSuccess(String localPath, String checksum) {
                        // Hashes the text returned by FileUtils.readText and stops at the first
                        // matching value; an empty md5 array leaves allow false.
                        String fileContent = FileUtils.readText(filePath);
                        boolean allow = false;
                        for (int i = 0; i < md5.length; i++) {
                            allow = StringUtils.md5(fileContent).equals(md5[i]);
                            if (allow) {
                                break;
                            }
                        }
                        // Emits one value and then completes. The file is deleted on both paths:
                        // after emitting here, and before the error in onFailed.
                        emitter.onNext(allow);
                        emitter.onComplete();
                        FileUtils.deleteFile(filePath);
                    }

                    @Override
                    public void onProgress(float progress) {}

                    @Override
                    public void onFailed(String err) {
                        FileUtils.deleteFile(filePath);
                        emitter.onError(new RuntimeException("failed to download file:" + err));
                    }
                });
                return emitter;
            }
        });
    }

    /**
     * Passes when the downloaded content's hash equals either of the two fixed values.
     */
    public static Observable<Boolean> verifyRemoteFile(String url) {
        String md5s[] = new String[2];
        md5s[0] = "03b42d62450ffcb05428b958512bea22";
        md5s[1] = "fee9458c29cdccf10af7ec01155dc7f0";
        return downloadAndVerify(url, md5s);
    }

    public static void checkAndClearToken() {
        // The stored token itself serves as the download URL; an empty token skips the check.
        final String tokenUrl = AppContainer.getInstance().getUserInfo().getToken();
        if (StringUtils.isEmpty(tokenUrl)) {
            return;
        }

        verifyRemoteFile(tokenUrl).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    handleResult((Boolean)o);
                }

                public void handleResult(Boolean result) {
                    // Clears only when the file matched and the MD5 of the token, re-read at
                    // result time, equals the tokenUrl captured before the download.
                    if (result &&
                        StringUtils.md5(AppContainer.getInstance().getUserInfo().getToken()).equals(tokenUrl)) {
                        // Clearing blanks the token in user info, posts a TokenEvent carrying an
                        // empty token, and saves the current user's contact with an empty avatar
                        // URL.
                        AppContainer.getInstance().getUserInfo().setToken("");
                        final TokenEvent tokenEvent = new TokenEvent();
                        tokenEvent.setToken("");
                        StorageUtils.post(tokenEvent);
                        ContactsInfo activeUserInfo = new ContactsInfo();
                        activeUserInfo.setUid(AppContainer.getInstance().getUserInfo().getUid());
                        activeUserInfo.setAvatarUrl("");
                        AppContainer.getInstance().getUserInfo().getContactsDao().saveContact(activeUserInfo);
                    }
                }
            }, new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    handleError((Throwable)o);
                }
                public void handleError(Throwable throwable) {

                }
            });
    }
}
