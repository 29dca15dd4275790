package co.valmera.app.data.model.videostore.overview;

/**
 * A store course's overview; the address screens read its list of states.
 */
public class GetOverviewModel {

    /** A state the shipping address can be in. */
    public static class States {
    }
}
