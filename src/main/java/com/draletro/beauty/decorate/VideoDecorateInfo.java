package com.draletro.beauty.decorate;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.draletro.beauty.activity.ShareActivity;
import com.draletro.beauty.uimodule.base.BaseFragment;
import com.moru.cdfe.R;

/**
 * The page that opens on a recorded or composed video: it plays "video_path" over and over,
 * muted unless "control_volume" is set, and hands the video on to ShareActivity.
 */
public class VideoDecorateInfo extends BaseFragment {

    private VideoView videoView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_decorate;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // With no arguments the video plays muted, and no path is set.
        final boolean withSound = args != null && args.getBoolean("control_volume", false);
        videoView = (VideoView) view.findViewById(R.id.vv_decorate_video);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Set once prepared, because the MediaPlayer is handed over only then. Looping
                // keeps the video playing until onPause.
                mp.setLooping(true);
                if (!withSound) {
                    mp.setVolume(0f, 0f);
                }
            }
        });
        if (args != null && args.getString("video_path") != null) {
            videoView.setVideoPath(args.getString("video_path"));
        }
        view.findViewById(R.id.btn_video_decorate_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        view.findViewById(R.id.btn_video_decorate_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the share page reads the same arguments: video_path, is_watermark_already_add...
                startActivity(new Intent(getActivity(), ShareActivity.class).putExtras(getArguments()));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts or resumes playback each time the page comes back to the front. onPause pauses
        // it.
        videoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
    }
}
