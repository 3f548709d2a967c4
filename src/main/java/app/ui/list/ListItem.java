package app.ui.list;

/**
 * A row of a list shown in a tab page.
 */
public interface ListItem {
}
