/*
 * Maps a token-refresh answer: under "data", a new token with its expiry time, both kept as
 * strings as the server sends them, beside the message from BaseResponseModel.
 */
package co.valmera.app.data.model.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A fresh auth token and its expiry, the answer to a token refresh.
 */
public class AuthTokenModel extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private AuthToken authToken;

    public AuthToken getAuthToken() {
        return authToken;
    }

    public static class AuthToken {
        @Expose
        @SerializedName("token")
        private String token;
        @Expose
        @SerializedName("tokenExpiryTime")
        private String tokenExpiryTime;

        public String getToken() {
            return token;
        }

        /**
         * The expiry is the server's raw string; nothing here parses or checks it.
         */
        public String getTokenExpiryTime() {
            return tokenExpiryTime;
        }
    }
}
