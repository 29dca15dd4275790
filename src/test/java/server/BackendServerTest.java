package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** Sign-in through stubs/server over HTTP: OTP from the log, login, then an authorised call. */
public class BackendServerTest {
    private static final String STUDENT = "9000000002";
    private final BackendServer server = BackendServer.start(0);
    private int status;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void logsInWithTheLoggedCodeAndReadsTheProfile() throws Exception {
        long sessionId = generate("otp/generate");
        JsonObject login = login(lastCode(), sessionId);
        assertEquals(200, status);
        assertEquals(201, login.getAsJsonObject("data").get("studentId").getAsInt());
        String token = login.getAsJsonObject("data").get("token").getAsString();

        JsonObject me = call("GET", "users/me", null, "Bearer " + token);
        JsonObject user = me.getAsJsonObject("data").getAsJsonObject("responseData").getAsJsonObject("user");
        assertEquals(STUDENT, user.get("mobile").getAsString());
        call("GET", "users/me", null, "not-a-token");
        assertEquals(401, status);
    }

    @Test
    public void rejectsAWrongCodeAndACodeReplacedByAResend() throws Exception {
        long first = generate("otp/generate");
        String oldCode = lastCode();
        String wrong = oldCode.equals("0000") ? "0001" : "0000";
        assertEquals("Invalid OTP", login(wrong, first).get("message").getAsString());
        assertEquals(400, status);

        long second = generate("otp/resend");
        String newCode = lastCode();
        assertNotEquals(first, second);
        if (!newCode.equals(oldCode)) {
            login(oldCode, second);
            assertEquals(400, status);
        }
        login(newCode, second);
        assertEquals(200, status);
    }

    private long generate(String path) throws Exception {
        JsonObject body = JsonParser.parseString("{\"contact\":\"" + STUDENT + "\",\"orgId\":1,\"mode\":0}").getAsJsonObject();
        return call("POST", path, body, null).getAsJsonObject("data").get("sessionId").getAsLong();
    }

    private JsonObject login(String code, long sessionId) throws Exception {
        JsonObject body = JsonParser.parseString("{\"contact\":{\"countryExt\":\"91\",\"mobile\":\"" + STUDENT + "\"},\"orgId\":1}").getAsJsonObject();
        body.addProperty("otp", code);
        body.addProperty("sessionId", sessionId);
        return call("POST", "login", body, null);
    }

    private String lastCode() {
        List<String> log = server.log();
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).startsWith("OTP ")) return log.get(i).split(" ")[1];
        }
        throw new AssertionError("no OTP in the log");
    }

    private JsonObject call(String method, String path, JsonObject body, String auth) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(server.baseUrl() + "api/v1/" + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body.toString()));
        if (auth != null) request.header("Authorization", auth);
        HttpResponse<String> response = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
        status = response.statusCode();
        return JsonParser.parseString(response.body()).getAsJsonObject();
    }
}
