package com.lemon.faceu.common.effect;

import android.database.sqlite.SQLiteDatabase;

import com.effect.platform.local.storage.writer.EffectWriter;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.storage.EffectParams;
import com.lemon.faceu.common.storage.EffectStorage;
import com.lemon.faceu.common.storage.ObjectCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class EffectStoreTest {

    @Test
    public void cameraEffectRecordIsReadResetAndReadBack() {
        AppContainer.initialize(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = AppContainer.getInstance().getCommonResDb().getWritableDatabase();
        // The row goes in with raw SQL as downloadStatus 3, effectFlag 1 and type 2.
        db.execSQL("INSERT INTO effect_res (id, type, downloadStatus, unzipPath, effectFlag) VALUES (?, ?, ?, ?, ?)",
                new Object[]{42L, 2, 3, "/effects/42", 1});
        EffectParams params = new EffectParams();
        params.setId(42L);
        params.setTouchable(1);
        params.setVolumeControl(1);
        // The params are written to a separate store. touchable 1 later reads back as enable flag
        // 1 and touch mode 1 on the record.
        EffectWriter.write(params, AppContainer.getInstance().getEffectStorage());

        EffectStorage store = AppContainer.getInstance().getEffectResDb();
        final long[] changed = new long[2];
        // Only changes to type 2 objects reach this listener.
        store.addListener(2, new ObjectCache.ChangeListener() {
            @Override
            public void onChanged(int type, long objectId, long eventMask) {
                changed[0] = objectId;
                changed[1] = eventMask;
            }
        });

        EffectInfo record = store.findById(42L);
        assertEquals("/effects/42", record.getFilePath());
        assertEquals(1, record.getEffectFlag());
        assertEquals(2, record.type);
        assertEquals(1, record.getEnableFlag());
        assertEquals(1, AppContainer.getInstance().getEffectStorage().getEffect(42L).getVolumeControl());
        // An effect present in effect_res still has no download record.
        assertNull(AppContainer.getInstance().getEffectDownloadDb().findById(42L));

        record.setState(0);
        // setState, setFilePath and setFlag are read back as downloadStatus, unzipPath and
        // effectFlag.
        record.setFilePath("");
        record.setFlag(0);
        store.update(record);

        EffectInfo again = store.findById(42L);
        assertEquals(0, again.getDownloadStatus());
        assertEquals("", again.getUnzipPath());
        assertEquals(0, again.getEffectFlag());
        // Touch mode comes from the params, so update leaves it at 1.
        assertEquals(1, again.getTouchMode());
        assertEquals(42L, changed[0]);
        // The last change notification carries 0x10 | 0x20 | 0x80 = 0xB0.
        assertEquals(0x10 | 0x20 | 0x80, changed[1]);
    }
}
