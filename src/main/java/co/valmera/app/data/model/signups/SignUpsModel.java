package co.valmera.app.data.model.signups;

import co.valmera.app.data.model.base.BaseResponseModel;

import java.util.ArrayList;

import ro.a_2;
import ro.c_2;

/**
 * Response wrapper whose payload sits in signUps; that field stays null until something sets it.
 */
public class SignUpsModel extends BaseResponseModel {

    @a_2
    @c_2("data")
    private SignUps signUps;

    public SignUps getSignUps() {
        return signUps;
    }

    public void setSignUps(SignUps signUps) {
        this.signUps = signUps;
    }

    /**
     * Non-static inner class, so every SignUps instance needs an enclosing SignUpsModel to be
     * created.
     */
    public class SignUps{

        @a_2
        @c_2("count")
        private int count;

        /**
         * Can be null as well as empty. The getter hands out this same list, so caller edits
         * change the model.
         */
        @a_2
        @c_2("users")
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
