/*
 * Checks, under Robolectric, that a GiftAdapter attached to a ListView shows the gifts given to
 * setData, binds each row's name and "x count" text, and rebinds a passed-in row for another
 * position. It also checks that setData(null) leaves zero rows. The gifts are parsed from JSON
 * with Gson, so the test relies on UserGift reading the keys name, img and count.
 */
package com.midalio.android.fate_it.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.midalio.android.fate_it.bean.UserGift;
import com.ralrarix.xl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseListAdapterTest {

    /**
     * Returns the text of a TextView found by id inside a row; the cast throws ClassCastException
     * if the id names another kind of view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** As MyGiftActivity shows the gifts, and RedBoxRecordAct empties a tab while it loads. */
    @Test
    public void rowsAreBoundFromSetDataAndReboundWhenReused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        GiftAdapter adapter = new GiftAdapter();
        list.setAdapter(adapter);
        List<UserGift> gifts = new ArrayList<>(Arrays.asList(new Gson().fromJson(
                "[{\"name\":\"玫瑰\",\"img\":\"\",\"count\":3},{\"name\":\"跑车\",\"img\":\"\",\"count\":1}]",
                UserGift[].class)));

        adapter.setData(gifts);
        assertEquals(2, list.getCount());
        View row = adapter.getView(0, null, list);
        assertEquals("玫瑰", text(row, R.id.a5p));
        assertEquals("x 3", text(row, R.id.a5o));
        // Position 0's row is passed back as convertView and must come back as the same View
        // rebound to position 1, so leftover text from position 0 would fail the next two checks.
        assertSame(row, adapter.getView(1, row, list));
        assertEquals("跑车", text(row, R.id.a5p));
        assertEquals("x 1", text(row, R.id.a5o));

        adapter.setData(null);
        assertEquals(0, list.getCount());
    }
}
