package com.elromex.starfax.observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.elromex.starfax.ui.sendfax.Provider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The page store of the send screen is such a list; its observers redraw the pages.
 */
public class ObservableListTest {

    @Test
    public void observersHearOfReplacedAndClearedItemsOnly() {
        KeyedObservableList<String, Page> pages = new KeyedObservableList<>();
        List<String> heard = new ArrayList<>();
        pages.registerObserver(new ListObserver<Page>() {
            @Override
            public void onItemInserted(ObservableList<Page> list, int position, Page item) {
            }

            @Override
            public void onItemSet(ObservableList<Page> list, int position, Page item) {
                heard.add("set " + position + " " + item.key);
            }

            @Override
            public void onItemRemoved(ObservableList<Page> list, int position, Page item) {
                heard.add("removed " + position + " " + item.key);
            }
        });
        pages.add(new Page("a"));
        pages.add(new Page("b"));

        // A page that is no longer in the list is not put back, and nothing is announced.
        assertFalse(pages.putByKey("gone", new Page("gone")));
        pages.putByKey("b", new Page("b"));
        pages.clear();
        assertEquals(Arrays.asList("set 1 b", "removed 0 a", "removed 0 b"), heard);
    }

    private static final class Page implements Provider<String> {
        final String key;

        Page(String key) {
            this.key = key;
        }

        @Override
        public String get() {
            return key;
        }
    }
}
