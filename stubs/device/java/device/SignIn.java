// Stands in for the login screens in tests: signs a seeded user in through stubs/server's OTP login
// (the code read from the server's log) and stores the session through DataManager, as the app
// does after a login, so the app starts logged in.
package device;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.utils.OnboardingUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import data.DataManager;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

public final class SignIn {
    private SignIn() {}

    /** Logs in the seeded user with this mobile and stores the session; returns the login's "data". */
    public static JsonObject as(BackendServer server, String mobile) {
        post(server, "otp/generate", "{\"contact\":\"" + mobile + "\",\"orgId\":1}");
        List<String> log = server.log();
        String code = null;
        for (int i = log.size() - 1; i >= 0 && code == null; i--) {
            if (log.get(i).startsWith("OTP ") && log.get(i).endsWith(" for " + mobile)) code = log.get(i).split(" ")[1];
        }
        JsonObject data = post(server, "login", "{\"contact\":{\"mobile\":\"" + mobile + "\"},\"orgId\":1,\"otp\":\"" + code + "\"}")
                .getAsJsonObject("data");
        JsonObject user = data.getAsJsonObject("user");
        DataManager dm = ((ValmeraApplication) RuntimeEnvironment.getApplication()).getComponent().dataManager();
        dm.setAuthToken(data.get("token").getAsString());
        dm.setRefreshToken(data.get("refreshToken").getAsString());
        dm.setTokenExpiryTime(data.get("tokenExpiryTime").getAsString());
        dm.setUserId(user.get("id").getAsInt());
        dm.setUserType(user.get("type").getAsInt());
        dm.setUserName(user.get("name").getAsString());
        dm.setLoginMode(OnboardingUtils.LoginMode.MODE_LOGGED_IN);
        return data;
    }

    private static JsonObject post(BackendServer server, String path, String body) {
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(server.baseUrl() + "api/v1/" + path))
                    .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body)).build();
            HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
            JsonObject answer = JsonParser.parseString(response.body()).getAsJsonObject();
            if (response.statusCode() != 200) throw new IllegalStateException(path + ": " + answer.get("message"));
            return answer;
        } catch (java.io.IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
