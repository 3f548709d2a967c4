/*
 * String resource ids for the screen header titles and the main-menu entry labels.
 */
package app.alrolix;

public final class StringIds {
    public static final int cookiesTitle = 2131755175;
    public static final int mainTitle = 2131755723;
    public static final int homeMenuLabel = 2131755724;
    public static final int menuLabel = 2131755725;
}
