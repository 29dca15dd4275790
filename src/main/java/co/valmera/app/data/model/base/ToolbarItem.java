package co.valmera.app.data.model.base;

/**
 * An item of the home screen's toolbar, from the organisation's "toolbarItems"; the screens that
 * read its members bring them in.
 */
public class ToolbarItem {
}
