// Part of the device stand-in: puts a seeded user in the logged-in state the app keeps after a
// login, for runs that start behind the login screen.
package device;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.login_signup_otp.ParentLoginDetails;
import co.valmera.app.data.model.login_signup_otp.StudentLoginDetails;
import co.valmera.app.data.model.login_signup_otp.TutorLoginDetails;
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails;
import co.valmera.app.ui.base.BasePresenter;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import server.BackendServer;

/** Logs a user in on the server (OTP from its log) and stores the answer as the app does. */
public final class SignIn {

    private SignIn() {
    }

    /** Signs in the user with this mobile number; returns the stored login. */
    public static UserLoginDetails as(BackendServer server, String mobile) {
        JsonObject contact = new JsonObject();
        contact.addProperty("contact", mobile);
        contact.addProperty("orgId", 1);
        contact.addProperty("mode", 0);
        long sessionId = post(server, "otp/generate", contact).getAsJsonObject("data").get("sessionId").getAsLong();
        JsonObject login = new JsonObject();
        JsonObject phone = new JsonObject();
        phone.addProperty("countryExt", "91");
        phone.addProperty("mobile", mobile);
        login.add("contact", phone);
        login.addProperty("otp", lastCode(server));
        login.addProperty("sessionId", sessionId);
        login.addProperty("orgId", 1);
        UserLoginDetails details = UserLoginDetails.parseLoginDetails(post(server, "login", login));
        BasePresenter<?> presenter = new BasePresenter<>(ValmeraApplication.getInstance().getComponent().dataManager(),
                null, new CompositeDisposable());
        presenter.saveLoginTokens(details);
        presenter.saveUserDetails(details);
        presenter.saveOrganizationDetails(details.getOrganizationDetails());
        if (details instanceof StudentLoginDetails) presenter.saveStudentDetails((StudentLoginDetails) details);
        if (details instanceof ParentLoginDetails) presenter.saveParentDetails((ParentLoginDetails) details);
        if (details instanceof TutorLoginDetails) presenter.saveTutorDetails((TutorLoginDetails) details);
        return details;
    }

    /** The code of the last OTP line of the server's log. */
    public static String lastCode(BackendServer server) {
        List<String> log = server.log();
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).startsWith("OTP ")) return log.get(i).split(" ")[1];
        }
        throw new IllegalStateException("no OTP in the server's log");
    }

    private static JsonObject post(BackendServer server, String path, JsonObject body) {
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(server.baseUrl() + "api/v1/" + path))
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
            String answer = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
            return JsonParser.parseString(answer).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("call to " + path + " failed", e);
        }
    }
}
