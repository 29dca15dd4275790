package co.valmera.app.data.model.login_signup_otp;

/**
 * A guest's login, known only by the guest id the server hands out.
 */
public class GuestLoginDetails extends UserLoginDetails {

    private int guestId;

    public GuestLoginDetails(int guestId) {
        this.guestId = guestId;
    }

    public int getGuestId() {
        return guestId;
    }
}
