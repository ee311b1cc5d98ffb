package com.a;

import android.database.Cursor;

import com.a.a.a.a.params.EffectParamsParser;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.effect.EffectDbAdapter;
import com.lemon.faceu.common.storage.EffectStorage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EffectParamsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void paramsFileOfAnEffectFolderIsParsedIntoTheEffectDatabase() throws Exception {
        // The common database is reached through AppContainer, so AppContainer is initialized with
        // Robolectric's application first.
        AppContainer.initialize(RuntimeEnvironment.getApplication());
        EffectDbAdapter adapter = new EffectDbAdapter(AppContainer.getInstance().getCommonResDb());
        EffectStorage storage = new EffectStorage(adapter);

        File folder = tmp.newFolder("effect_7");
        FileOutputStream out = new FileOutputStream(new File(folder, "params"));
        out.write("{\"cyclicCount\":3,\"isVoicemorph\":true,\"panelTips\":\"smile\"}".getBytes("UTF-8"));
        out.close();
        EffectParamsParser.INSTANCE.writeParams(storage, 7L, folder.getPath());
        // This folder has no params file, yet a row is still written for id 8 with default values.
        EffectParamsParser.INSTANCE.writeParams(storage, 8L, new File(tmp.getRoot(), "missing").getPath());

        // Ordered by id, so the first row is 7 and the second is 8.
        Cursor c = adapter.getDatabase().rawQuery(
                "select cyclicCount, voicemorph, panelTips, filterable from effect_params where id in (7, 8) order by id", null);
        assertTrue(c.moveToFirst());
        assertEquals(3, c.getInt(0));
        // isVoicemorph true is stored as 1 in the voicemorph column.
        assertEquals(1, c.getInt(1));
        assertEquals("smile", c.getString(2));
        // filterable is absent from the file and defaults to -1.
        assertEquals(-1, c.getInt(3));
        assertTrue(c.moveToNext());
        // The row without a file has cyclicCount 0 and the same filterable -1.
        assertEquals(0, c.getInt(0));
        assertEquals(-1, c.getInt(3));
        c.close();
    }
}
