package com.elromex.starfax.ui.faxlist;

/**
 * Passes the title of the Sent tab's list (position 1) on to the fax screen's action bar.
 */
final class SentTabListener implements TitleListener {
    private final FaxFragment fragment;

    private SentTabListener(FaxFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The constructor is private, so this factory is the only way in, and it hides the class
     * behind TitleListener.
     */
    public static TitleListener create(FaxFragment fragment) {
        return new SentTabListener(fragment);
    }

    @Override
    public void onTitleChanged(String title) {
        // The fragment shows the title only while the Sent tab is the one on screen.
        fragment.onTabTitleChanged(1, title);
    }
}
