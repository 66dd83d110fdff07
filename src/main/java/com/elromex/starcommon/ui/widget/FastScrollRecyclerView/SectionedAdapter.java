package com.elromex.starcommon.ui.widget.FastScrollRecyclerView;

import java.util.Map;

/**
 * An adapter which can provide section indices for a fast scroll sidebar.
 */
public interface SectionedAdapter {

    /**
     * Gets a mapping from the human readable section name to its starting position in the
     * collection.
     *
     * @return a mapping from the human readable section name to its starting position in the
     * collection.
     */
    Map<String, Integer> getSectionIndices();
}
