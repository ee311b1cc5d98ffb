package com.draletro.beauty.decorate;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.draletro.beauty.scoreguide.ScoreGuide;
import com.draletro.beauty.uimodule.base.BaseFragment;
import com.draletro.beauty.watermark.WaterMarkAdapter;
import com.lemon.faceu.common.cache.FileUtils;
import com.lemon.faceu.common.cache.ImageUtils;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.plugin.camera.frame.PreviewFrameHolder;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.lm.fucamera.display.CaptureAnimation;
import com.lm.fucamera.display.FrameBitmapSource;
import com.moru.cdfe.R;

import java.io.File;

/**
 * The page that opens on a taken photo (its arguments come from the camera page): it shows the
 * frame the camera page left in PreviewFrameHolder. When it is handed to the camera's capture
 * animation first, its content fades in with that animation. Save keeps the shot as the album
 * page's save does; with auto-save on (user config 20098) it is saved as the page opens.
 */
public class DecorateInfo extends BaseFragment implements CaptureAnimation.AnimationCallback {

    private View contentView;

    /**
     * Written by the animation callbacks from whatever thread calls them. The posted runnable and
     * initView read the newest value. A value set before initView becomes the alpha the content
     * starts with.
     */
    private volatile float contentAlpha = 1f;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_decorate_info;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        contentView = view.findViewById(R.id.fl_decorate_content);
        // The animation may have begun before this view existed, so the alpha it last set is
        // applied now.
        contentView.setAlpha(contentAlpha);
        FrameBitmapSource shot = PreviewFrameHolder.getInstance().getFrame();
        // Without a frame there is nothing to show or save: the save button gets no listener and
        // auto-save is skipped.
        if (shot != null) {
            final Bitmap picture = shot.getBitmap();
            ImageView photo = new ImageView(view.getContext());
            photo.setImageBitmap(picture);
            ((ViewGroup) contentView).addView(photo);
            view.findViewById(R.id.btn_decorate_save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    save(picture);
                }
            });
            if (AppContainer.getInstance().getLoginInfo().getUserConfig().getInt(20098, 0) == 1) {
                save(picture);
            }
        }
        view.findViewById(R.id.btn_decorate_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Writes the picture as a JPEG into the save folder in the background, the chosen watermark in
     * its lower right corner while the watermark setting is on, and tells the folder or the failure.
     */
    private void save(final Bitmap picture) {
        // The activity is captured now because the worker may run after the fragment has left it,
        // when getActivity() would return null.
        final Activity act = getActivity();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String path = FileUtils.getSaveDir(false);
                String savedPath = path + "/" + FileUtils.generateFileName() + ".jpg";
                StringUtils.createDir(path);
                boolean saveSuc = ImageUtils.saveBitmap(withWatermark(act, picture), new File(savedPath),
                        Bitmap.CompressFormat.JPEG);
                FileUtils.notifyMediaScan(act.getApplicationContext(), savedPath);
                if (saveSuc) {
                    // Only a successful write counts towards the score guide.
                    new ScoreGuide(act).increaseSaveTimes();
                }
                // The toast shows the folder on success and the failure text otherwise.
                final String result = saveSuc ? path : "保存失败";
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(act, result, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, "save_shot");
    }

    private static Bitmap withWatermark(Activity act, Bitmap picture) {
        int mark = WaterMarkAdapter.getChosenMark();
        // A mark of 0 means none is chosen. The setting counts as on unless it is stored as
        // something other than "true".
        if (mark == 0 || !"true".equals(AppContainer.getInstance().getKeyValueStore()
                .getString("sys_setting_watermark_click", "true"))) {
            return picture;
        }
        // Drawing goes onto a copy so the shown picture is left as it is. The copy is mutable, as
        // drawing through a Canvas requires.
        Bitmap marked = picture.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap art = BitmapFactory.decodeResource(act.getResources(), mark);
        // Placed in the lower right with a 16 px margin. For example, a 1080x1440 shot with a
        // 200x80 mark puts the mark at (864, 1344).
        new Canvas(marked).drawBitmap(art, marked.getWidth() - art.getWidth() - 16,
                marked.getHeight() - art.getHeight() - 16, null);
        return marked;
    }

    @Override
    public void onAnimationStart() {
        applyAlpha(0f);
    }

    @Override
    public void onAnimationProgress(float percentage) {
        applyAlpha(percentage);
    }

    @Override
    public void onAnimationEnd() {
        applyAlpha(1f);
    }

    private void applyAlpha(final float alpha) {
        contentAlpha = alpha;
        // The runnable reads contentAlpha when it runs rather than alpha, so a burst of progress
        // posts all apply the newest value. The null check covers calls that arrive before
        // initView.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (contentView != null) {
                    contentView.setAlpha(contentAlpha);
                }
            }
        });
    }
}
