package co.valmera.app.data.model.videostore.overview;

import java.util.List;

/**
 * A store course's overview; the address screens read its list of states.
 */
public class GetOverviewModel {

    /** A state the shipping address can be in. */
    public static class States {

        private String name;

        public String getName() {
            return name;
        }
    }

    /** The course's overview: the states its address form offers. */
    public static class OverViewCourseModel {

        private List<States> states;

        public List<States> getStates() {
            return states;
        }

        public void setStates(List<States> states) {
            this.states = states;
        }
    }
}
