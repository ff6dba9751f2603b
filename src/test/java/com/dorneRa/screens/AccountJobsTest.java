package com.dorneRa.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.dorneRa.CobraApplication;
import com.dorneRa.CobraMainActivity;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.emailRegistration.EmailRegistrationManager;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.RegistrationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.Host;

/** The account jobs a user runs from the intro on: login, logout, registration, forgotten password, my account, about. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    public static Application app;
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** A fresh install on a phone whose servers are the stand-ins, in a new process. */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Host.start(app);
        LoginActivity.username = null;
        LoginActivity.password = null;
        RegistrationManager.initializeAndSetTLTServerRegistrationIDs(app);
        settle();
        shadowOf(app).clearNextStartedActivities();
        CobraApplication.sharedInstance().isMapAvailable.set(false);
    }

    /** Closes what the test opened and lets the server queue finish, so no later test inherits either. */
    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        opened.clear();
        settle();
    }

    /** Back on About with no map asks to quit or go to the background, and the screen stays under the question. */
    @Test
    public void backOnAboutAsksQuitOrBackgroundAndStays() {
        AboutActivity about = open(AboutActivity.class, new Intent(app, AboutActivity.class));
        about.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        about.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(about.getString(R.string.quit), ShadowAlertDialog.getLatestAlertDialog()
                .getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(about.isFinishing());
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** The activity the app starts next (from an activity or the application), waiting for server answers. */
    public static Intent next() {
        Host.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue("an activity is started", intent != null);
        return intent;
    }

    public static void assertStarts(Class<?> cls) {
        assertEquals(cls.getName(), next().getComponent().getClassName());
    }

    /**
     * Waits until TLTServerHelper has no request in flight. An answer posted while an earlier test ended is
     * lost with that test's main looper and would hold the queue for good: then the request is sent again.
     */
    public static void settle() {
        if (!Host.until(AccountJobsTest::serverIdle)) {
            serverCall(false);
            TLTServerHelper.getInstance().executecmd();
            assertTrue(Host.until(AccountJobsTest::serverIdle));
        }
    }

    private static boolean serverIdle() {
        return !serverCall(null);
    }

    private static boolean serverCall(Boolean set) {
        try {
            Field f = TLTServerHelper.class.getDeclaredField("servercall");
            f.setAccessible(true);
            if (set != null) f.setBoolean(null, set);
            return f.getBoolean(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static SharedPreferences boot() {
        return app.getSharedPreferences(CobraMainActivity.FIRST_BOOTUP, Context.MODE_PRIVATE);
    }

    /** Signs in on the login screen, as the user does; the app then goes home. */
    public static void signedIn(String email, String password) {
        LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        type(login, R.id.etLoginEmail, email);
        type(login, R.id.etLoginPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        assertStarts(DashboardActivity.class);
        assertTrue(Host.until(() -> email.equals(PersistentStoreHelper.getSubmittedEmail())));
        settle();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static String shown(Activity a, int id) {
        TextView v = a.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
    }

    /** A wrong password shows the refusal, the right one signs in and goes home. */
    @Test
    public void loginRefusesWrongPasswordAndSignsInWithTheRightOne() {
        LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        type(login, R.id.etLoginEmail, "rider@example.com");
        type(login, R.id.etLoginPassword, "wrong-one");
        login.findViewById(R.id.btnLogin).performClick();
        Host.until(() -> shown(login, R.id.tvLoginFailed) != null);
        assertEquals(login.getString(R.string.passwordFailedLogin), shown(login, R.id.tvLoginFailed));
        assertEquals(0, boot().getInt(CobraMainActivity.ISLOGIN, 0));

        type(login, R.id.etLoginPassword, "ride-along-2");
        login.findViewById(R.id.btnLogin).performClick();
        assertStarts(DashboardActivity.class);
        assertEquals(1, boot().getInt(CobraMainActivity.ISLOGIN, 0));
        assertEquals(0, boot().getInt(CobraMainActivity.ISSKIPPED, -1));
        assertTrue(Host.until(() -> "rider@example.com".equals(PersistentStoreHelper.getSubmittedEmail())));
    }

    /** A speed-limit request on the server queue is not taken for a sign-in: its answer gives no login result. */
    @Test
    public void speedLimitAnswerIsNoLoginResult() {
        final List<String> results = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(String.valueOf(intent.getStringExtra("result")));
            }
        }, new IntentFilter(ConstantCodes.CobraInternalMessages.LOGIN_RESULT.name()));
        TLTServerHelper.getInstance().SpeedLimitData("https://live.speedlimit.example/api/3.0/speed_limit/"
                + "?Action=GetRoadSpeedAtPoints&latitude=41.914466&longitude=-87.789563&heading=0&Speed=0&SpeedUnit=MPH");
        settle();
        Host.idle();
        assertEquals(new ArrayList<String>(), results);
    }

    /** Intro: the carousel advances by itself and its texts follow the page; Register opens the form. */
    @Test
    public void introCarouselAdvancesAndOpensRegistration() {
        IntroScreenActivity intro = open(IntroScreenActivity.class, new Intent(app, IntroScreenActivity.class));
        ViewPager pager = intro.findViewById(R.id.pager);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(intro.getString(R.string.carousel_main_6), shown(intro, R.id.tvMainText));

        assertTrue(Host.until(() -> pager.getCurrentItem() == 1));
        Host.wait(java.time.Duration.ofSeconds(1));
        pager.computeScroll();   // the frame drawn after the slide (Robolectric draws none itself)
        assertEquals(intro.getString(R.string.carousel_main_1), shown(intro, R.id.tvMainText));
        assertEquals(intro.getString(R.string.carousel_sub_1), shown(intro, R.id.tvSubText));

        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));   // stops the auto-advance

        intro.findViewById(R.id.llRegister).performClick();
        assertStarts(EmailRegistrationActivity.class);
    }

    /**
     * Logout from the home screen's slide menu clears the account and returns to the intro;
     * there a new account registers (a field error shows its message first) and lands home; when the app
     * comes back from the background it signs in again, as on every start, and stays the new account.
     */
    @Test
    public void logoutThenRegistrationOfANewAccountThatStaysSignedIn() {
        Intent intro = logOutFromHome("rider@example.com", "ride-along-2");
        assertEquals(IntroScreenActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals(0, boot().getInt(CobraMainActivity.ISLOGIN, -1));
        assertEquals(0, boot().getInt(CobraMainActivity.ISSKIPPED, -1));
        assertTrue(Host.until(() -> PersistentStoreHelper.getSubmittedEmail().isEmpty()
                && PersistentStoreHelper.getLoginSubmittedPassword().isEmpty()));

        open(IntroScreenActivity.class, intro).findViewById(R.id.llRegister).performClick();
        ActivityController<EmailRegistrationActivity> c = Robolectric.buildActivity(EmailRegistrationActivity.class, next()).setup();
        opened.add(c);
        EmailRegistrationActivity reg = c.get();
        String email = "new." + System.nanoTime() + "@example.com";
        type(reg, R.id.etRegEmail, email);
        type(reg, R.id.etRegPassword, "secret-77");
        type(reg, R.id.etRegConfirmPassword, "secret-78");
        type(reg, R.id.etRegFirstName, "Nora");
        reg.findViewById(R.id.btnRegister).performClick();
        assertEquals(reg.getString(R.string.SubscriptionCheckFields), shown(reg, R.id.tvRegFailed));
        type(reg, R.id.etRegLastName, "Newman");
        reg.findViewById(R.id.btnRegister).performClick();
        assertEquals(reg.getString(R.string.passwordsDiffer), shown(reg, R.id.tvRegFailed));
        type(reg, R.id.etRegConfirmPassword, "secret-77");
        reg.findViewById(R.id.btnRegister).performClick();
        assertStarts(DashboardActivity.class);
        assertEquals(1, boot().getInt(CobraMainActivity.ISLOGIN, 0));

        c.pause().stop();   // to the background; later the launcher brings the app back
        final String[] signIn = new String[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                signIn[0] = String.valueOf(intent.getStringExtra("result"));
            }
        }, new IntentFilter(ConstantCodes.CobraInternalMessages.LOGIN_RESULT.name()));
        open(CobraMainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(Host.until(() -> signIn[0] != null));
        assertTrue(signIn[0], signIn[0].contains("\"result\":\"true\"") && signIn[0].contains(email));
        assertStarts(DashboardActivity.class);
        assertEquals(1, boot().getInt(CobraMainActivity.ISLOGIN, 0));
    }

    /** Signed in (the terms accepted), Logout from the home screen's slide menu: the activity it starts. */
    private Intent logOutFromHome(String email, String password) {
        boot().edit().putInt(CobraMainActivity.ISTHISFIRSTLAUNCH, 1).commit();   // the terms were accepted
        signedIn(email, password);
        DashboardActivity home = open(DashboardActivity.class, new Intent(app, DashboardActivity.class));
        home.onSlide(null);
        home.findViewById(R.id.item_logout).performClick();
        return next();
    }

    /** After a logout the install's device id goes with the account signing in: the lapsed one's ended plan. */
    @Test
    public void theDeviceIdGoesToTheAccountSigningInAfterALogout() {
        assertEquals(IntroScreenActivity.class.getName(), logOutFromHome("driver@example.com", "drive-safe-1").getComponent().getClassName());
        signedIn("lapsed@example.com", "renew-me-3");
        TLTServerHelper.getInstance().SubscriptionCheckNew();   // the server's list for this install's device id
        settle();
        assertEquals(1, PersistentStoreHelper.getSubscriptionFlag());   // ended, not the driver's none
    }

    /** From the login screen; a malformed and an unknown address show their errors, a known one is answered and closes. */
    @Test
    public void forgottenPasswordFromLoginScreen() {
        LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        login.findViewById(R.id.tvForgotPassword).performClick();
        Intent intent = next();
        assertEquals(ForgotPasswordActivity.class.getName(), intent.getComponent().getClassName());
        ForgotPasswordActivity fp = open(ForgotPasswordActivity.class, intent);

        type(fp, R.id.etforgotPWEmail, "driver@");
        fp.findViewById(R.id.btnSubmit).performClick();
        assertEquals(fp.getString(R.string.emailFailed), shown(fp, R.id.tvFPFailed));

        type(fp, R.id.etforgotPWEmail, "nobody@example.com");
        fp.findViewById(R.id.btnSubmit).performClick();
        assertTrue(Host.until(() -> shown(fp, R.id.tvFPFailed) != null));
        assertTrue(shown(fp, R.id.tvFPFailed), shown(fp, R.id.tvFPFailed).contains("nobody@example.com"));

        type(fp, R.id.etforgotPWEmail, "driver@example.com");
        fp.findViewById(R.id.btnSubmit).performClick();
        assertTrue(Host.until(fp::isFinishing));
        assertEquals(fp.getString(R.string.passwordReset), ShadowToast.getTextOfLatestToast());
    }

    /** The account's e-mail shows; the opt-in toggle goes to the server and its answer is kept. */
    @Test
    public void myAccountShowsEmailAndUpdatesOptIn() {
        signedIn("rider@example.com", "ride-along-2");
        MyAccountActivity account = open(MyAccountActivity.class, new Intent(app, MyAccountActivity.class));
        assertEquals("rider@example.com", ((TextView) account.findViewById(R.id.tvUserEmail)).getText().toString());

        View toggle = account.findViewById(R.id.tgBtnSubscriptToCobra);
        toggle.performClick();
        assertTrue(Host.until(PersistentStoreHelper::isSubscribe));
        assertTrue(((android.widget.ToggleButton) toggle).isChecked());
        toggle.performClick();   // and back, as the account was
        assertTrue(Host.until(() -> !PersistentStoreHelper.isSubscribe()));
    }

    /**
     * Version texts, Legal, the hidden simulation; Delete account (right after registering) → confirm →
     * the account goes and the user is logged out; deleting again is refused with the error toast.
     */
    @Test
    public void aboutScreenAndDeleteAccount() {
        String email = "gone." + System.nanoTime() + "@example.com";
        EmailRegistrationManager.getInstance().collectRegistrationResult(email, "secret-77", "Gail", "Gone",
                RegistrationManager.getAID(), false);
        assertTrue(Host.until(PersistentStoreHelper::getUserDataSubmited));   // registered, as the form does; no sign-in since

        AboutActivity about = open(AboutActivity.class, new Intent(app, AboutActivity.class));
        assertEquals("3.1.84", ((TextView) about.findViewById(R.id.textView2)).getText().toString());
        assertEquals("116", ((TextView) about.findViewById(R.id.textView3)).getText().toString());
        about.findViewById(R.id.btn_legal).performClick();
        assertStarts(LegalText.class);
        about.findViewById(R.id.about_imageView).performLongClick();
        assertStarts(SimulationActivity.class);

        about.findViewById(R.id.btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertStarts(IntroScreenActivity.class);
        assertEquals(0, boot().getInt(CobraMainActivity.ISLOGIN, -1));
        assertTrue(Host.until(() -> PersistentStoreHelper.getSubmittedEmail().isEmpty()));

        AboutActivity again = open(AboutActivity.class, new Intent(app, AboutActivity.class));
        again.findViewById(R.id.btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.until(() -> again.getString(R.string.error_1).equals(ShadowToast.getTextOfLatestToast())));
    }
}
