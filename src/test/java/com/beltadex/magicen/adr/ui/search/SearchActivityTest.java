/*
 * Drives the search screen end to end under Robolectric, with ServerRule answering the suggestion
 * and result requests. The helper shown runs the main looper before asking which fragment fills
 * the container, so every check sees the fragment after pending transactions have committed. The
 * helper list reads the RecyclerView inside that fragment. The tests follow the path from typing
 * to suggestions to results. They check that the picked or typed word lands in AppConfigHolder's
 * search history, and that a fresh activity shows that history and can clear it.
 */
package com.beltadex.magicen.adr.ui.search;

import static com.beltadex.magicen.adr.testutil.ServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.manager.AppConfigHolder;
import com.beltadex.magicen.adr.testutil.ServerRule;
import com.beltadex.magicen.adr.widgets.TagGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Fragment swaps caused by text changes and clicks commit only when the looper runs, so
     * without the idle the previous fragment would still be returned.
     */
    private static Fragment shown(SearchActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /**
     * The casts are unchecked, so this throws if the shown fragment has no view or no RecyclerView
     * under recycler_view; callers use it only once a list-bearing fragment is showing.
     */
    private static RecyclerView list(SearchActivity activity) {
        return (RecyclerView) shown(activity).getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void suggestionPickShowsResultsAndGoesIntoHistory() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText input = (EditText) activity.findViewById(R.id.et_search_word);
        // Typing a non-empty word is enough to swap in the suggestion fragment; no editor action
        // is needed.
        input.setText("app");
        assertTrue(shown(activity) instanceof SearchAssociationFragment);
        // Suggestions arrive asynchronously from the server, so the test waits for a non-empty
        // adapter instead of asserting at once.
        idleUntil(() -> list(activity).getAdapter().getItemCount() > 0);
        RecyclerView suggestions = list(activity);
        // Measuring and laying out in a 1000x1000 box creates the child views; without it,
        // getChildAt(0) has nothing to return.
        suggestions.measure(0, 0);
        suggestions.layout(0, 0, 1000, 1000);
        assertEquals("apple", ((TextView) suggestions.getChildAt(0)).getText().toString());
        suggestions.getChildAt(0).performClick();

        assertTrue(shown(activity) instanceof SearchResultFragment);
        // While results are shown, the right-hand text reads as the cancel string.
        assertEquals(activity.getString(R.string.cancel), ((TextView) activity.findViewById(R.id.tv_right)).getText());
        idleUntil(() -> list(activity).getAdapter().getItemCount() > 0);
        // Only "apple" is stored, so picking records the suggestion's text, not the typed prefix
        // "app".
        assertEquals(Arrays.asList("apple"), AppConfigHolder.getInstance().getSearchHistory());

        // A second activity reads the history left by the first, so its default SearchFragment
        // shows the history block with one tag.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchFragment history = (SearchFragment) shown(again);
        TagGroup tags = (TagGroup) history.getView().findViewById(R.id.tag_group);
        assertEquals(View.VISIBLE, history.getView().findViewById(R.id.ll_history).getVisibility());
        assertEquals(1, tags.getChildCount());
        // One click must both empty the stored history and hide the history block.
        history.getView().findViewById(R.id.iv_clear_history).performClick();
        assertTrue(AppConfigHolder.getInstance().getSearchHistory().isEmpty());
        assertEquals(View.GONE, history.getView().findViewById(R.id.ll_history).getVisibility());
    }

    @Test
    public void keyboardSearchActionSearchesAndEmptySearchDoesNothing() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText input = (EditText) activity.findViewById(R.id.et_search_word);
        // An empty field makes the search action a no-op: the default SearchFragment stays, and
        // tapping the right-hand button leaves it as well.
        activity.onEditorAction(input, EditorInfo.IME_ACTION_SEARCH, null);
        assertTrue(shown(activity) instanceof SearchFragment);
        activity.findViewById(R.id.tv_right).performClick();
        assertTrue(shown(activity) instanceof SearchFragment);

        input.setText("friend");
        // With text present, the same action switches to results and stores "friend" as the only
        // history entry.
        activity.onEditorAction(input, EditorInfo.IME_ACTION_SEARCH, null);
        assertTrue(shown(activity) instanceof SearchResultFragment);
        assertEquals(Arrays.asList("friend"), AppConfigHolder.getInstance().getSearchHistory());
    }
}
