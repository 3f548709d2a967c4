/*
 * Lists the event kinds passed around as Event objects; each constant owns a single Event, created
 * during enum initialization and returned by getEvent on every call.
 */
package com.ixrito.composer.coreapi.event;

public enum EventType {

    /** OnStart events **/
    ON_START,
    ON_START_CHECK_SDK,
    /** Register events **/
    ON_REGISTER,
    /** Login/Logout events **/
    ON_LOGIN,
    PERFORM_LOGOUT,
    ON_LOGOUT,
    /** Back button event **/
    SIMULATE_ON_BACKPRESS_CONTROLLER,
    ON_BACKPRESS_PROFIL,

    ON_AUTHENT_KO,
    /** Profile events **/
    /** Cookies events **/
    ON_PROFILE_CHANGED,
    ON_NEW_COOKIES,
    /** Application lifecycle events **/
    ON_APP_BECOME_ACTIVE,
    ON_APP_RESIGN_ACTIVE,
    ON_APP_ENTER_BACKGROUND,
    ON_APP_ENTER_FOREGROUND,
    ON_APP_WILL_TERMINATE,
    ON_CLOSE_SPLASHSCREEN,
    ON_SHOW_SPLASHSCREEN,
    /** Firebase notifications events **/
    ON_OOB_NOTIFICATION_RECEIVED,
    ON_NOTIFICATION_RECEIVED,
    ON_OOB_NOTIFICATION_CLICKED,
    ON_NOTIFICATION_CLICKED,
    ON_NOTIFICATION_FROM_START,
    ON_PUSH_TOKEN_RECEIVED,
    /** Application custom events **/
    ON_CUSTOM_EVENT,
    /** Custom event for title update. **/
    ON_UPDATE_TELDATEC_TITLE_EVENT,
    /** Watch event **/
    ON_WATCH,

    ON_PROFILE_CREATED,
    ON_PROFILE_CONFIRMED,
    ON_ENTER_PROFILE,
    ON_EXIT_PROFILE,

    ON_MIGRATE_USER_PROFILE_DATA,

    ON_CHECK_PENDING_TRANSACTIONS,
    ON_REFRESH_RING_BUTTON,

    ON_MIGRATE_USER_DATA_DONE,

    ON_RELOAD_TAB,

    ON_APPLINK_CONFIRMED;

    /**
     * Shared by every caller of getEvent for this constant, so its info map outlives any one
     * dispatch.
     */
    private Event mEvent = new Event(this);

    private EventType() {
    }

    /**
     * Only the lowercase form "onprofileconfirmed" is matched case-insensitively; any other name
     * goes to valueOf unchanged, which is case-sensitive and throws IllegalArgumentException for
     * unknown names. For example "onProfileConfirmed" and "ON_PROFILE_CONFIRMED" both give
     * ON_PROFILE_CONFIRMED, "ON_LOGIN" gives ON_LOGIN, while "on_login" throws.
     */
    public static EventType get(String name) {
        EventType res = null;
        switch(name.toLowerCase()) {
            case "onprofileconfirmed":
                res = ON_PROFILE_CONFIRMED;
                break;
            default:
                res = EventType.valueOf(name);
        }

        return res;
    }

    public Event getEvent() {
        return this.mEvent;
    }
}
