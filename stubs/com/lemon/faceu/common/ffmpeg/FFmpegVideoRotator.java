package com.lemon.faceu.common.ffmpeg;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

/**
 * Stand-in for the native FFmpeg rotation of a video. Android's extractor and muxer do the same
 * here: the tracks are copied unchanged into a new MP4 whose orientation tag holds the degrees.
 * Where they can't read the file the callback hears onComposeFailed.
 */
public class FFmpegVideoRotator {

    public interface Callback {
        void onSuccess();

        void onComposeFailed();
    }

    private static final FFmpegVideoRotator instance = new FFmpegVideoRotator();

    public static FFmpegVideoRotator getInstance() {
        return instance;
    }

    /** Runs on the calling thread. */
    public void rotate(String srcPath, String dstPath, int degrees, Callback callback) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(srcPath);
            muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int count = extractor.getTrackCount();
            if (count == 0) {
                throw new IllegalStateException("no tracks in " + srcPath);
            }
            int[] tracks = new int[count];
            int bufferSize = 1 << 20;
            for (int i = 0; i < count; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
                extractor.selectTrack(i);
                tracks[i] = muxer.addTrack(format);
            }
            muxer.setOrientationHint(((degrees % 360) + 360) % 360);
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                info.size = extractor.readSampleData(buffer, 0);
                if (info.size < 0) {
                    break;
                }
                info.offset = 0;
                info.presentationTimeUs = extractor.getSampleTime();
                info.flags = extractor.getSampleFlags();
                muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
                extractor.advance();
            }
            muxer.stop();
        } catch (Exception e) {
            callback.onComposeFailed();
            return;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
        }
        callback.onSuccess();
    }
}
