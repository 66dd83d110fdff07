package com.elromex.starfax.ui.faxlist;

/**
 * Passes the title of the Received tab's list (position 0) on to the fax screen's action bar.
 */
final class ReceivedTabListener implements TitleListener {
    private final FaxFragment fragment;

    private ReceivedTabListener(FaxFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * This is the only way to make one, since the constructor is private. Callers see only the
     * TitleListener type.
     */
    public static TitleListener create(FaxFragment fragment) {
        return new ReceivedTabListener(fragment);
    }

    @Override
    public void onTitleChanged(String title) {
        // The fragment shows the title only while the Received tab is the one on screen.
        fragment.onTabTitleChanged(0, title);
    }
}
