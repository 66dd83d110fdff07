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
        // Items are looked up by key for putByKey; the pages here are keyed "a" and "b".
        KeyedObservableList<String, Provider<String>> pages = new KeyedObservableList<>();
        List<String> heard = new ArrayList<>();
        pages.registerObserver(new ListObserver<Provider<String>>() {
            @Override
            public void onItemInserted(ObservableList<Provider<String>> list, int position, Provider<String> item) {
            }

            @Override
            public void onItemSet(ObservableList<Provider<String>> list, int position, Provider<String> item) {
                heard.add("set " + position + " " + item.get());
            }

            @Override
            public void onItemRemoved(ObservableList<Provider<String>> list, int position, Provider<String> item) {
                heard.add("removed " + position + " " + item.get());
            }
        });
        // Insertions are not recorded, so only the set and remove calls appear in the list heard.
        pages.add(() -> "a");
        pages.add(() -> "b");

        // A page that is no longer in the list is not put back, and nothing is announced.
        assertFalse(pages.putByKey("gone", () -> "gone"));
        // Replacing a present item is announced as a set at its position, here 1.
        pages.putByKey("b", () -> "b");
        // Clearing announces each item as removed at position 0, in list order: "a" first, then
        // "b".
        pages.clear();
        assertEquals(Arrays.asList("set 1 b", "removed 0 a", "removed 0 b"), heard);
    }
}
