/*
 * Tests the student's profile forms and the faculty permissions screen against a local backend.
 * Before each test the student is signed in and the app is started. Each test opens a screen with
 * a plain intent and its extras, then fills it through the device. It checks the outcome in the
 * screen text, in the server's log, or by reading the student's data back from the server. parents
 * fetches the stored parent list straight from the API with the app's own token. This proves that
 * an edit reached the server and not just the screen.
 */
package co.valmera.app.ui.common.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import co.valmera.app.R;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.videostore.overview.faculty.FacultyPermissionModel;
import co.valmera.app.ui.common.userprofile.editparent.AddEditParentActivity;
import co.valmera.app.ui.common.videostore.batchdetail.faculties.permissions.StoreFacultyPermissionActivity;
import co.valmera.app.ui.common.videostore.batchdetail.overview.AddAddressActivity;
import co.valmera.app.ui.common.videostore.batchdetail.overview.ShipmentAddressModel;
import co.valmera.app.ui.student.onboardingKyc.StudentKycActivity;
import device.Device;
import device.SignIn;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/** The student's profile forms: parent details, profile picture, KYC survey, address; faculty permissions. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFormsTest {

    private final BackendServer server = BackendServer.start(0);
    private final Device device = new Device();

    @Before
    public void signInTheStudent() {
        System.setProperty("valmera.baseUrl", server.baseUrl());
        // Every test runs as the student signed in with 9000000002. The log checks below refer to
        // that student as user 2.
        SignIn.as(server, "9000000002");
        device.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Intent screen(Class<?> activity) {
        return new Intent(RuntimeEnvironment.getApplication(), activity);
    }

    /** The signed-in student's parents as the server holds them. */
    private String parents() throws Exception {
        // Uses the token the app stored at sign-in as the raw Authorization header. It returns
        // data.responseData.parents as a JSON string, so tests can match on substrings.
        String token = ValmeraApplication.getInstance().getComponent().dataManager().getAuthToken();
        HttpRequest request = HttpRequest.newBuilder(URI.create(server.baseUrl() + "api/v1/users/me")).header("Authorization", token).build();
        String answer = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
        return JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("responseData").get("parents").toString();
    }

    private void fillParent(String name, String number) {
        device.type("etName", name);
        device.type("etNumber", number);
        device.tap("btnSave");
    }

    @Test
    public void studentAddsAParentThenEditsIt() throws Exception {
        // Given a student id and no parent id, the form opens in add mode, titled "Add parent".
        device.open(screen(AddEditParentActivity.class).putExtra(AddEditParentActivity.EXTRA_STUDENT_ID, 201));
        assertTrue(device.screen().contains("\"Add parent\""));
        fillParent("Priya Parent", "9000000050");
        // The screen text starts with "result -1", meaning the form closed with RESULT_OK.
        assertTrue(device.screen().startsWith("result -1"));
        // orElseThrow fails the test when no link line exists. split(" ")[1] takes the id, for
        // example 7 from "parent 7 linked to student 2".
        String linked = server.log().stream().filter(l -> l.matches("parent \\d+ linked to student 2")).findFirst().orElseThrow();
        int parentId = Integer.parseInt(linked.split(" ")[1]);
        // The server stores the number with the country code in front: 9000000050 becomes
        // 919000000050.
        assertTrue(parents().contains("\"name\":\"Priya Parent\",\"email\":null,\"mobile\":\"919000000050\""));

        // A parent id with a name and number opens the same form in edit mode, already filled in.
        device.open(screen(AddEditParentActivity.class).putExtra(AddEditParentActivity.EXTRA_PARENT_ID, parentId)
                .putExtra(AddEditParentActivity.EXTRA_USER_NAME, "Priya Parent")
                .putExtra(AddEditParentActivity.EXTRA_USER_NUMBER, "9000000050"));
        String form = device.screen();
        assertTrue(form.contains("\"Edit parent\"") && form.contains("\"9000000050\""));
        fillParent("Priya Sharma", "9000000051");
        assertTrue(device.screen().startsWith("result -1"));
        assertTrue(parents().contains("\"name\":\"Priya Sharma\",\"email\":null,\"mobile\":\"919000000051\""));
    }

    @Test
    public void aParentsNumberThatFailsTheOrganisationsRuleIsRefused() {
        device.open(screen(AddEditParentActivity.class).putExtra(AddEditParentActivity.EXTRA_STUDENT_ID, 201));
        // The number "12345" has only five digits, so it must be refused before any request is
        // sent.
        fillParent("Priya Parent", "12345");

        assertTrue(device.screen().contains("toast \"This mobile number is not valid\""));
        assertTrue(device.current() instanceof AddEditParentActivity);
        // No /parents request: the number check happens in the app.
        assertFalse(server.log().stream().anyMatch(line -> line.contains("/parents")));
    }

    @Test
    public void profilePictureShowsTheUsersImageFromItsAddress() {
        device.open(screen(ProfilePictureViewingActivity.class)
                .putExtra(ProfilePictureViewingActivity.USER_PROFILE_IMAGE, server.baseUrl() + "avatars/2.png")
                .putExtra(ProfilePictureViewingActivity.USER_NAME, "Sam Student"));

        // The image's content description carries the user name that was passed in.
        ImageView picture = device.current().findViewById(R.id.civUserImage);
        assertEquals("Sam Student", picture.getContentDescription());
        // The picture is fetched from exactly the address passed as the extra.
        assertTrue(server.log().stream().anyMatch(line -> line.startsWith("GET /avatars/2.png")));
    }

    @Test
    public void submitWaitsForTheRequiredAnswersAndTheServerKeepsThem() {
        device.open(screen(StudentKycActivity.class).putExtra("PARAM_SURVEY_ID", "1"));
        assertTrue(device.screen().contains("\"Tell us about yourself\""));
        // Options are tapped by their visible text.
        device.tap("Class 10");
        device.type("et_answer", "I like geometry");
        // Still disabled: a required question, the subjects one, has no answer yet.
        assertTrue(device.screen().contains("\"Submit\" [disabled]"));
        device.tap("Mathematics");
        device.tap("btn_submit");

        assertTrue(device.screen().contains("toast \"Thank you for your answers\""));
        // The server keeps the answers in question order, with chosen option ids for choices and
        // free text for q3.
        assertTrue(server.log().contains("survey 1 answered by user 2: [{\"questionId\":\"q1\",\"optionIds\":[\"o3\"]},"
                + "{\"questionId\":\"q2\",\"optionIds\":[\"o4\"]},{\"questionId\":\"q3\",\"text\":\"I like geometry\"}]"));
    }

    @Test
    public void aBlockedSurveySubmitsOnBackAndStaysOpenWhileARequiredAnswerIsMissing() {
        // The blocked flag is passed as the string "true", not as a boolean.
        device.open(screen(StudentKycActivity.class).putExtra("PARAM_SURVEY_ID", "1").putExtra("PARAM_SCREEN_BLOCKED", "true"));
        // A blocked survey hides its back icon, and pressing back submits instead of closing.
        assertFalse(device.screen().contains("iv_back"));
        device.tap("Class 10");
        device.back();

        // Only one required answer is given, so the server rejects the submit with 400 and names
        // the missing question in the toast.
        assertTrue(server.log().contains("POST /api/v1/surveys/1/answers -> 400"));
        assertTrue(device.screen().contains("toast \"Please answer: Which subjects do you want help with?\""));
        assertTrue(device.current() instanceof StudentKycActivity);
    }

    @Test
    public void studentAddsAnAddressPickingAStateThenEditsIt() {
        // STATE_ADDRESS is a JSON array of state names that feeds the state picker.
        device.open(screen(AddAddressActivity.class).putExtra(AddAddressActivity.STATE_ADDRESS, "[{\"name\":\"Kerala\"},{\"name\":\"Goa\"}]"));
        device.tap("state_field");
        device.tap("Goa");
        device.type("line1", "12 Palm Court");
        device.type("line2", "Beach Road");
        device.type("city", "Panaji");
        device.type("landmark", "Near the church");
        device.type("pincode", "403001");
        device.tap("save_button");
        // The result bundle carries the new address's id, 1, which the edit below reuses.
        assertTrue(device.screen().startsWith("result -1 Bundle[{ADDRESS_ID=1}]"));
        assertTrue(server.log().contains("address added: 1 12 Palm Court, Panaji, Goa"));

        // Rebuilds the saved address as the model expects it, with the pincode as a number and
        // isDefault 0, to open the form in edit mode.
        JsonObject stored = JsonParser.parseString("{\"id\":1,\"line1\":\"12 Palm Court\",\"line2\":\"Beach Road\",\"city\":\"Panaji\","
                + "\"state\":\"Goa\",\"pincode\":403001,\"landmark\":\"Near the church\",\"isDefault\":0}").getAsJsonObject();
        device.open(screen(AddAddressActivity.class).putExtra(AddAddressActivity.EDIT_ADDRESS, new Gson().fromJson(stored, ShipmentAddressModel.class)));
        device.type("city", "Margao");
        device.tap("save_button");
        // Saving the edit keeps id 1, and the server logs an update rather than a second address.
        assertTrue(device.screen().startsWith("result -1 Bundle[{ADDRESS_ID=1}]"));
        assertTrue(server.log().contains("address updated: 1 12 Palm Court, Margao, Goa"));
    }

    @Test
    public void aStatePickedLastEnablesSave() {
        device.open(screen(AddAddressActivity.class).putExtra(AddAddressActivity.STATE_ADDRESS, "[{\"name\":\"Goa\"}]"));
        device.type("line1", "12 Palm Court");
        device.type("line2", "Beach Road");
        device.type("city", "Panaji");
        device.type("landmark", "Near the church");
        device.type("pincode", "403001");
        // The state is picked after all text fields, so picking it must be enough to enable save.
        device.tap("state_field");
        device.tap("Goa");
        device.tap("save_button");
        assertTrue(server.log().contains("address added: 1 12 Palm Court, Panaji, Goa"));
    }

    @Test
    public void facultyPermissionsListTheDoItemsThenTheDontItems() {
        // The model's doList and dontList feed the screen's two kinds of rows.
        FacultyPermissionModel model = new Gson().fromJson("{\"line1\":\"As the course's faculty you:\","
                + "\"doList\":[\"Answer questions\"],\"dontList\":[\"Change the price\"]}", FacultyPermissionModel.class);
        device.open(screen(StoreFacultyPermissionActivity.class).putExtra("param_faculty_permission", model));

        String screen = device.screen();
        assertTrue(screen.contains("\"As the course's faculty you:\""));
        // The do item appears above the don't item in the screen text.
        assertTrue(screen.indexOf("\"Answer questions\"") < screen.indexOf("\"Change the price\""));
        // findViewById returns the first iv_permission in the layout, which belongs to the do
        // item, so it reads "Allowed".
        ImageView first = device.current().findViewById(R.id.iv_permission);
        assertEquals("Allowed", first.getContentDescription());
    }
}
