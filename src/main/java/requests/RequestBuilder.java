/*
 * Two static helpers each put their arguments, unchanged, into a new Gson JsonObject under fixed
 * keys: one for a payment and one for a lead. The private constructor keeps the class from being
 * instantiated.
 */
package requests;

import com.google.gson.JsonObject;

/**
 * Builds the request bodies of the payment and lead forms; null values are left out.
 */
public final class RequestBuilder {

    private RequestBuilder() {
    }

    public static JsonObject buildPaymentParams(Integer batchId, Integer subjectId, Integer subscriptionId, Integer studentId,
                                                Integer courseId, Integer paymentType, String transactionId, String notes) {
        JsonObject params = new JsonObject();
        // Gson's addProperty stores a null argument as JsonNull under its key, so the key is
        // present in the object and drops out only where the serializer omits nulls.
        params.addProperty("batchId", batchId);
        params.addProperty("subjectId", subjectId);
        params.addProperty("subscriptionId", subscriptionId);
        params.addProperty("studentId", studentId);
        params.addProperty("courseId", courseId);
        params.addProperty("paymentType", paymentType);
        params.addProperty("transactionId", transactionId);
        params.addProperty("notes", notes);
        return params;
    }

    public static JsonObject buildLeadParams(Integer userId, String firstName, String email, String mobile, String countryCode) {
        JsonObject params = new JsonObject();
        params.addProperty("userId", userId);
        params.addProperty("firstName", firstName);
        params.addProperty("email", email);
        params.addProperty("mobile", mobile);
        params.addProperty("countryCode", countryCode);
        return params;
    }
}
