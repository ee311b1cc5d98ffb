/*
 * Opens either the logged-in user's home page or another user's page by implicit intent action,
 * passing the other uid when needed and always an "h5" entry extra. Afterwards it reports an
 * "enter_personal_page" analytics event carrying the uid and entry place.
 */
package com.draletro.beauty.basisplatform.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lemon.faceu.common.core.AppContainer;
import com.draletro.beauty.report.analytics.Analytics;
import com.draletro.beauty.report.analytics.EventListener;

import java.util.HashMap;

public class PersonalPageNavigator {
    public static void openPersonalPage(Context context, String uid, String entryPlace) {
        String ownerUid = AppContainer.getInstance().getLoginInfo().getUid();
        // ownerUid must be non-null; a null uid simply opens the other-user page.
        boolean isSelf = ownerUid.equals(uid);
        Intent intent = new Intent();

        if (isSelf) {
            intent.setAction("com.lemon.faceu.MyHomePageActivity");
        } else {
            intent.setAction("com.lemon.faceu.OtherHomePageActivity");
            intent.putExtra("uid", uid);
        }
        intent.putExtra("entry", "h5");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        //如果调用者不是Activity,需要设置为新的任务栈
        if (!(context instanceof Activity)) {
            // Needed because starting an activity from a non-Activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        reportPersonalPageEnter(uid, entryPlace);
    }

    public static void reportPersonalPageEnter(String uid, String entryPlace) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("enter_from", entryPlace);
        Analytics.reportEvent("enter_personal_page", params, new EventListener[]{EventListener.TOUTIAO});
    }
}
