/*
 * Walks the tutor's two-step coupon flow: CouponCreateDiscountType takes the amounts and dates,
 * then CreateCoupon takes the name, code and visibility, and the view called "button" advances
 * each step. stored fetches the coupon back through the app's DataManager and blocks for the first
 * reply, so the checks see what the server saved, not what the screens showed. pickDate and
 * pickTime act on the latest dialog shown, so each must follow the tap that opens that picker.
 */
package co.valmera.app.ui.tutor.couponManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType.CouponCreateDiscountType;
import co.valmera.app.ui.tutor.couponManagement.couponHelp.CouponHelp;
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListModel;
import co.valmera.app.ui.tutor.couponManagement.createCoupon.CreateCoupon;

import data.DataManager;
import device.Device;
import device.SignIn;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** The tutor creates and edits coupons in two steps; the seed holds WELCOME10 and FESTIVE500. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CouponTest {
    private final BackendServer server = BackendServer.start(0);
    private final Device device = new Device();

    @Before
    public void signInAsTutor() {
        System.setProperty("valmera.baseUrl", server.baseUrl());
        SignIn.as(server, "9000000001");
        device.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void flatCouponThroughBothSteps() {
        // Taken before opening, so a default start of "now" can be bounded between this and the
        // check's own current time.
        long opened = System.currentTimeMillis();
        openFirstStep();
        device.type("discountAmount", "150");
        device.tap("tv_checkbox");
        device.tap("button");
        device.type("couponName", "Summer sale");
        // The code is typed in lower case but looked up as SUMMER150, so it is saved upper-cased.
        device.type("couponCode", "summer150");
        device.tap("button");
        assertEquals("Coupon saved", ShadowToast.getTextOfLatestToast());

        CouponListModel coupon = stored("SUMMER150");
        assertEquals("FLAT", coupon.getDiscountType());
        assertEquals(150.0, coupon.getAmount(), 0);
        assertEquals("Summer sale", coupon.getName());
        // No end date was picked, and the server stores the end as "-1".
        assertEquals("-1", coupon.getEndDateTime());
        long start = Long.parseLong(coupon.getStartDateTime());
        assertTrue(start >= opened && start <= System.currentTimeMillis());
        // Neither limit was entered, so these are the values left at their defaults.
        assertEquals(1000, (int) coupon.getTotalLimit());
        assertEquals(1, (int) coupon.getUserLimit());
    }

    @Test
    public void percentageCouponThroughBothSteps() {
        openFirstStep();
        device.tap("percentageDisc");
        device.type("discountAmount", "25");
        device.type("maximumDiscountUpto", "300");
        // Tomorrow at 10:00 keeps the end in the future whatever time the test runs.
        Calendar end = tomorrowAt(10, 0);
        device.tap("endDateTime");
        pickDate(end);
        // After OK on the date picker the time picker shows, which is why pickTime follows
        // straight on.
        pickTime(end);
        device.tap("button");
        device.type("couponName", "Quarter off");
        device.type("couponCode", "QUARTER25");
        device.tap("privateCoupon");
        device.tap("button");

        CouponListModel coupon = stored("QUARTER25");
        assertEquals("PERCENTAGE", coupon.getDiscountType());
        assertEquals(25.0, coupon.getAmount(), 0);
        assertEquals(300.0, coupon.getMaxAmount(), 0);
        assertEquals("PRIVATE", coupon.getCouponType());
        // Compared in whole minutes: tomorrowAt keeps the current seconds and milliseconds, while
        // the picker carries only hour and minute. For example, 10:00:37.412 and 10:00:00.000 both
        // divide to the same minute.
        assertEquals(end.getTimeInMillis() / 60_000, Long.parseLong(coupon.getEndDateTime()) / 60_000);
    }

    @Test
    public void switchingTheDiscountTypeResetsThePickedStart() {
        long opened = System.currentTimeMillis();
        openFirstStep();
        Calendar start = tomorrowAt(9, 0);
        device.tap("startDateTime");
        pickDate(start);
        pickTime(start);
        // Switching to percentage after picking a start must drop that start.
        device.tap("percentageDisc");
        device.type("discountAmount", "25");
        device.type("maximumDiscountUpto", "300");
        device.tap("tv_checkbox");
        device.tap("button");
        device.type("couponName", "Quarter off");
        device.type("couponCode", "QUARTER25");
        device.tap("button");

        long saved = Long.parseLong(stored("QUARTER25").getStartDateTime());
        // The saved start falls in the test's own run window, not tomorrow at 09:00, which proves
        // the picked start was discarded.
        assertTrue(saved >= opened && saved <= System.currentTimeMillis());
    }

    @Test
    public void aTakenCodeIsRefusedWhileTyping() {
        openFirstStep();
        device.type("discountAmount", "150");
        device.tap("tv_checkbox");
        device.tap("button");
        device.type("couponName", "Summer sale");
        // The check runs as the code is typed and ignores case, so "welcome10" clashes with the
        // seeded WELCOME10.
        device.type("couponCode", "welcome10");
        assertEquals("This coupon code is already taken", text("couponCodeError"));
        assertFalse(device.find("button").isEnabled());
        device.type("couponName", "Summer sales");
        // Editing the name while the code is taken must not re-enable the button.
        assertFalse(device.find("button").isEnabled());
        device.type("couponCode", "WELCOME11");
        // A free code shows the green tick.
        assertEquals(View.VISIBLE, device.find("greenTick").getVisibility());
    }

    @Test
    public void aRefusedPercentageShowsItsMessage() {
        openFirstStep();
        device.tap("percentageDisc");
        // A 95 percent discount is refused on continuing, and the flow stays on the first step.
        device.type("discountAmount", "95");
        device.tap("tv_checkbox");
        device.tap("button");
        assertEquals("This discount percent is not allowed", ShadowToast.getTextOfLatestToast());
        assertTrue(device.current() instanceof CouponCreateDiscountType);
    }

    @Test
    public void editingPrefillsAndLocksTypeAndCode() {
        // Edit mode is chosen by the flag, and the coupon to load by its code.
        device.open(new Intent(device.current(), CouponCreateDiscountType.class)
                .putExtra("PARAM_EDIT_COUPON", true).putExtra("PARAM_COUPON_CODE", "FESTIVE500"));
        // The form is filled from the saved FESTIVE500, with the amount and the discount type
        // locked.
        assertEquals("500", text("discountAmount"));
        assertFalse(device.find("discountAmount").isEnabled());
        assertFalse(device.find("percentageDisc").isEnabled());
        assertEquals("2000", text("minOrderValue"));
        device.tap("button");
        assertTrue(device.current() instanceof CreateCoupon);
        assertEquals("Festival flat", text("couponName"));
        assertEquals("FESTIVE500", text("couponCode"));
        // The code and the public/private choice are locked while editing.
        assertFalse(device.find("couponCode").isEnabled());
        assertFalse(device.find("publicCoupon").isEnabled());
        assertEquals("100", text("editCodeMaximum"));
        device.type("couponName", "Festival special");
        device.tap("button");

        CouponListModel coupon = stored("FESTIVE500");
        assertEquals("Festival special", coupon.getName());
        assertEquals("FLAT", coupon.getDiscountType());
        // Editing only the name leaves the saved end time unchanged.
        assertEquals("1924992000000", coupon.getEndDateTime());
    }

    @Test
    public void anEndBeforeTheStartIsRefused() {
        openFirstStep();
        device.type("discountAmount", "150");
        Calendar start = tomorrowAt(10, 0);
        device.tap("startDateTime");
        pickDate(start);
        pickTime(start);
        device.tap("endDateTime");
        pickDate(start);
        // An end on the same day but an hour before the start is refused when it is picked, and
        // the end field stays empty.
        pickTime(tomorrowAt(9, 0));
        assertEquals("End time should be after the start", ShadowToast.getTextOfLatestToast());
        assertEquals("", text("endDateTime"));

        // The time picker is still showing after the refusal, so a valid time is picked without
        // reopening it.
        pickTime(tomorrowAt(11, 0));
        Calendar later = tomorrowAt(12, 0);
        later.add(Calendar.DAY_OF_MONTH, 1);
        // Moving the start past the end is not caught while picking; it is refused on continuing,
        // with a different message.
        device.tap("startDateTime");
        pickDate(later);
        pickTime(later);
        device.tap("button");
        assertEquals("The end time must be after the start time", ShadowToast.getTextOfLatestToast());
        assertTrue(device.current() instanceof CouponCreateDiscountType);
    }

    @Test
    public void helpStepsExpandAndCollapse() {
        device.open(new Intent(device.current(), CouponHelp.class));
        device.tap("stepThreeArrowDown");
        assertEquals(View.VISIBLE, device.current().findViewById(co.valmera.app.R.id.ll_stepThreeInfo).getVisibility());
        device.tap("stepThreeArrowUp");
        // Collapsing hides the info and brings back the down arrow.
        assertEquals(View.GONE, device.current().findViewById(co.valmera.app.R.id.ll_stepThreeInfo).getVisibility());
        assertEquals(View.VISIBLE, device.find("stepThreeArrowDown").getVisibility());
    }

    private void openFirstStep() {
        device.open(new Intent(device.current(), CouponCreateDiscountType.class));
    }

    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    private static Calendar tomorrowAt(int hour, int minute) {
        // Uses the default time zone; add() rolls over month and year ends, and the current
        // seconds and milliseconds are kept.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        return day;
    }

    /** Sets the showing date picker to the day and taps OK. */
    private void pickDate(Calendar day) {
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH));
        device.tap("OK");
    }

    /** Sets the showing time picker to the time and taps OK. */
    private void pickTime(Calendar time) {
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        device.tap("OK");
    }

    /** The coupon with this code as the server holds it. */
    private static CouponListModel stored(String code) {
        DataManager data = ValmeraApplication.getInstance().getComponent().dataManager();
        // Uses the signed-in access token, and blockingFirst waits for the first response before
        // reading the coupon.
        return data.getCouponDetails(data.getAccessToken(), code).blockingFirst().getResponse().getCoupon();
    }
}
