package com.elromex.starcommon.models;

/**
 * Activity items from the server; VoicemailBean is one kind of item.
 */
public class ActivityResponse {

    /**
     * Base of the activity item beans.
     */
    public static class ActivityBean {

        /**
         * Public and without arguments, so every subclass bean can call it implicitly.
         */
        public ActivityBean() {}
    }
}
