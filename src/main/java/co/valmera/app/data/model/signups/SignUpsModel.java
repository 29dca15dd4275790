/*
 * Holds the parsed sign-ups response: the inherited base response fields plus a "data" object that
 * Gson maps into the inner SignUps holder. That holder has a count and a list of
 * SignUpsStudentModel entries.
 */
package co.valmera.app.data.model.signups;

import co.valmera.app.data.model.base.BaseResponseModel;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SignUpsModel extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private SignUps signUps;

    public SignUps getSignUps() {
        return signUps;
    }

    public void setSignUps(SignUps signUps) {
        this.signUps = signUps;
    }

    /**
     * This is an inner class, not a static one, so each SignUps belongs to an enclosing
     * SignUpsModel. The count is set independently of the list, and no code checks it against
     * usersList.size().
     */
    public class SignUps{

        @Expose
        @SerializedName("count")
        private int count;

        /**
         * Stays null when the JSON has no "users" key, so callers must check for null before
         * iterating.
         */
        @Expose
        @SerializedName("users")
        private ArrayList<SignUpsStudentModel> usersList;

        public int getCount() {
            return count;
        }

        public ArrayList<SignUpsStudentModel> getUsersList() {
            return usersList;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setUsersList(ArrayList<SignUpsStudentModel> usersList) {
            this.usersList = usersList;
        }
    }
}
