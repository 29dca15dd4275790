package co.valmera.app.data.model.base;

/**
 * An item of the home screen's toolbar, from the organisation's "toolbarItems"; it has no members.
 */
public class ToolbarItem {
}
