/*
 * Holds the response that describes how to open a test: an access token, a native flag, the online
 * test type, the test id and a URL. Gson reads all of these from the "data" object into the inner
 * TestLink class.
 */
package co.valmera.app.data.model.student;

import co.valmera.app.data.model.base.BaseResponseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TestLinkModel extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private TestLink testLink;

    public TestLink getTestLink() {
        return testLink;
    }

    public void setTestLink(TestLink testLink) {
        this.testLink = testLink;
    }

    /**
     * This is a non-static inner class, so each instance belongs to an enclosing TestLinkModel.
     */
    public class TestLink {

        @Expose
        @SerializedName("cmsAccessToken")
        private String cmsAccessToken;

        /**
         * This is a boxed Integer, so it stays null when the key is absent. Assigning
         * getIsNative() to an int in that case throws a NullPointerException, whereas
         * onlineTestType just defaults to 0.
         */
        @Expose
        @SerializedName("isNative")
        private Integer isNative;

        @Expose
        @SerializedName("onlineTestType")
        private int onlineTestType;

        @Expose
        @SerializedName("testId")
        private String testId;

        /**
         * The JSON key is the upper-case "URL", and Gson matches keys case-sensitively, so a
         * lower-case "url" key would leave this field null.
         */
        @Expose
        @SerializedName("URL")
        private String url;

        public String getCmsAccessToken() {
            return cmsAccessToken;
        }

        public Integer getIsNative() {
            return isNative;
        }

        public int getOnlineTestType() {
            return onlineTestType;
        }

        public String getTestId() {
            return testId;
        }

        public String getUrl() {
            return url;
        }

        public void setCmsAccessToken(String cmsAccessToken) {
            this.cmsAccessToken = cmsAccessToken;
        }

        public void setIsNative(Integer isNative) {
            this.isNative = isNative;
        }

        public void setOnlineTestType(int onlineTestType) {
            this.onlineTestType = onlineTestType;
        }

        public void setTestId(String testId) {
            this.testId = testId;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
