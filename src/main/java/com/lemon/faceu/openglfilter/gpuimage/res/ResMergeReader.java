package com.lemon.faceu.openglfilter.gpuimage.res;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads single frames out of a merged animation. The index file has one line per frame,
 * "offset length": where that frame's encoded image starts in the data file and how many bytes
 * it has.
 */
public class ResMergeReader {
    private final String dataPath;
    private final String indexPath;
    /**
     * Empty until init succeeds, so readFrame returns null for any index before then.
     */
    private long[] offsets = new long[0];
    private int[] lengths = new int[0];

    public ResMergeReader(String dataPath, String indexPath) {
        this.dataPath = dataPath;
        this.indexPath = indexPath;
    }

    /**
     * Reads the index.
     */
    public void init() throws IOException {
        // Entries are collected first and the arrays replaced only after the whole file parsed, so
        // a failed init leaves the previous index in place.
        List<long[]> entries = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new FileReader(indexPath));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Blank or whitespace-only lines are skipped, not counted as frames.
                if (line.isEmpty()) {
                    continue;
                }
                String[] items = line.split("\\s+");
                try {
                    // Only the first two numbers are used. A line with one item or a non-number
                    // throws a RuntimeException, rethrown as IOException naming the line.
                    entries.add(new long[]{Long.parseLong(items[0]), Long.parseLong(items[1])});
                } catch (RuntimeException e) {
                    throw new IOException("bad index line: " + line, e);
                }
            }
        } finally {
            reader.close();
        }
        offsets = new long[entries.size()];
        lengths = new int[entries.size()];
        for (int i = 0; i < offsets.length; ++i) {
            offsets[i] = entries.get(i)[0];
            // Lengths are kept as int, the size of the byte array each frame is read into.
            lengths[i] = (int) entries.get(i)[1];
        }
    }

    /**
     * Decodes frame index, into reuse when it is a mutable bitmap that fits. Returns null for an
     * index past the last frame or a frame that cannot be read.
     */
    public Bitmap readFrame(int index, Bitmap reuse) {
        // Checked first, so a bad index costs no file access.
        if (index < 0 || index >= offsets.length) {
            return null;
        }
        // Example: with index lines "0 5120" and "5120 4800", frame 1 is bytes 5120 to 9919.
        byte[] data = new byte[lengths[index]];
        try {
            // The data file is opened and closed on every call; readFully fails on a short file
            // and the frame then reads as null.
            RandomAccessFile file = new RandomAccessFile(dataPath, "r");
            try {
                file.seek(offsets[index]);
                file.readFully(data);
            } finally {
                file.close();
            }
        } catch (IOException e) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Mutable so the returned bitmap can be handed back as reuse next time.
        options.inMutable = true;
        if (reuse != null && reuse.isMutable() && !reuse.isRecycled()) {
            options.inBitmap = reuse;
            try {
                return BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } catch (IllegalArgumentException e) {
                // reuse does not fit this frame: decode into a new bitmap
                options.inBitmap = null;
            }
        }
        // Also returns null when the bytes don't decode to an image.
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
