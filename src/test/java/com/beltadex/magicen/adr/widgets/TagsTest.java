/*
 * Checks two tag widgets. TagGroup lays tags out in wrapping rows and reports a tap as position
 * and text. In TagFlowLayout with TagAdapter, tapping a tag selects it alone, and the adapter
 * reports the selected tags as a list.
 */
package com.beltadex.magicen.adr.widgets;

import android.app.Activity;
import android.os.Looper;

import com.beltadex.magicen.adr.widgets.flowlayout.TagAdapter;
import com.beltadex.magicen.adr.widgets.flowlayout.TagFlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TagsTest {

    /**
     * Built anew for each test, since JUnit makes one instance per test method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void tagGroupReportsTappedTag_andWrapsToNewLines() {
        TagGroup group = new TagGroup(activity);
        List<String> tags = new ArrayList<>();
        // Twenty tags are more than one row's width holds, so the group has to wrap.
        for (int i = 0; i < 20; i++) {
            tags.add("keyword" + i);
        }
        group.setTags(tags);
        final List<String> clicks = new ArrayList<>();
        group.setOnTagClickListener((position, tag) -> clicks.add(position + ":" + tag));
        activity.setContentView(group);
        // Lets the layout pass run, so tops and right edges are real when checked.
        shadowOf(Looper.getMainLooper()).idle();

        group.getChildAt(3).performClick();
        assertEquals(Arrays.asList("3:keyword3"), clicks);
        int last = group.getChildCount() - 1;
        // A later top than the first tag's means the last tag went to a lower row. The next check
        // means it does not run past the group's width.
        assertTrue(group.getChildAt(last).getTop() > group.getChildAt(0).getTop());
        assertTrue(group.getChildAt(last).getRight() <= group.getWidth());
    }

    @Test
    public void tagAdapterSelectsOneTagAndReportsIt() {
        TagFlowLayout layout = new TagFlowLayout(activity);
        TagAdapter<String> adapter = new TagAdapter<>(activity, Arrays.asList("all", "school", "exam"));
        layout.setAdapter(adapter);
        final List<List<String>> selections = new ArrayList<>();
        // Each selection event appends the list of tags selected at that moment.
        adapter.setOnSelectListener(selections::add);

        adapter.getTagView(1).performClick();
        adapter.getTagView(2).performClick();

        // Single choice: choosing exam replaces school rather than adding to it.
        assertEquals(Arrays.asList(Arrays.asList("school"), Arrays.asList("exam")), selections);
        // setAdapter added one child per tag.
        assertEquals(3, layout.getChildCount());
        assertFalse(adapter.getTagView(1).isSelected());
        assertTrue(adapter.getTagView(2).isSelected());
    }
}
