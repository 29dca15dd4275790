package co.valmera.app.data.model.student;

import co.valmera.app.data.model.base.BaseResponseModel;

import ro.a_2;
import ro.c_2;

public class TestLinkModel extends BaseResponseModel {

    @a_2
    @c_2("data")
    private TestLink testLink;

    public TestLink getTestLink() {
        return testLink;
    }

    public void setTestLink(TestLink testLink) {
        this.testLink = testLink;
    }

    /**
     * Non-static inner class, so it needs an enclosing TestLinkModel.
     */
    public class TestLink {

        @a_2
        @c_2("cmsAccessToken")
        private String cmsAccessToken;

        /**
         * Boxed, so it may be null. Unboxing getIsNative() into an int when it is null throws
         * NullPointerException, unlike onlineTestType, which defaults to 0.
         */
        @a_2
        @c_2("isNative")
        private Integer isNative;

        @a_2
        @c_2("onlineTestType")
        private int onlineTestType;

        @a_2
        @c_2("testId")
        private String testId;

        /**
         * The key is upper-case "URL", while the field and getter use lower-case url.
         */
        @a_2
        @c_2("URL")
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
