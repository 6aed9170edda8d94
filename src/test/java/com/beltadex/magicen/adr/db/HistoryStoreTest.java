/*
 * Checks HistoryStore on Robolectric's application context. Saving an existing video id replaces
 * that row, query returns items newest first by timestamp, below a cursor and up to a limit, and
 * delete removes the items it is given.
 */
package com.beltadex.magicen.adr.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.beltadex.magicen.adr.model.HistoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryStoreTest {

    /**
     * Only id, position and timestamp vary between items; the title comes from the id, so a
     * replaced row can be told apart.
     */
    private static HistoryItem item(String id, long position, long timestamp) {
        HistoryItem item = new HistoryItem(id, 1, "title " + id, "cover", 2, 0, 60000, position);
        item.setTimestamp(timestamp);
        return item;
    }

    private static List<String> ids(List<HistoryItem> items) {
        List<String> ids = new ArrayList<>();
        for (HistoryItem item : items) ids.add(item.getVideoId());
        return ids;
    }

    @Test
    public void savesReplacesPagesAndDeletes() {
        HistoryStore store = HistoryStore.getInstance(RuntimeEnvironment.getApplication());
        store.save(item("p1", 1000, 100));
        store.save(item("p2", 2000, 200));
        // Same id as the first save, with a later timestamp and position, so it must replace p1
        // rather than add a third row.
        store.save(item("p1", 5000, 300));

        assertEquals(List.of("p1", "p2"), ids(store.query(-1, 10)));
        assertEquals(List.of("p1"), ids(store.query(-1, 1)));
        // A cursor of 300 returns only items older than 300, which leaves p1 out; -1 returns
        // everything.
        assertEquals(List.of("p2"), ids(store.query(300, 10)));
        assertEquals(Collections.emptyList(), store.query(200, 10));
        HistoryItem p1 = store.findById("p1");
        assertEquals(5000, p1.getCurrentPosition());
        assertEquals(300, p1.getTimestamp());
        assertEquals("title p1", p1.getName());

        // Deletes whatever the query returns, here only p2.
        store.delete(store.query(300, 10));
        assertNull(store.findById("p2"));
        assertEquals(List.of("p1"), ids(store.query(-1, 10)));
    }
}
