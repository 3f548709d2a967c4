/*
 * Layout resource ids inflated by the screen controllers and cookie adapter.
 */
package app.alrolix;

public final class LayoutIds {
    public static final int cookieListLayout = 2131492984;
    public static final int mainLayout = 2131492992;
    public static final int cookieItemLayout = 2131493015;
}
