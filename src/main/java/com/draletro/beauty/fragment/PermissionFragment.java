package com.draletro.beauty.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.draletro.beauty.uimodule.base.BaseFragment;
import com.lemon.app.util.PermissionUtils;
import com.lemon.faceu.common.window.WindowUtils;
import com.moru.cdfe.R;

/**
 * The page shown when a permission can only be granted in the system settings. Its arguments say
 * which ones are missing (camera_permission, audio_permission, storage_permission). It closes with
 * RESULT_OK once they are all granted, or RESULT_CANCELED when the user closes it; the result goes
 * to the page that started it (its target fragment and request code).
 */
public class PermissionFragment extends BaseFragment {
    private boolean cameraPermission;
    private boolean audioPermission;
    private boolean storagePermission;
    /**
     * Set by the first finish: the close button and a return to the page can both finish it, and
     * only one result is sent.
     */
    private boolean finished = false;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_permission_fragment;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without arguments all three flags stay false, so allGranted is true and the page closes
        // with RESULT_OK as soon as it is visible.
        if (args != null) {
            cameraPermission = args.getBoolean("camera_permission", false);
            audioPermission = args.getBoolean("audio_permission", false);
            storagePermission = args.getBoolean("storage_permission", false);
        }
        view.findViewById(R.id.tv_permission_camera).setVisibility(cameraPermission ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.tv_permission_audio).setVisibility(audioPermission ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.tv_permission_storage).setVisibility(storagePermission ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btn_permission_open_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing waits for the settings page; the grant is checked again when this page
                // becomes visible.
                WindowUtils.openSettings(getActivity());
            }
        });
        view.findViewById(R.id.btn_permission_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(Activity.RESULT_CANCELED);
            }
        });
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Runs each time the page comes back, for example from the system settings. The activity
        // is needed for the permission checks, so a detached page does nothing.
        if (getActivity() != null && allGranted()) {
            finish(Activity.RESULT_OK);
        }
    }

    private boolean allGranted() {
        // A permission that was not asked for counts as granted.
        return (!cameraPermission || PermissionUtils.hasPermissions(getActivity(), new String[]{"android.permission.CAMERA"}))
                && (!audioPermission || PermissionUtils.hasPermissions(getActivity(), new String[]{"android.permission.RECORD_AUDIO"}))
                && (!storagePermission || PermissionUtils.hasPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}));
    }

    private void finish(int resultCode) {
        if (finished) {
            return;
        }
        finished = true;
        setResult(resultCode, null);
        finish();
    }
}
