/*
 * Groups the app's fixed codes as nested enums, each pairing a constant with the string or int
 * code it carries, plus a few shared constants and one list builder. Callers go from a constant to
 * its code through its getter. A few enums go back from a code to a constant by scanning values(),
 * and return NONE, -1 or null when nothing matches. Several enums read their label text through
 * ValmeraApplication.context while the enum class initialises, so that context must be set before
 * the first use of those enums. Many enums expose setters, and each constant is a single shared
 * instance, so a setter changes that constant for every caller for the rest of the process.
 */
package co.valmera.app.utils;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.R;

import java.util.ArrayList;

/**
 * Holds only static members and nested types. Each nested enum initialises on its own first use,
 * so touching one enum does not read resources for another.
 */
public final class OnboardingUtils {

    /**
     * Private, so no instance can be made; everything is reached statically.
     */
    private OnboardingUtils() {
    }

    public enum BottomNavTab {
        BATCHES("batches"),
        HOME("home"),
        STORE("store"),
        CHATS("chats"),
        REPORTS("reports"),
        PROFILE("profile");

        /**
         * Public and not final, so any code can assign a tab's code directly without a setter. The
         * change is then seen by every caller of getValue.
         */
        public String value;

        BottomNavTab(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Declaration order differs from code order: SUBJECTIVE has ordinal 0 but code 1, and OTHER
     * has ordinal 1 but code 0. Store or send getValue(), not ordinal().
     */
    public enum QuestionType {
        SUBJECTIVE(1),
        OTHER(0),
        TESTBOOK(2);

        private final int value;

        QuestionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Codes are lowercase and hyphenated and differ from the constant names. Turning a code back
     * into a constant means comparing it with each constant's getValue(); valueOf() will not
     * accept the code.
     */
    public enum YoutubeStreamType {
        YOUTUBE_LIVE("youtube-live"),
        YOUTUBE_HOSTED("youtube-hosted");

        private String value;
        YoutubeStreamType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum ActionType {
        DEFAULT("default"),
        DROPDOWN("dropdown"),
        URL("url");

        private String value;

        ActionType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Shares the codes "add" and "delete" with UpdateStatus, so a raw string alone does not tell
     * which enum it came from.
     */
    public enum ItemAction {
        ADD("add"),
        SEEN("seen"),
        DELETE("delete");

        private String value;

        ItemAction(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum WidgetType {
        RADIO("radio"),
        CHECK("check"),
        RANGE("range");

        private String value;

        WidgetType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum SelectionType {
        SINGLE_SELECT("single_select"),
        MULTI_SELECT("multi_select"),
        INPUT("input");

        private String value;
        SelectionType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Each code equals the constant's ordinal, 0 to 2. They are still separate numbers, so
     * inserting a constant would shift ordinals without changing the stored codes.
     */
    public enum UploadStatus {
        NOT_UPLOADED(0),
        UPLOAD_SUCCESSFULLY(1),
        UPLOAD_FAILED(2);

        private final int value;

        UploadStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The codes are case-sensitive as written; "linkStudent" is camelCase, so equals() against
     * "linkstudent" fails.
     */
    public enum UserEvent {
        LOGIN_EVENT("login"),
        LINK_STUDENT_EVENT("linkStudent");

        private final String eventType;

        UserEvent(String eventType) {
            this.eventType = eventType;
        }

        public String getEventType() {
            return eventType;
        }
    }

    /**
     * Maps each home card to a server type string and an int view code. Codes run from 1 to 56 in
     * declaration order, and NONE carries -1 as the fallback. Several constants carry a type that
     * differs from their name, e.g. WEB_VIEW carries "WEBVIEW", LIVE carries "LIVE_SESSION" and
     * UPCOMING_LIVE_CLASSES carries "CAROUSEL_CARDS_WITH_TEXT_4". Look-ups by type must therefore
     * use the type string, not name().
     */
    public enum HomeCardType{
        NONE("NONE", -1),
        ACTION_CAROUSEL("ACTION_CAROUSEL", 1),
        BANNER_CAROUSEL("BANNER_CAROUSEL", 2),
        CAROUSEL_CARDS_WITH_TEXT_1("CAROUSEL_CARDS_WITH_TEXT_1", 3),
        CAROUSEL_CARDS_WITH_TEXT_2("CAROUSEL_CARDS_WITH_TEXT_2", 4),
        CAROUSEL_CARDS_WITH_TEXT_3("CAROUSEL_CARDS_WITH_TEXT_3", 5),
        CAROUSEL_EVENTS("CAROUSEL_EVENTS", 6),
        CONTENT_CAROUSEL("CONTENT_CAROUSEL", 7),
        CONTINUE("CONTINUE", 8),
        COURSE_IMAGE_CAROUSEL_DESCRIPTION_TAG("COURSE_IMAGE_CAROUSEL_DESCRIPTION_TAG", 9),
        COURSE_LISTING_FILTER_SORT_1("COURSE_LISTING_FILTER_SORT_1", 10),
        EMPTY_RESOURCE("EMPTY_RESOURCE", 11),
        FEEDBACK_CONTENT_RATING("FEEDBACK_CONTENT_RATING", 12),
        FEEDBACK_INPUT("FEEDBACK_INPUT", 13),
        FEEDBACK_OPTIONS("FEEDBACK_OPTIONS", 14),
        FEEDBACK_STAR("FEEDBACK_STAR", 15),
        FIXED("FIXED", 16),
        FOCUS_CONTENT("FOCUS_CONTENT", 17),
        IMAGE_CAROUSEL_TITLE_TAG("IMAGE_CAROUSEL_TITLE_TAG", 18),
        INFO_1("INFO_1", 19),
        INFO_2("INFO_2", 20),
        LISTING_WITHOUT_FILTER_SORT("LISTING_WITHOUT_FILTER_SORT", 21),
        PAYMENT_CAROUSEL_CARDS("PAYMENT_CAROUSEL_CARDS", 22),
        SHARE("SHARE", 23),
        STAGGERED_TEXT("STAGGERED_TEXT", 24),
        TEXT_LIST("TEXT_LIST", 25),
        STATS("STATS", 26),
        WEB_VIEW("WEBVIEW",27),
        LIVE("LIVE_SESSION", 28),
        EZ_CREDIT("EZ_CREDIT", 29),
        JW_INLINE_LIST("JW_INLINE_LIST", 30),
        ONBOARDING_PROGESS("ONBOARDING_PROGESS", 31),
        GAMES_LISTING("GAMES_LISTING", 32),
        SIMPLE_CTA_HEADING("SIMPLE_CTA_HEADING", 33),
        LISTING_VIDEOS("LISTING_VIDEOS", 34),
        SHARE_APP_NEW("SHARE_NEW", 35),
        COURSE_IMAGE_CAROUSEL_NEW("COURSE_IMAGE_CAROUSEL_NEW", 36),
        SAFETY_NET_CARD("SAFETY_ATTESTATION", 37),
        STATS_TILES_CARD("STATS_TILES", 38),
        UPCOMING_LIVE_CLASSES("CAROUSEL_CARDS_WITH_TEXT_4", 39),
        PURCHASE_COURSE_DESIGN_CARD("INFO_3", 40),
        MY_DOWNLOADS("MY_DOWNLOAD_FIXED", 41),
        PURCHASE_COURSE_DESIGN_CARD_NEW("INFO_4", 42),
        CAROUSEL_PURCHASE_CARD_V2("CAROUSEL_PURCHASE_CARD_V2", 43),
        COURSE_IMAGE_CAROUSEL_V2("COURSE_IMAGE_CAROUSEL_V2", 44),
        CAROUSEL_CATEGORIES_CARD("CAROUSEL_CATEGORIES_CARD", 45),
        STATS_TILES_CARD_V2("STATS_TILES_V2", 46),
        ACTION_CAROUSEL_V2("ACTION_CAROUSEL_V2", 47),
        SHARE_APP_NEW_V2("SHARE_NEW_V2", 48),
        RECENTLY_ADDED_COURSE_DESIGN_CARD_NEW("INFO_5", 49),
        CAROUSEL_CARDS_WITH_TEXT_4_ANNOUNCEMENT("CAROUSEL_CARDS_WITH_TEXT_4_Announcement", 50),
        STATS_TILES_HORIZONTAL("STATS_TILES_HORIZONTAL", 51),
        COURSE_IMAGE_CAROUSEL_DESCRIPTION_TAG_V2("COURSE_IMAGE_CAROUSEL_DESCRIPTION_TAG_V2", 52),
        CONTENT_LISTING("CONTENT_LISTING", 53),
        MYSCHEDULE_CARD("myschedule_card",54),
        WEBVIEW_V2("WEBVIEW_V2", 55),
        BUY_NOW_PAYMENT_CARD("INFO_6", 56);

        /**
         * Set once in the constructor and never reassigned, since neither field has a setter.
         */
        private int value;
        private String type;

        HomeCardType(String type, int value) {
            this.value = value;
            this.type = type;
        }

        /**
         * Scans values() in order and returns the first constant with this code. An unknown code
         * such as 0 or 99 gives NONE rather than null, so the result is never null. Passing -1
         * also gives NONE, because that is NONE's own code.
         */
        public static HomeCardType getInstance(int value) {
            for (HomeCardType homeCardType : values()) {
                if (homeCardType.getValue() == value) {
                    return homeCardType;
                }
            }
            return NONE;
        }

        /**
         * Matches the type case-insensitively, so valueOfType("webview") returns 27. No match, or
         * a null type, returns -1, which is NONE's code. Passing that result to getInstance(int)
         * therefore gives NONE for both an unknown string and "NONE" itself.
         */
        public static int valueOfType(String type) {
            for (HomeCardType homeCardType : values()) {
                if(homeCardType.getType().equalsIgnoreCase(type)) {
                    return homeCardType.getValue();
                }
            }
            return -1;
        }

        public String getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unlike valueOfType, this match is case-sensitive through equals: getInstance("WEBVIEW")
         * gives WEB_VIEW, but getInstance("webview") gives NONE. A null type matches nothing and
         * also yields NONE.
         */
        public static HomeCardType getInstance(String type) {
            for (HomeCardType homeCardType : values()) {
                if (homeCardType.getType().equals(type)) {
                    return homeCardType;
                }
            }

            return NONE;
        }
    }

    /**
     * The codes are fixed English phrases with spaces, not read from resources, so they stay the
     * same under any locale.
     */
    public enum ValidityType {
        SINGLE_VALIDITY("Single Validity"),
        LIFETIME_VALIDITY("Lifetime Validity"),
        COURSE_WITH_EXPIRY_DATE("Course Expiry Date"),
        MULTIPLE_VALIDITY("Multiple Validity");

        private final String value;

        ValidityType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * A boxed Long. Compare it with equals() or after unboxing; == on two Long objects compares
     * references, and only values from the autobox cache are guaranteed to be shared.
     */
    public static final Long UNSET_ID = -1L;

    /**
     * Each code equals its constant's name exactly.
     */
    public enum NativeScreenAction {
        BACKGROUND("BACKGROUND"),
        QUIT("QUIT"),
        FORCE_QUIT("FORCE_QUIT"),
        FOREGROUND("FOREGROUND"),
        RELOAD_NATIVE_SCREEN("RELOAD_NATIVE_SCREEN");

        private String value;
        NativeScreenAction(String value) {
            this.value = value;
        }

        /**
         * Exact, case-sensitive match. An unknown or null type returns null, and switching on a
         * null enum throws NullPointerException, so callers must check for null first.
         */
        public static NativeScreenAction valueOfType(String type) {
            for(NativeScreenAction nativeScreenAction : values()) {
                if(nativeScreenAction.getValue().equals(type)) {
                    return nativeScreenAction;
                }
            }
            return null;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Each state code equals its ordinal, 0 through 11. They are separate numbers, so only
     * getState() should be stored or compared across processes.
     */
    public enum DownloadState {

        DOWNLOAD_START(0),
        DOWNLOAD_IN_PROGRESS(1),
        DOWNLOAD_PAUSE(2),
        DOWNLOAD_RESUME(3),
        DOWNLOAD_FAILED(4),
        DOWNLOAD_SUCCESS(5),
        DOWNLOAD_REMOVE(6),
        DOWNLOAD_CANCEL(7),
        DOWNLOAD_QUEUED(8),
        FILE_ALREADY_DOWNLOADED(9),
        DOWNLOAD_UNKNOWN(10),
        DOWNLOAD_ALREADY_IN_PROGRESS(11);

        private final int state;

        DownloadState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }

    /**
     * The messages are read through ValmeraApplication.context once, when this enum is first
     * initialised, and then kept. If that call throws, initialisation fails and every later use of
     * the enum throws NoClassDefFoundError. A later configuration or locale change is not
     * reflected in the stored text.
     */
    public enum PlayServicesError {
        PLAY_SERVICES_MISSING(0, ValmeraApplication.context.getString(R.string.play_services_missing)),
        ERROR_CODE_7(1, ValmeraApplication.context.getString(R.string.api_error_code)),
        OTHER_ERROR_CODES(2, ValmeraApplication.context.getString(R.string.api_error_code_others)),;

        /**
         * Each code equals the constant's ordinal, 0 to 2; no method maps a code back to a
         * constant.
         */
        private int value;
        private String message;

        PlayServicesError(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        public int getValue() {
            return value;
        }
    }

    public enum TestScreen {
        INSTRUCTIONS("INSTRUCTIONS"),
        TEST("TEST"),
        REPORT("REPORT"),
        SOLUTIONS("SOLUTIONS"),
        TEST_LISTING_SCREEN("TEST_LISTING_SCREEN");
        private String value;

        TestScreen(String value) {
            this.value = value;
        }

        /**
         * Same rule as NativeScreenAction.valueOfType: an exact match on the code, and null for an
         * unknown or null state.
         */
        public static TestScreen valueOfState(String state) {
            for(TestScreen testScreen : values()) {
                if(testScreen.getValue().equals(state)) {
                    return testScreen;
                }
            }
            return null;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Reading this field initialises TriState; the default is YES, whose code is 1.
     */
    public static final TriState DEFAULT_TRI_STATE = TriState.YES;

    /**
     * Interface fields are implicitly public static final. These come from getValue() calls, so
     * they are not compile-time constants and cannot be used as switch case labels. They resolve
     * to 1 and 0.
     */
    public interface YesNoFlags {
        int YES_VALUE = TriState.YES.getValue();
        int NO_VALUE = TriState.NO.getValue();
    }

    /**
     * INVALID, code -1, marks a value that is neither yes nor no.
     */
    public enum TriState {
        YES(1), NO(0), INVALID(-1);

        private final int value;
        TriState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Display names are resolved through ValmeraApplication.context at class initialisation, with the
     * same failure rule as PlayServicesError. value is the fixed code and name the resolved text.
     */
    public enum TriggerType {
        DATE_OF_JOINING("DATE_OF_JOINING", ValmeraApplication.context.getString(R.string.doj)),
        NUMBER_OF_DAYS_AFTER_DOJ("NUMBER_OF_DAYS_AFTER_DOJ", ValmeraApplication.context.getString(R.string.doj_days)),
        NUMBER_OF_MONTHS_AFTER_DOJ("NUMBER_OF_MONTHS_AFTER_DOJ", ValmeraApplication.context.getString(R.string.doj_months));

        private String value, name;

        TriggerType(String value, String name) {
            this.value = value;
            this.name = name;
        }

        /**
         * Matches the fixed code, such as "DATE_OF_JOINING", never the resolved display name.
         * Unknown or null input gives null.
         */
        public static TriggerType valueOfTrigger(String trigger) {
            for(TriggerType triggerType : values()) {
                if(triggerType.getValue().equals(trigger)) {
                    return triggerType;
                }
            }
            return null;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Replaces the code on the shared constant. After this call, valueOfTrigger matches only
         * the new code, for every caller.
         */
        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Codes equal ordinals, 0 to 2.
     */
    public enum DeviceIntegrityState {
        UNVERIFIED(0),
        VERIFIED(1),
        EMULATOR(2);

        private int value;

        DeviceIntegrityState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The codes are lowercase, while VideoEventType uses "COUNT" and "VIEW" in uppercase. A string
     * from one enum does not equal the other's code under equals().
     */
    public enum CountViewMode {
        COUNT("count"),
        VIEW("view");

        private String value;
        CountViewMode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The live class type codes equal ordinals 0 to 2, with HUNDRED_MS as 2.
     */
    public enum LiveClassProvider {
        AMS(0),
        AGORA(1),
        HUNDRED_MS(2);

        private final int liveClassType;

        LiveClassProvider(int liveClassType) {
            this.liveClassType = liveClassType;
        }

        public int getLiveClassType() {
            return liveClassType;
        }
    }

    /**
     * Codes start at 1, so each code is ordinal + 1: WITH_ATTACHMENT is ordinal 1 but code 2.
     */
    public enum AttachmentOption {
        WITHOUT_ATTACHMENT(1),
        WITH_ATTACHMENT(2);

        private int value;
        AttachmentOption(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * LIVE carries "liveClasses", which differs from its constant name; the other codes are
     * lowercase forms of their names.
     */
    public enum CourseTab {
        OVERVIEW("overview"),
        CONTENT("content"),
        STUDENTS("students"),
        ANNOUNCEMENTS("announcements"),
        UPDATES("updates"),
        LIVE("liveClasses");

        private String value;

        CourseTab(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * STUDY_MATERIAL is declared before LIVE_VIDEOS but carries the higher code.
     * STUDY_MATERIAL.ordinal() is 6 while getValue() is 7, and LIVE_VIDEOS is the reverse, so
     * values() order is not code order.
     */
    public enum CourseSection {
        ATTENDANCE(0),
        STUDENTS(1),
        ASSIGNMENTS(2),
        ANNOUNCEMENTS(3),
        TESTS(4),
        VIDEOS(5),
        STUDY_MATERIAL(7),
        LIVE_VIDEOS(6);

        private int value;

        CourseSection(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Codes run 1 to 5, one above each ordinal.
     */
    public enum ContentType {
        FOLDER(1),
        VIDEO(2),
        DOCUMENT(3),
        TEST(4),
        LIVE(5);

        private int value;

        ContentType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Labels are resolved through ValmeraApplication.context at class initialisation. toString()
     * returns the label, so adapters and string concatenation show it, and
     * Enum.valueOf(toString()) does not parse it back. Index 0 and 1 follow ordinal only until
     * setIndex is called.
     */
    public enum InstallmentOption {
        FIRST(ValmeraApplication.context.getString(R.string.first_installment), 0),
        LAST(ValmeraApplication.context.getString(R.string.all_installments), 1);

        private String name;
        private int index;

        InstallmentOption(String name, int index) {
            this.name = name;
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }

        /**
         * Changes the shared constant, so after setIndex the index no longer follows the declared
         * 0 or 1 for any caller.
         */
        public void setIndex(int index) {
            this.index = index;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public enum RequestFilter {
        CURRENT("current"),
        REQUESTED("requested");

        private String value;

        RequestFilter(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Codes equal ordinals, 0 to 3.
     */
    public enum SortOrder {
        RECENT(0),
        NAME_ASC(1),
        NAME_DESC(2),
        LENGTH(3);

        private int value;

        SortOrder(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The codes are capitalised English words written in code, not read from resources.
     */
    public enum BatchDetailTab {
        INFO("Info"),
        BATCHES("Batches"),
        COURSES("Courses"),
        PERFORMANCE("Performance"),
        PAYMENTS("Payments"),
        ASSIGNMENTS("Assignments");

        private String value;

        BatchDetailTab(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The labels "Active" and "Inactive" are fixed English text, not resources. Because toString()
     * returns them, ActiveStatus.valueOf(status.toString()) throws IllegalArgumentException.
     */
    public enum ActiveStatus {
        ACTIVE("Active", 0),
        INACTIVE("Inactive", 1);

        private String name;
        private int index;

        ActiveStatus(String name, int index) {
            this.name = name;
            this.index = index;
        }

        /**
         * Only 1 gives ACTIVE; 0, -1 and any other int give INACTIVE. The code read here is
         * separate from index: ACTIVE has index 0 but is chosen by 1.
         */
        public static ActiveStatus findStatusByValue(int value) {
            if (value == 1) {
                return ACTIVE;
            } else {
                return INACTIVE;
            }
        }

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * The codes are camelCase field names such as "createdAt". setValue changes the shared
     * constant process-wide.
     */
    public enum SortField {
        NAME("name"),
        CREATED_AT("createdAt"),
        TITLE("title");

        private String value;

        SortField(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * mType equals the ordinal: MODE_LOGGED_OUT is 0 and MODE_LOGGED_IN is 1.
     */
    public enum LoginMode {
        MODE_LOGGED_OUT(0),
        MODE_LOGGED_IN(1);

        private final int mType;

        LoginMode(int type) {
            mType = type;
        }

        public int getType() {
            return mType;
        }
    }

    /**
     * Type codes equal ordinals, 0 to 5, with MOREAPPS last at 5.
     */
    public enum ShareTarget {
        WHATSAPP(0),
        FACEBOOK(1),
        TELEGRAM(2),
        LINKEDIN(3),
        TWITTER(4),
        MOREAPPS(5);

        private final int mType;

        ShareTarget(int type) {
            mType = type;
        }

        public int getType() {
            return mType;
        }
    }

    /**
     * Codes run 1 to 4, one above each ordinal.
     */
    public enum EntityScope {
        ORG(1),
        COURSE(2),
        BATCH(3),
        MULTIPLE_COURSE(4);

        private int value;

        EntityScope(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Labels are resolved through ValmeraApplication.context at class initialisation. toString()
     * returns the label, not name().
     */
    public enum FeePaidBy {
        BY_STUDENT(ValmeraApplication.context.getString(R.string.by_student), 0),
        BY_TUTOR(ValmeraApplication.context.getString(R.string.by_tutor), 1);


        private String name;
        private int index;

        FeePaidBy(String name, int index) {
            this.name = name;
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        /**
         * Only 1 gives BY_STUDENT; every other int, including 0 and -1, gives BY_TUTOR. This 1/0
         * code is separate from index, where BY_STUDENT is 0.
         */
        public static FeePaidBy findStatusByValue(int value) {
            if (value == 1) {
                return BY_STUDENT;
            } else {
                return BY_TUTOR;
            }
        }

        /**
         * The inverse of findStatusByValue: BY_STUDENT gives 1, and BY_TUTOR or null gives 0.
         * Passing the result back to findStatusByValue returns the original constant, or BY_TUTOR
         * for null.
         */
        public static int findValueByType(FeePaidBy feePaidBy) {
            if (feePaidBy == BY_STUDENT) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public String toString() {
            return name;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * The codes are exact-case keys such as "isCoowner"; setValue replaces a key on the shared
     * constant for every caller.
     */
    public enum BatchPermission {
        IS_OWNER("isOwner"),
        IS_CO_OWNER("isCoowner"),
        CAN_MANAGE_STUDENTS("canManageStudents");

        private String value;

        BatchPermission(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * The abbreviations are fixed English and not localised. The list starts on Sunday, so
     * SUNDAY.ordinal() is 0.
     */
    public enum WeekDayShort {
        SUNDAY("Sun"),
        MONDAY("Mon"),
        TUESDAY("Tue"),
        WEDNESDAY("Wed"),
        THURSDAY("Thu"),
        FRIDAY("Fri"),
        SATURDAY("Sat");

        private String dayString;

        WeekDayShort(String dayString) {
            this.dayString = dayString;
        }

        public String getDayString() {
            return dayString;
        }

        public void setDayString(String dayString) {
            this.dayString = dayString;
        }
    }

    /**
     * The codes are lowercase forms of the names; setValue changes them process-wide.
     */
    public enum FeeStatus {
        UNPAID("unpaid"),
        UPCOMING("upcoming"),
        PAID("paid");

        private String value;

        FeeStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * setUpdateStatus changes the shared constant, so every later getUpdateStatus() call sees the
     * new string.
     */
    public enum UpdateStatus {
        ADD("add"),
        DELETE("delete");

        private String updateStatus;

        UpdateStatus(String updateStatus) {
            this.updateStatus = updateStatus;
        }

        public String getUpdateStatus() {
            return updateStatus;
        }

        public void setUpdateStatus(String updateStatus) {
            this.updateStatus = updateStatus;
        }
    }

    /**
     * name is the label resolved through ValmeraApplication.context at class initialisation; value is
     * the fixed lowercase code. Both setters change the shared constant process-wide.
     */
    public enum PaymentMode {
        CARD(ValmeraApplication.context.getString(R.string.card), "card"),
        CASH(ValmeraApplication.context.getString(R.string.cash), "cash"),
        CHEQUE(ValmeraApplication.context.getString(R.string.cheque), "cheque"),
        OTHERS(ValmeraApplication.context.getString(R.string.others), "others"),
        DD(ValmeraApplication.context.getString(R.string.demand_draft), "dd");

        private String name;
        private String value;

        PaymentMode(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Compares against the resolved label, not the fixed code, ignoring case. "card" finds
         * CARD only when the label for R.string.card equals "card" ignoring case under the current
         * resources. A null name matches nothing and returns null, as does any unknown name.
         */
        public static PaymentMode valueOfName(String name) {
            for (PaymentMode paymentMode : values()) {
                if (paymentMode.getName().equalsIgnoreCase(name)) {
                    return paymentMode;
                }
            }
            return null;
        }
    }

    /**
     * The labels are fixed English strings; the codes equal ordinals, 0 and 1.
     */
    public enum GstType {
        S_C_GST("CGST + SGST", 0),
        IGST("IGST", 1);

        private String name;
        private int value;

        GstType(String name, int value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(int value) {
            this.value = value;
        }

        /**
         * Returns the first constant with this code, or null for any other int such as 2 or -1.
         */
        public static GstType valueOfGST(int value) {
            for (GstType gstType : values()) {
                if (gstType.getValue() == value) {
                    return gstType;
                }
            }
            return null;
        }
    }

    /**
     * Every code equals its constant's name except DROP_DOWN, which carries "DROPDOWN" without the
     * underscore.
     */
    public enum FormFieldType {
        DOCUMENT_UPLOAD("DOCUMENT_UPLOAD"),
        MOBILE("MOBILE"),
        DROP_DOWN("DROPDOWN"),
        SMS("SMS"),
        CHAT("CHAT"),
        DATE("DATE"),
        RADIO("RADIO"),
        NUMBER("NUMBER"),
        EMAIL("EMAIL"),
        PERCENT("PERCENT"),
        TEXT("TEXT"),
        WARD("WARD"),
        PARENT("PARENT"),
        STUDENT("STUDENT"),
        URL_LINK("URL_LINK");

        private String value;

        FormFieldType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The labels are fixed English text, and the codes equal ordinals 0 to 2. NO_TAX is code 0, so
     * 0 is a valid tax type here, not an unset value.
     */
    public enum TaxType {
        NO_TAX("Tax amount", 0),
        FEES_INCLUDING_TAX("Tax amount(inc.)", 1),
        FEES_EXCLUDING_TAX("Tax amount(excl.)", 2);

        private String name;
        private int value;

        TaxType(String name, int value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(int value) {
            this.value = value;
        }

        /**
         * Returns null for any code outside 0 to 2, for example 3 or -1.
         */
        public static TaxType valueOfTax(int value) {
            for (TaxType taxType : values()) {
                if (taxType.getValue() == value) {
                    return taxType;
                }
            }
            return null;
        }
    }

    /**
     * Labels are resolved through ValmeraApplication.context at class initialisation, with the
     * same failure rule as PlayServicesError. value holds the camelCase sort key, such as
     * "followUpAt", and name holds the resolved label.
     */
    public enum LeadSortOption {
        RECENTLY_ADDED("createdAt", ValmeraApplication.context.getString(R.string.recently_added)),
        LATEST_MODIFIED("modifiedAt", ValmeraApplication.context.getString(R.string.latest_modified)),
        FOLLOWUP_DATE_TIME("followUpAt", ValmeraApplication.context.getString(R.string.followup_date_and_time));

        private String value, name;

        LeadSortOption(String value, String name) {
            this.value = value;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Sunday is 0 and Saturday is 6, matching ordinals. This differs from java.util.Calendar,
     * where SUNDAY is 1, so a Calendar day constant needs 1 subtracted to match dayNumber, e.g.
     * Calendar.MONDAY 2 becomes 1.
     */
    public enum WeekDay {
        SUNDAY(0),
        MONDAY(1),
        TUESDAY(2),
        WEDNESDAY(3),
        THURSDAY(4),
        FRIDAY(5),
        SATURDAY(6);

        private int dayNumber;
        WeekDay(int dayNumber) {
            this.dayNumber = dayNumber;
        }

        public int getDayNumber() {
            return dayNumber;
        }

        public void setDayNumber(int dayNumber) {
            this.dayNumber = dayNumber;
        }
    }

    /**
     * The constants are written in mixed case and each code matches its name, so name() and
     * getValue() return the same string.
     */
    public enum StructureLevel {
        Course("Course"),
        Subject("Subject"),
        Faculty("Faculty"),
        Category("Category"),
        Structure("Structure");

        private String value;
        StructureLevel(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Codes equal ordinals 0 to 3; PLAYER_ACTION, code 0, is the one that names no specific
     * action.
     */
    public enum PlayerAction {
        PLAYER_ACTION(0),
        PLAYER_ACTION_PAUSE(1),
        PLAYER_ACTION_RESUME(2),
        PLAYER_ACTION_STOP(3);

        private final int mType;

        PlayerAction(int type) {
            mType = type;
        }
        public int getType() {
            return mType;
        }
    }

    /**
     * UNKNOWN is declared last but carries code 0, so its ordinal is 6. The other states run from
     * 1 to 6 in declaration order.
     */
    public enum AppState {
        BACKGROUND(1),
        FOREGROUND(2),
        ACTIVE(3),
        INACTIVE(4),
        APP_LAUNCH(5),
        TERMINATE(6),
        UNKNOWN(0);

        private final int mType;

        AppState(int type) {
            mType = type;
        }
        public int getType() {
            return mType;
        }
    }

    /**
     * Codes are 0, 1, 2 and 4; no constant carries 3.
     */
    public enum QuizSource {
        OFFLINE(0),
        PRO_PROFS(1),
        CLP_CMS(2),
        TB_CMS(4);

        private int value;
        QuizSource(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
        @Override
        public String toString() {
            // Chooses the label by code, not by constant. 1, 2 and 4 get their labels, and
            // everything else, which here is only OFFLINE's 0, prints "Offline". PRO_PROFS prints
            // "ProProfs", not its name().
            if(value == 1) {
                return "ProProfs";
            }else if(value == 2) {
                return "CLP_CMS";
            }else if(value == 4) {
                return "TB_CMS";
            }else {
                return "Offline";
            }

        }
    }

    /**
     * Codes run 1 to 4, one above each ordinal.
     */
    public enum TestMode {
        Online(1),
        Offline(2),
        Practice(3),
        Subjective(4);

        private final int value;

        TestMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            // The final branch covers code 4, so SUBJECTIVE prints "Subjective". The output equals
            // name() for every constant.
            if (value == 1) return "Online";
            else if(value == 2) return "Offline";
            else if(value == 3) return "Practice";
            else return "Subjective";
        }
        /**
         * Gives a longer label for each mode; Offline, code 2, shows as "Class Test" rather than
         * "Offline Test".
         */
        public String toDisplayString(){
            if (value == 1) return "Online Test";
            else if(value == 2) return "Class Test";
            else if(value == 3) return "Practice Test";
            else return "Subjective Test";
        }
    }

    /**
     * Every code equals its constant's name; setValue can change one for the whole process.
     */
    public enum NotificationType {
        NEW_MESSAGE("NEW_MESSAGE"),
        NEW_PUSH("NEW_PUSH"),
        BATCH_ANNOUNCEMENT("BATCH_ANNOUNCEMENT"),
        BATCH_ATTENDANCE("BATCH_ATTENDANCE"),
        CLASS_FEEDBACK("CLASS_FEEDBACK"),
        TEST_MARKS("TEST_MARKS"),
        OFFLINE_PAY("OFFLINE_PAY"),
        BATCH_TEST("BATCH_TEST"),
        BATCH_TIMING("BATCH_TIMING"),
        RESOURCE_ADDED("RESOURCE_ADDED");

        private String value;
        NotificationType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * SMS_REMINDER carries "TUTOR_SMS_REMINDER", so matching on name() and on getValue() gives
     * different results for that constant.
     */
    public enum AdminNotificationType {
        BATCH_REQUEST("BATCH_REQUEST"),
        PREMIUM_EXPIRY_REMIND("PREMIUM_EXPIRY_REMIND"),
        NEW_SIGN_UP("NEW_SIGN_UP"),
        FEES_PAID_ONLINE("FEES_PAID_ONLINE"),
        SMS_REMINDER("TUTOR_SMS_REMINDER"),
        HELP_SUPPORT("HELP_SUPPORT"),
        HELP_SUPPORT_CHAT("HELP_SUPPORT_CHAT");

        private String value;

        AdminNotificationType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Codes run 1 to 3; no constant carries 0.
     */
    public enum JoinRequestAction {
        ACCEPT_TUTOR(1),
        REJECT_TUTOR(2),
        REJECT_STUDENT(3);

        private int value;

        JoinRequestAction(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * STUDY_GROUP carries 8, skipping 4 to 7, so codes are not ordinal + 1 past ONLINE_COURSE.
     */
    public enum CourseType {
        BATCH(1),
        INDIVIDUAL(2),
        ONLINE_COURSE(3),
        STUDY_GROUP(8);

        private int value;

        CourseType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum UpdateState {
        UPDATE_MODE("UPDATE_MODE"),
        INTERRUPTION("INTERRUPTION"),
        SOMETHING_WENT_WRONG("SOMETHING_WENT_WRONG");

        private String value;

        UpdateState(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The codes are three-letter lowercase strings and differ from the constant names.
     */
    public enum PaymentGateway {
        RAZORPAY("rzp"),
        TAZAPAY("tzp"),
        RAPIDPAY("rpd");

        private String value;

        PaymentGateway(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Codes start at 1: ONE_2_ONE is 1 and BROADCAST is 3.
     */
    public enum ChatType {
        ONE_2_ONE(1),
        GROUP(2),
        BROADCAST(3);

        private int value;

        ChatType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * IFSC_CODE carries "ifsc_Code" with a capital C, unlike the other snake_case keys. Exact-case
     * matching must use that spelling.
     */
    public enum BankDetailField {
        EMAIL("email"),
        BENEFICIARY_NAME("beneficiary_name"),
        IFSC_CODE("ifsc_Code"),
        ACCOUNT_NUMBER("account_number"),
        AADHAR_NUMBER("aadhar_number"),
        PAN_NUMBER("pan_number"),
        NEW_EMAIL_ID("new_email_id"),
        RELATIONSHIP_WITH_BENEFICIARY("relationship_with_beneficiary"),
        REASON_OF_CHANGE("reason_of_change");

        private String value;

        BankDetailField(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The codes are lowercase forms of the constant names.
     */
    public enum CallerIdProvider {
        DEFAULT("default"),
        TRUECALLER("truecaller");

        private String value;

        CallerIdProvider(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The same two numbers as YesNoFlags, 1 and 0, read from TriState. Both interfaces follow
     * TriState if its codes change, and neither gives compile-time constants.
     */
    public interface YesNoConstants {
        int YES_VALUE = TriState.YES.getValue();
        int NO_VALUE = TriState.NO.getValue();
    }

    /**
     * BOTH, code 2, is a value of its own, not the sum of MOBILE 0 and EMAIL 1.
     */
    public enum ContactChannel {
        MOBILE(0),
        EMAIL(1),
        BOTH(2);

        private final int value;

        ContactChannel(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Every code equals its constant's name.
     */
    public enum DashboardAction {
        ADD_STUDENT("ADD_STUDENT"),
        ASSIGN_TEST("ASSIGN_TEST"),
        ADD_ASSIGNMENT("ADD_ASSIGNMENT"),
        MAKE_ANNOUNCEMENT("MAKE_ANNOUNCEMENT"),
        MARK_ATTENDANCE("MARK_ATTENDANCE"),
        ADD_BATCH_MATERIAL("ADD_BATCH_MATERIAL"),
        BATCH_SETTINGS("BATCH_SETTINGS"),
        ADD_TIMETABLE_EVENT("ADD_TIMETABLE_EVENT"),
        STORE_BOTTOM("STORE_BOTTOM"),
        STORE_CENTER("STORE_CENTER"),
        CHAT("CHAT"),
        PAYMENTS("PAYMENTS"),
        ENQUIRY("ENQUIRY"),
        APP_DOWNLOADS("APP_DOWNLOADS"),
        HOME_CENTER("HOME_CENTER"),
        HOME_BOTTOM("HOME_BOTTOM"),
        NOTIFICATION_CENTER("NOTIFICATION_CENTER"),
        NOTIFICATION_BOTTOM("NOTIFICATION_BOTTOM"),
        FEE_PAYMENT("FEE_PAYMENT");

        private String value;
        DashboardAction(String value) {
            this.value = value;
        }
        public String getValue() {
            return value;
        }
    }

    /**
     * GUEST is 0, and STUDENT through TUTOR run 1 to 3 in declaration order.
     */
    public enum UserRole {
        GUEST(0),
        STUDENT(1),
        PARENT(2),
        TUTOR(3);

        private int value;
        UserRole(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    /**
     * Builds a new list on each call, so a caller can change its copy without affecting others.
     * The drawable ids are added in display order: intro_1, intro_2, intro_3.
     */
    public static ArrayList<Integer> getIntroImages(){
        ArrayList<Integer> mIntroImages = new ArrayList<>();
        mIntroImages.add(R.drawable.intro_1);
        mIntroImages.add(R.drawable.intro_2);
        mIntroImages.add(R.drawable.intro_3);

        return mIntroImages;
    }

    // Online player: the watch events it reports, an id that is missing, and a position not yet known
    public enum VideoEventType {
        COUNT("COUNT"), VIEW("VIEW");

        private final String value;

        VideoEventType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Holds one constant; INVALID's code -1 marks an entity that is not valid.
     */
    public enum EntityState {
        INVALID(-1);

        private final int value;

        EntityState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Equals ExoPlayer's C.TIME_UNSET, so any position the player reports as unset compares equal
     * to this constant.
     */
    public static final long PLAYER_POSITION_UNKNOWN = com.google.android.exoplayer2.C.TIME_UNSET;
}
