package co.valmera.app.data.model.common.acceptance;

/**
 * The "acceptance" object of a user's details, kept as Gson reads it.
 */
public class PermissionAcceptance {
}
