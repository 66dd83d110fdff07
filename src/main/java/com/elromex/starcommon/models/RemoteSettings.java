package com.elromex.starcommon.models;

/**
 * Plain holder of user preference values with no logic of its own. Booleans use the wrapper type
 * so that null can mean "not set" apart from false, and the three list-like values are single
 * strings. The sync adapter exchanges keys named FavoriteNumbers, HiddenLocationIDs and
 * LocationOrder as comma-joined strings.
 */
public class RemoteSettings {

    /**
     * Wrapper Boolean: null means the value was never set; unboxing a null getter result into a
     * boolean throws NullPointerException.
     */
    private Boolean loggingEnabled;
    private Boolean startAppOnIncomingCall;
    private String ringtoneName;
    private Boolean showLocationPrefix;
    private Boolean autoAnswerNotifications;
    /**
     * One string, not a list; the sync adapter joins favorites with commas under a key of the same
     * name, for example "100,200".
     */
    private String favoriteNumbers;
    /**
     * Same comma-joined form, with numeric location ids such as "3,5".
     */
    private String hiddenLocationIDs;
    /**
     * Comma-joined location ids whose order in the string is the order itself.
     */
    private String locationOrder;

    public Boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public void setLoggingEnabled(Boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    public Boolean isStartAppOnIncomingCall() {
        return startAppOnIncomingCall;
    }

    public void setStartAppOnIncomingCall(Boolean startAppOnIncomingCall) {
        this.startAppOnIncomingCall = startAppOnIncomingCall;
    }

    public String getRingtoneName() {
        return ringtoneName;
    }

    public void setRingtoneName(String ringtoneName) {
        this.ringtoneName = ringtoneName;
    }

    public Boolean isShowLocationPrefix() {
        return showLocationPrefix;
    }

    public void setShowLocationPrefix(Boolean showLocationPrefix) {
        this.showLocationPrefix = showLocationPrefix;
    }

    public Boolean isAutoAnswerNotifications() {
        return autoAnswerNotifications;
    }

    public void setAutoAnswerNotifications(Boolean autoAnswerNotifications) {
        this.autoAnswerNotifications = autoAnswerNotifications;
    }

    public String getFavoriteNumbers() {
        return favoriteNumbers;
    }

    public void setFavoriteNumbers(String favoriteNumbers) {
        this.favoriteNumbers = favoriteNumbers;
    }

    public String getHiddenLocationIDs() {
        return hiddenLocationIDs;
    }

    public void setHiddenLocationIDs(String hiddenLocationIDs) {
        this.hiddenLocationIDs = hiddenLocationIDs;
    }

    public String getLocationOrder() {
        return locationOrder;
    }

    public void setLocationOrder(String locationOrder) {
        this.locationOrder = locationOrder;
    }
}
