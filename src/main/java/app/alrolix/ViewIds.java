/*
 * Each field holds a fixed int naming one view, and the values rise by one from each field to the
 * next. They are static final ints set from literals, so they are compile-time constants. javac
 * copies their values into every class that reads them, so those classes must be recompiled
 * whenever a value here changes.
 */
package app.alrolix;

/**
 * View resource ids looked up in this module's layouts.
 */
public final class ViewIds {
    public static final int profileNameText = 2131296752;
    public static final int oobStatusText = 2131296753;
    public static final int seaIdText = 2131296754;
    public static final int kpiButton = 2131296755;
    public static final int serviceListButton = 2131296756;
    public static final int logoutButton = 2131296757;
    public static final int preferenceButton = 2131296758;
    public static final int clearCacheButton = 2131296759;
    public static final int smsButton = 2131296760;
    public static final int nativeCallButton = 2131296761;
    public static final int mailButton = 2131296762;
    public static final int popupButton = 2131296763;
    public static final int clearCookiesButton = 2131296764;
    public static final int cookieRecyclerView = 2131296765;
    public static final int cookieNameText = 2131296766;
    public static final int cookieValueText = 2131296767;
    public static final int cookieDomainText = 2131296768;
    public static final int cookieInfoText = 2131296769;
    public static final int deleteCookieButton = 2131296770;
}
