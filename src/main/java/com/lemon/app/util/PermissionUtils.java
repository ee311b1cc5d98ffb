package com.lemon.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks and requests. A request from a FragmentActivity goes through a small
 * fragment added for it, which receives the system's answer and hands it to the callback.
 */
public class PermissionUtils {

    /**
     * The system echoes this code back with its answer. Both request paths use it.
     */
    private static final int REQUEST_CODE = 0x51;

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Refused with "don't ask again": not granted, and the system no longer shows its prompt.
     * Meant for after a request was refused.
     */
    public static boolean isPermanentlyDenied(Activity activity, String permission) {
        // shouldShowRationale is also false before the first request, so this reads true then as
        // well. It only means something after a refusal.
        return !hasPermissions(activity, new String[]{permission}) && !shouldShowRationale(activity, permission);
    }

    /**
     * Granted permissions answer at once. Otherwise the system is asked; an activity that cannot
     * host the request fragment gets the plain system request and no answer.
     */
    public static void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        // This also covers an empty permissions array, which hasPermissions reports as granted.
        if (hasPermissions(activity, permissions)) {
            callback.onResult(true);
            return;
        }
        // Only the fragment path reaches the callback. With a plain Activity, the answer goes to
        // that activity's own onRequestPermissionsResult.
        if (activity instanceof FragmentActivity) {
            RequestFragment fragment = new RequestFragment();
            fragment.permissions = permissions;
            fragment.callback = callback;
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .add(fragment, "permission_request").commitAllowingStateLoss();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        }
    }

    public static class RequestFragment extends Fragment {
        String[] permissions;
        PermissionCallback callback;

        @Override
        public void onStart() {
            super.onStart();
            // The request waits until the fragment is started. Clearing permissions afterwards
            // stops a later onStart, such as the one after the system dialog closes, from asking
            // again.
            if (permissions != null) {
                requestPermissions(permissions, REQUEST_CODE);
                permissions = null;
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (getFragmentManager() != null) {
                // The fragment removes itself as soon as any answer arrives.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (callback == null) {
                return;
            }
            // An empty answer means the request was interrupted.
            if (grantResults.length == 0) {
                callback.onRetry();
                return;
            }
            boolean granted = true;
            for (int result : grantResults) {
                // Any single refusal makes the result false. For example, {GRANTED, DENIED} gives
                // false.
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            callback.onResult(granted);
        }
    }
}
