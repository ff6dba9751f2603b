package com.dorneRa.SubscriptionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.PaidBilling;
import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionInfoObject;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionManager;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionReminderManager;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionStateMachine;
import com.dorneRa.SubscriptionManager.GoogleInAppPurchaseV3Module.InAppPurchaseHelper;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.BarcodeScanner;
import com.dorneRa.screens.DashboardActivity;
import com.dorneRa.screens.PurchaseSubscriptionActivity;
import com.dorneRa.screens.SpeedLimitActivity;
import com.dorneRa.screens.StoreInfoActivity;
import com.dorneRa.screens.SubscriptionDialogsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.Observable;
import java.util.Observer;

import standin.Host;

/** Subscription jobs on the unpaid stand-ins: the billing stand-in owns nothing, the server refuses. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionJobsTest {
    CobraApplication app;

    @Before
    public void start() {
        app = (CobraApplication) RuntimeEnvironment.getApplication();
        Host.start(app);
    }

    /** A command still on its way when a test ends would leave the shared server queue waiting for good. */
    @After
    public void serverQueueDone() throws Exception {
        Field queue = TLTServerHelper.class.getDeclaredField("m_TLTCmdQueue");
        queue.setAccessible(true);
        assertTrue(soon(() -> {
            try {
                return ((List<?>) queue.get(null)).isEmpty();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }));
        PaidBilling.unpaid();
    }

    @Test
    public void speedBoxOpensTheUnpaidChoiceWhoseSubscribeBuysNothingAndTheQrCodeIsRefused() {
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        dashboard.get().findViewById(R.id.speed_box).performClick();
        SpeedLimitActivity screen = build(SpeedLimitActivity.class, started(SpeedLimitActivity.class));
        View choice = screen.findViewById(R.id.llsubscribe);
        assertEquals(View.VISIBLE, choice.getVisibility());

        screen.findViewById(R.id.rbMonthly).performClick();
        screen.findViewById(R.id.btSubscribe).performClick();
        Host.idle();
        assertFalse(SubscriptionManager.isPaidSubscriptionActiveFromGoogleServer());
        assertTrue("the purchase flow ran with the product's details", ShadowLog.getLogsForTag("BillingClient").stream().anyMatch(log ->
                log.msg.startsWith("purchase flow for " + InAppPurchaseHelper.ESCORT_ITEM_PREMIUM_MONTHLY + " at ")));
        assertEquals(View.VISIBLE, choice.getVisibility());

        screen.findViewById(R.id.qrscanner).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        BarcodeScanner scanner = build(BarcodeScanner.class, scan.intent);
        ((EditText) scanner.findViewById(R.id.etScannedValue)).setText("PROMO-2024");
        scanner.findViewById(R.id.btnScanDone).performClick();
        shadowOf(screen).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        assertTrue(soon(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogDetails) != null));
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.qr_server_subscription_Error), text(result.findViewById(R.id.tvDialogTitle)));
        assertEquals("No subscription can be granted for this code", text(result.findViewById(R.id.tvDialogDetails)));
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof ProgressDialog) assertFalse(shown.isShowing());
        }
        assertEquals(View.VISIBLE, choice.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.llsubscribedinapp).getVisibility());
        dashboard.pause().stop().destroy();
    }

    @Test
    public void storeInfoLeadsToThePurchaseScreenWhoseTrialIsRefusedAndWhosePurchasesStayUnpaid() {
        setUpAsTheRadarServiceDoes();
        PersistentStoreHelper.setSubscriptionFlag(0);   // the sign-in answer's plan: none
        answer(TLTServerHelper.getInstance(), 2, 1);     // the trial check: none
        StoreInfoActivity info = build(StoreInfoActivity.class, null);

        info.findViewById(R.id.btnDevicePurchaseInfo).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.vendor.example/products/detection-systems#device", page.getDataString());

        info.findViewById(R.id.btnPurchaseSubscription).performClick();
        assertTrue(info.isFinishing());
        PurchaseSubscriptionActivity purchase = build(PurchaseSubscriptionActivity.class, started(PurchaseSubscriptionActivity.class));

        purchase.findViewById(R.id.btnFreeTrial).performClick();
        assertTrue(soon(() -> "Subscription Registration Failed".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(SubscriptionStateMachine.getTrialSubscriptionTLTObjectState() == 3);

        purchase.findViewById(R.id.btnMonthlySubscription).performClick();
        purchase.findViewById(R.id.btnAnnualSubscription).performClick();
        Host.idle();
        assertFalse(SubscriptionManager.isPaidSubscriptionActiveFromGoogleServer());

        purchase.findViewById(R.id.btnDoneStoreInfo).performClick();
        assertTrue(purchase.isFinishing());
    }

    @Test
    public void reminderOffersAreSnoozedOneTypeAtATimeAndComeBackAfterTheSnooze() {
        setUpAsTheRadarServiceDoes();
        answer(TLTServerHelper.getInstance(), 2, 1);     // trial: none
        answer(TLTServerHelper.getInstance(), 2, 2);     // paid: none
        SubscriptionManager.ObtainSubscriptionInfoFromGoogleServer();
        answer(InAppPurchaseHelper.getInstance(), 2, 0); // Google: nothing owned
        SubscriptionManager.needSubscription(new SubscriptionDialogsActivity());
        SubscriptionDialogsActivity trial = build(SubscriptionDialogsActivity.class, started(SubscriptionDialogsActivity.class));
        assertEquals("Free Trial Offer", text(trial.findViewById(R.id.sdTitle)));
        trial.findViewById(R.id.sdNegative).performClick();   // Maybe Later
        assertTrue(trial.isFinishing());
        assertTrue(soon(() -> PersistentStoreHelper.getStoredSnoozeType() == 1));
        SubscriptionReminderManager.initializeSubscriptionReminder();   // the next start reads the snooze back
        SubscriptionReminderManager.performReminderCheck(new SubscriptionDialogsActivity());
        assertNull(next(SubscriptionDialogsActivity.class));

        answer(TLTServerHelper.getInstance(), 6, 1);     // the trial has run out: the other offer is not held back
        SubscriptionManager.needSubscription(new SubscriptionDialogsActivity());
        SubscriptionDialogsActivity subscribe = build(SubscriptionDialogsActivity.class, started(SubscriptionDialogsActivity.class));
        assertEquals("Subscribe now", text(subscribe.findViewById(R.id.sdPositive)));
        subscribe.findViewById(R.id.sdNegative).performClick();
        assertTrue(soon(() -> PersistentStoreHelper.getStoredSnoozeType() == 2));
        SubscriptionReminderManager.initializeSubscriptionReminder();
        SubscriptionReminderManager.performReminderCheck(new SubscriptionDialogsActivity());
        assertNull(next(SubscriptionDialogsActivity.class));

        SharedPreferences snooze = app.getSharedPreferences("SubRemInfo", 0);   // 31 days on: past the 30-day snooze
        snooze.edit().putLong("SubRemSnoozeTimestamp", snooze.getLong("SubRemSnoozeTimestamp", 0) - Duration.ofDays(31).toMillis()).commit();
        SubscriptionReminderManager.initializeSubscriptionReminder();
        SubscriptionReminderManager.performReminderCheck(new SubscriptionDialogsActivity());
        subscribe = build(SubscriptionDialogsActivity.class, started(SubscriptionDialogsActivity.class));
        subscribe.findViewById(R.id.sdPositive).performClick();
        started(PurchaseSubscriptionActivity.class);
    }

    @Test
    public void purchasesAreRecordedByTheirPeriodAndARestoredOneExpiresWithTheServerDate() {
        SubscriptionManager.Initialize();
        InAppPurchaseHelper billing = InAppPurchaseHelper.getInstance();
        final List<SubscriptionInfoObject> recorded = new ArrayList<>();
        Observer recorder = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                recorded.add((SubscriptionInfoObject) arg);
            }
        };
        billing.addObserver(recorder);
        try {
            billing.storeProductPrice();   // connects billing, as the start screen does
            PaidBilling.buy(billing, InAppPurchaseHelper.COBRA_ITEM_US_MONTHLY);
            assertEquals(4, recorded.get(recorded.size() - 1).subscriptionState);
            assertTrue(SubscriptionManager.isPaidSubscriptionActiveFromGoogleServer());

            // No expiry from the server yet: restoring a purchase that does not renew finds it expired.
            assertTrue(soon(() -> PersistentStoreHelper.getStoredSubscriptionGooglePurchaseTime() != 0));
            PaidBilling.own(InAppPurchaseHelper.COBRA_ITEM_US_MONTHLY_OLD, System.currentTimeMillis(), false);
            billing.storeProductPrice();
            SubscriptionManager.ObtainSubscriptionInfoFromGoogleServer();
            assertEquals(6, recorded.get(recorded.size() - 1).subscriptionState);
            assertTrue(SubscriptionManager.isPaidSubscriptionGoogleStateExpired());
        } finally {
            billing.deleteObserver(recorder);
        }
    }

    /** The three calls CobraBTRadarService.initApplication makes, in its order. */
    private void setUpAsTheRadarServiceDoes() {
        SubscriptionManager.Initialize();
        SubscriptionStateMachine.initializeSubscriptionStateMachine();
        SubscriptionReminderManager.initializeSubscriptionReminder();
    }

    /** An answer as the server helper or the billing helper hands it to its observer. */
    private void answer(Observable from, int state, int type) {
        SubscriptionManager.getInstance().update(from, new SubscriptionInfoObject(state, type, ""));
    }

    private static <T extends Activity> T build(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next started activity of that class, passing over others. */
    private Intent started(Class<?> type) {
        Intent next = next(type);
        assertNotNull(type.getSimpleName() + " started", next);
        return next;
    }

    private Intent next(Class<?> type) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) return next;
        }
        return null;
    }

    /** Host.until with more time: the stand-in server answers slower while other runs load the machine. */
    private static boolean soon(BooleanSupplier condition) {
        return Host.until(condition) || Host.until(condition) || Host.until(condition);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
