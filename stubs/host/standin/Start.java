package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaPlayer;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dorneRa.Helper.Appswitch;
import com.dorneRa.custom.LeftSlideMenu;
import com.dorneRa.custom.SlideMenuInterface;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The start (README "Start"): the app under its host, as on a phone. Robolectric creates the application
 * from the manifest; this class does the rest of the phone's part: the stand-in server and detector,
 * permissions, Bluetooth and GPS (Host, StandInDetector), the launcher's start of the main activity, the
 * activities and services the app starts; then it reads the user's commands from standard input, one a
 * line, and prints after each what is on the screen. A main class, run with the test class path.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {StandInDetector.ShadowDevice.class, StandInDetector.ShadowAdapter.class, Start.ShadowPlayer.class})
@LazyApplication(LazyApplication.LazyLoad.ON)    // the server and its certificate are up before the app's onCreate sends its first request
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    {
        StandInServer.start();
    }
    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();    // the task, top first
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    private final Map<ComponentName, ServiceController<?>> services = new HashMap<>();
    private final Map<MapView, GoogleMap> maps = new WeakHashMap<>();
    private int toastsShown;
    private final StringBuilder heard = new StringBuilder();    // clips started since the last print
    private Set<String> notified = new HashSet<>();
    private NetworkInfo network;
    private StandInDetector detector;
    private boolean home;    // the app sent to the background by the home screen
    private Intent place;    // the place the user picks in Play services' place search
    private Activity placeAsker;    // the activity whose place search is open, and its request code
    private int placeRequest;
    private long drawingTime;    // the screen's clock for view animations

    @Test
    public void session() throws Exception {
        Host.start(app);
        detector = StandInDetector.pair(app);
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        settle();
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            if (line.isBlank() || line.trim().startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                command(line.trim().split("\\s+"));
                settle();
            } catch (Exception e) {
                StackTraceElement at = Arrays.stream(e.getStackTrace())
                        .filter(f -> f.getClassName().startsWith(app.getPackageName())).findFirst().orElse(null);
                System.out.println("error: " + e + (at != null ? " at " + at : ""));
            }
            print();
        }
    }

    /** One command of the user (screen, keys), the GPS, the detector or the clock. */
    private void command(String[] w) throws Exception {
        switch (w[0]) {
            case "tap" -> tap(find(rest(w, 1)));
            case "type" -> ((EditText) find(w[1])).setText(rest(w, 2));
            case "longpress" -> find(rest(w, 1)).performLongClick();
            case "back" -> {
                if (placeAsker != null) {
                    pickPlace(Activity.RESULT_CANCELED, null);
                } else if (!home) {
                    key(KeyEvent.KEYCODE_BACK);
                }
            }
            case "place" -> pickPlace(Activity.RESULT_OK, new Intent().putExtra("place_id", "standin:" + w[1] + "," + w[2])
                    .putExtra("place_name", rest(w, 3)).putExtra("place_address", rest(w, 3) + " (" + w[1] + ", " + w[2] + ")")
                    .putExtra("place_latitude", Double.parseDouble(w[1])).putExtra("place_longitude", Double.parseDouble(w[2])));
            case "menu" -> menu(w[1]);
            case "gps" -> Host.gps(app, Double.parseDouble(w[1]), Double.parseDouble(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4]));
            case "maptap" -> map().performMapClick(new LatLng(Double.parseDouble(w[1]), Double.parseDouble(w[2])));
            case "maplongpress" -> map().performMapLongClick(new LatLng(Double.parseDouble(w[1]), Double.parseDouble(w[2])));
            case "marker" -> {
                GoogleMap map = map();
                List<Marker> markers = markers(map);
                for (int i = 0; i < markers.size(); i++) {
                    if (rest(w, 1).equals(markers.get(i).getTitle()) || rest(w, 1).equals("#" + (i + 1))) {
                        map.performMarkerClick(markers.get(i));
                        return;
                    }
                }
                throw new IllegalArgumentException("no marker " + rest(w, 1));
            }
            case "detector" -> System.out.println(detector.command(rest(w, 0)));
            case "wifi" -> Host.wifi(app, w[1], w.length > 2 && w[2].equals("open"));
            case "wait" -> {
                for (long end = System.currentTimeMillis() + (long) (Double.parseDouble(w[1]) * 1000); System.currentTimeMillis() < end; ) {
                    step();
                }
            }
            case "screen" -> screen(w[1]);
            case "phone" -> phone(w[1], w.length > 2 ? w[2] : "");
            default -> throw new IllegalArgumentException("unknown command " + w[0]);
        }
    }

    private static String rest(String[] w, int from) {
        return String.join(" ", Arrays.copyOfRange(w, Math.min(from, w.length), w.length));
    }

    // ---- the phone's part: time, started activities and services, finished activities

    private Activity top() {
        if (screens.isEmpty()) {
            throw new IllegalStateException("no activity of the app is shown");
        }
        return screens.peek().get();
    }

    /** 20 ms pass on both clocks: the main looper's, and the real one of the app's timers and network threads. */
    private void step() throws Exception {
        Thread.sleep(20);
        Host.wait(Duration.ofMillis(20));
        follow();
        listen();
    }

    /** Time passes until the screen has been still for 0.4 s with no progress dialog (at most 10 s). */
    private void settle() throws Exception {
        String last = "";
        long still = System.currentTimeMillis(), end = still + 10000;
        while (System.currentTimeMillis() < end) {
            step();
            String now = screenText();
            if (!now.equals(last)) {
                last = now;
                still = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - still >= 400 && !(dialog() instanceof ProgressDialog)) {
                return;
            }
        }
    }

    /** Does what the app asked of the system: activities and services to start or stop, finished activities to close. */
    private void follow() throws Exception {
        for (IntentForResult started; (started = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
            open(started.intent, started.requestCode);
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            ServiceController<?> service = services.get(intent.getComponent());
            if (service == null) {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                service = Robolectric.buildService(type.asSubclass(Service.class), intent).create();
                services.put(intent.getComponent(), service);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(intent.getComponent()),
                        intent.getComponent(), service.get().onBind(intent));    // a bind to this service gets its binder
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<?> service = services.remove(intent.getComponent());
            if (service != null) {
                service.destroy();
            }
        }
        while (!screens.isEmpty() && top().isFinishing()) {    // the one below comes back, with a result if asked for
            ActivityController<? extends Activity> finished = screens.pop();
            finished.pause();
            Integer code = requestCodes.remove(finished.get());
            if (!screens.isEmpty()) {
                screens.peek().restart();
                if (code != null && code >= 0) {
                    shadowOf(top()).callOnActivityResult(code, shadowOf(finished.get()).getResultCode(), shadowOf(finished.get()).getResultIntent());
                }
                screens.peek().resume();
            }
            finished.stop().destroy();
        }
        screens.removeIf(s -> s.get().isFinishing() && s.destroy() != null);
    }

    /** Starts an activity as the system does: the shown one pauses, the new one comes up, the old one stops. */
    private void open(Intent intent, int requestCode) throws Exception {
        if (outside(intent, requestCode)) {
            return;
        }
        ComponentName component = intent.resolveActivity(app.getPackageManager());
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            System.out.println("(outside the app: " + intent.getAction() + (intent.getDataString() != null ? " " + intent.getDataString() : "")
                    + (intent.getType() != null ? " " + intent.getType() : "")
                    + (intent.getStringExtra(Intent.EXTRA_TEXT) != null ? " \"" + intent.getStringExtra(Intent.EXTRA_TEXT) + "\"" : "") + ")");
            if (requestCode >= 0 && !screens.isEmpty()) {
                shadowOf(top()).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        int flags = intent.getFlags();
        for (ActivityController<? extends Activity> s : screens) {
            if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                s.get().finish();
            } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && s.get().getComponentName().equals(component)) {
                for (ActivityController<? extends Activity> above = screens.peek(); above != s; above = screens.peek()) {
                    above.get().finish();
                    follow();
                }
                if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    s.newIntent(intent);
                    return;
                }
                s.get().finish();
                break;
            }
        }
        ActivityController<? extends Activity> previous = home ? null : screens.peek();    // sent home, it is stopped already
        if (previous != null) {
            previous.pause();
        }
        Class<?> type = Class.forName(component.getClassName());
        ActivityController<? extends Activity> next = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup();
        screens.push(next);
        home = false;
        requestCodes.put(next.get(), requestCode);
        if (previous != null) {
            previous.stop();
        }
    }

    /**
     * What the phone does outside the app: Play services' place search covers the activity that asked until the
     * user gives a place (`place`, also beforehand) or goes back; the home screen sends the app to the background.
     */
    private boolean outside(Intent intent, int requestCode) {
        if ("com.google.android.gms.location.places.ui.PICK_PLACE".equals(intent.getAction()) && requestCode >= 0 && !screens.isEmpty()) {
            placeAsker = top();
            placeRequest = requestCode;
            screens.peek().pause().stop();
            System.out.println("(Play services' place search: `place <lat> <lon> <name>` picks a place, `back` leaves)");
            if (place != null) {
                pickPlace(Activity.RESULT_OK, place);
            }
            return true;
        }
        if (intent.hasCategory(Intent.CATEGORY_HOME) && !screens.isEmpty() && !home) {
            home = true;
            screens.peek().pause().stop();
            return true;
        }
        return false;
    }

    /** The place search closes with its result for the activity that opened it; without an open search the place waits for the next one. */
    private void pickPlace(int resultCode, Intent data) {
        if (placeAsker == null) {
            place = data;
            return;
        }
        screens.peek().restart();
        shadowOf(placeAsker).callOnActivityResult(placeRequest, resultCode, data);
        screens.peek().resume();
        placeAsker = null;
        place = null;
    }

    /** The app's icon in the launcher: the task comes back to the front as it was left, or the app starts anew. */
    private void launch() throws Exception {
        if (home) {
            home = false;
            screens.peek().restart().resume();
        } else if (screens.isEmpty()) {
            open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        }
    }

    // ---- the user's hands

    /** The shown view with this id (resource entry name), in the dialog first; or else the one showing this text (in any case). */
    private View find(String name) throws Exception {
        if (home) {
            throw new IllegalStateException("the app is in the background (`phone launch` brings it back)");
        }
        for (boolean scrolled = false; ; scrolled = true) {
            List<View> views = new ArrayList<>();
            if (dialog() != null) {
                collect(dialog().getWindow().getDecorView(), views);
            }
            if (infoWindow() != null) {
                collect(infoWindow(), views);
            }
            collect(top().getWindow().getDecorView(), views);
            View found = match(views, name);
            if (found != null) {
                return found;
            }
            if (scrolled || !scrollTo(name)) {
                throw new IllegalArgumentException("no view " + name + " on the screen");
            }
        }
    }

    private static View match(List<View> views, String name) {
        for (View v : views) {
            if (name.equals(idName(v))) {
                return v;
            }
        }
        for (View v : views) {
            if (v instanceof TextView t && name.equalsIgnoreCase(t.getText().toString())) {
                return v;
            }
        }
        return null;
    }

    /** A list's row, or a scroll view's view, outside the shown part: scrolled into view first, a page at a time from the top; false if none has it. */
    private boolean scrollTo(String name) throws Exception {
        View root = (dialog() != null ? dialog().getWindow() : top().getWindow()).getDecorView();
        for (View v : collect(root, new ArrayList<>())) {
            int count = v instanceof AbsListView list ? list.getCount() : v instanceof RecyclerView rv && rv.getAdapter() != null ? rv.getAdapter().getItemCount() : 0;
            for (int first = 0; first < count; ) {
                if (v instanceof AbsListView list) {
                    list.setSelection(first);
                } else {
                    ((RecyclerView) v).scrollToPosition(first);
                }
                step();
                step();
                if (match(collect(v, new ArrayList<>()), name) != null) {
                    return true;
                }
                int last = v instanceof AbsListView list ? list.getLastVisiblePosition()
                        : ((RecyclerView) v).getChildAdapterPosition(((ViewGroup) v).getChildAt(((ViewGroup) v).getChildCount() - 1));
                first = Math.max(first + 1, last);
            }
        }
        View hidden = match(collect(root, new ArrayList<>(), false), name);
        if (hidden != null && hidden.requestRectangleOnScreen(new Rect(0, 0, hidden.getWidth(), hidden.getHeight()), true)) {
            step();
            step();
            return true;
        }
        return false;
    }

    /**
     * A tap: a touch down and up at the view's centre, given to its window as the screen does; a view of the map's
     * info window is touched on the map where the map shows it. A view that takes no touch is clicked, or the clickable view
     * or list row it lies in.
     */
    private void tap(View v) {
        View root = v.getRootView();
        Rect r = new Rect(0, 0, v.getWidth(), v.getHeight());
        if (v != root) {
            ((ViewGroup) root).offsetDescendantRectToMyCoords(v, r);
        }
        Dialog dialog = dialog();
        boolean taken = false;
        if (dialog != null && root == dialog.getWindow().getDecorView()) {
            taken = touch(dialog::dispatchTouchEvent, r.centerX(), r.centerY());
        } else if (dialog != null) {    // behind the dialog: its window takes the touch, as the screen shows it, centred
            int[] at = new int[2];
            v.getLocationInWindow(at);
            PointF window = dialogAt(dialog);
            System.out.println("(" + (idName(v) != null ? idName(v) : "that view") + " is behind the dialog: the touch goes to the dialog's window)");
            touch(dialog::dispatchTouchEvent, at[0] + v.getWidth() / 2f - window.x, at[1] + v.getHeight() / 2f - window.y);
            return;
        } else if (root == infoWindow()) {    // to the map under it, also where the window reaches over the map's edge
            Point at = infoWindowAt(root);
            taken = touch(mapView()::dispatchTouchEvent, at.x + r.centerX(), at.y + r.centerY());
        } else if (root == top().getWindow().getDecorView()) {
            taken = touch(top()::dispatchTouchEvent, r.centerX(), r.centerY());
        }
        if (!taken) {
            click(v);
        }
    }

    /** A finger down at (x, y) in the window and lifted 50 ms later; false when nothing there takes the touch. */
    private static boolean touch(java.util.function.Predicate<MotionEvent> window, float x, float y) {
        long down = SystemClock.uptimeMillis();
        if (!window.test(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))) {
            return false;
        }
        Host.wait(Duration.ofMillis(50));
        window.test(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        return true;
    }

    /** A key pressed and let go, as the phone sends it: to the showing dialog's window, else to the activity's. */
    private void key(int code) {
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(down, SystemClock.uptimeMillis(), action, code, 0);
            if (dialog() != null) {
                dialog().dispatchKeyEvent(event);
            } else {
                top().dispatchKeyEvent(event);
            }
        }
    }

    /** A click on the view, or the clickable view or list row it lies in. */
    private void click(View v) {
        for (View row = v; row.getParent() instanceof View parent; row = parent) {
            if (row.isClickable()) {
                row.performClick();
                return;
            }
            if (parent instanceof AdapterView<?> list) {
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        v.performClick();
    }

    /** The slide menu's row (as tapped in the open menu, or as chosen through it), else the options menu's item. */
    private void menu(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        for (View v : collect(top().getWindow().getDecorView(), new ArrayList<>())) {
            for (int i = 0; v instanceof AdapterView<?> list && i < list.getCount(); i++) {
                if (list.getItemAtPosition(i) instanceof LeftSlideMenu.SlideMenuItem item && item.id == id) {
                    list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                    return;
                }
            }
        }
        if (top() instanceof SlideMenuInterface.OnSlideMenuItemClickListener listener) {
            listener.onSlideMenuItemClick(id);
        } else if (!shadowOf(top()).clickMenuItem(id)) {
            throw new IllegalArgumentException("no menu item " + name);
        }
    }

    private GoogleMap map() {
        for (View v : collect(top().getWindow().getDecorView(), new ArrayList<>())) {
            if (v instanceof MapView mapView) {
                mapView.getMapAsync(m -> maps.put(mapView, m));
                Host.idle();
                return maps.get(mapView);
            }
        }
        throw new IllegalStateException("no map on the screen");
    }

    private static List<Marker> markers(GoogleMap map) {
        List<Marker> shown = new ArrayList<>(map.getMarkers());
        shown.removeIf(marker -> !marker.isVisible());
        return shown;
    }

    /** The map on the screen (null without one, or before it has been handed over). */
    private MapView mapView() {
        for (View v : collect(top().getWindow().getDecorView(), new ArrayList<>())) {
            if (v instanceof MapView mapView) {
                return mapView;
            }
        }
        return null;
    }

    /** The info window the map on the screen shows over a marker, from the app's view outside the window (the map draws it). */
    private View infoWindow() {
        GoogleMap map = home || screens.isEmpty() || mapView() == null ? null : maps.get(mapView());
        View view = map != null ? map.getInfoWindowView() : null;
        return view != null && view.getParent() == null ? view : null;
    }

    /**
     * Where on the map view the map shows the info window: centred over its marker and above it by the app's callout
     * offset (the map view's bottomOffsetPixels, by which it hands touches there to the info window).
     */
    private Point infoWindowAt(View infoWindow) {
        MapView mapView = mapView();
        GoogleMap map = maps.get(mapView);
        Marker marker = map.getMarkers().stream().filter(Marker::isInfoWindowShown).findFirst().orElseThrow();
        Point p = map.getProjection().toScreenLocation(marker.getPosition());
        int offset = 0;
        try {
            java.lang.reflect.Field field = mapView.getClass().getDeclaredField("bottomOffsetPixels");
            field.setAccessible(true);
            offset = field.getInt(mapView);
        } catch (ReflectiveOperationException e) {
            // a plain map view: the window sits on the marker
        }
        return new Point(p.x - infoWindow.getWidth() / 2, p.y - infoWindow.getHeight() - offset);
    }

    // ---- what the screen shows

    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && onScreen(shown.get(i))) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Where the screen shows a dialog's window: centred over the activity's window. */
    private PointF dialogAt(Dialog dialog) {
        View decor = dialog.getWindow().getDecorView(), window = top().getWindow().getDecorView();
        return new PointF((window.getWidth() - decor.getWidth()) / 2f, (window.getHeight() - decor.getHeight()) / 2f);
    }

    /** A dialog shows over its own activity only, while that is the shown one; one with no activity, over any. */
    private boolean onScreen(Dialog dialog) {
        for (Context c = dialog.getOwnerActivity() != null ? dialog.getOwnerActivity() : dialog.getContext(); c instanceof ContextWrapper w; c = w.getBaseContext()) {
            if (c instanceof Activity activity) {
                return !home && !screens.isEmpty() && activity == top();
            }
        }
        return !home;
    }

    /** The views on the screen (visible, and inside the window), in drawing order. */
    private static List<View> collect(View v, List<View> out) {
        return collect(v, out, true);
    }

    /**
     * The visible views in drawing order; with onScreen false, also those outside the window's visible part. A web view
     * counts as on the screen: the host lays it out at no size, as it draws no page.
     */
    private static List<View> collect(View v, List<View> out, boolean onScreen) {
        if (v.getVisibility() == View.VISIBLE && (!onScreen || v instanceof WebView || v.getGlobalVisibleRect(new Rect()))) {
            out.add(v);
            for (int i = 0; v instanceof ViewGroup group && i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out, onScreen);
            }
        }
        return out;
    }

    private static String idName(View v) {
        try {
            return v.getId() == View.NO_ID || v.getId() >>> 24 == 0 ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A line for each view with text or a use: its id, its text as shown (hints in brackets, passwords hidden), the use. */
    private void describe(View root, StringBuilder out) {
        for (View v : collect(root, new ArrayList<>())) {
            String id = idName(v), text = "";
            if (v instanceof TextView t) {
                CharSequence shown = t.getTransformationMethod() != null ? t.getTransformationMethod().getTransformation(t.getText(), t) : t.getText();
                text = (shown.length() > 0 ? shown.toString() : t.getHint() != null ? "(" + t.getHint() + ")" : "").replaceAll("\\s+", " ").trim();
                text = text.isEmpty() ? "" : "\"" + (text.length() > 100 ? text.substring(0, 100) + "…" : text) + "\"";
            }
            String use = v instanceof EditText ? " [type]" : v instanceof CompoundButton c ? (c.isChecked() ? " [x]" : " [ ]") : v.isClickable() ? " [tap]" : "";
            if (v instanceof WebView web) {
                out.append("  ").append(id != null ? id : "web").append(": loads ").append(shadowOf(web).getLastLoadedUrl()).append('\n');
            } else if (v instanceof MapView mapView) {
                if (maps.containsKey(mapView)) {
                    out.append("  ").append(id != null ? id : "map").append(": ").append(mapText(maps.get(mapView))).append('\n');
                } else {
                    mapView.getMapAsync(m -> maps.put(mapView, m));
                }
            } else if (!text.isEmpty() || (id != null && !use.isEmpty())) {
                out.append("  ").append(id != null ? id + (text.isEmpty() ? "" : ": ") : "").append(text).append(use).append('\n');
            }
        }
    }

    /** The camera, the lines drawn and the shown markers: by title, or #n (their order) where they have none. */
    private static String mapText(GoogleMap map) {
        List<Marker> markers = markers(map);
        StringBuilder text = new StringBuilder(String.format("map at %.5f,%.5f zoom %.0f, %d lines, %d markers", map.getCameraPosition().target.latitude,
                map.getCameraPosition().target.longitude, map.getCameraPosition().zoom, map.getPolylines().size(), markers.size()));
        for (int i = 0; i < markers.size(); i++) {
            Marker marker = markers.get(i);
            text.append(i == 0 ? ": " : ", ").append(marker.getTitle() != null ? marker.getTitle() : "#" + (i + 1))
                    .append(String.format(" (%.5f,%.5f)", marker.getPosition().latitude, marker.getPosition().longitude));
        }
        return text.toString();
    }

    /** The resumed activity's class and views, a showing dialog's views; the last line counts the toasts. */
    private String screenText() {
        if (screens.isEmpty()) {
            return "home screen (no activity of the app)\n";
        }
        if (home) {
            return "home screen (the app in the background: " + top().getClass().getSimpleName() + ")\n" + ShadowToast.shownToastCount();
        }
        if (placeAsker != null) {
            return "place search (Play services)\n";
        }
        StringBuilder out = new StringBuilder(top().getClass().getSimpleName()).append('\n');
        describe(top().getWindow().getDecorView(), out);
        if (infoWindow() != null) {
            out.append("info window\n");
            describe(infoWindow(), out);
        }
        if (dialog() != null) {
            out.append("dialog\n");
            describe(dialog().getWindow().getDecorView(), out);
        }
        return out.append(ShadowToast.shownToastCount()).toString();
    }

    private void print() {
        String text = screenText();
        StringBuilder out = new StringBuilder("screen: ").append(text, 0, text.lastIndexOf('\n') + 1);
        if (ShadowToast.shownToastCount() > toastsShown) {    // a toast shown since the last print: the latest one
            toastsShown = ShadowToast.shownToastCount();
            Toast toast = ShadowToast.getLatestToast();
            out.append("toast").append(ShadowToast.getTextOfLatestToast() != null ? ": \"" + ShadowToast.getTextOfLatestToast() + "\"" : "").append('\n');
            View view = toast.getView();
            if (view != null && !screens.isEmpty()) {
                view.measure(View.MeasureSpec.makeMeasureSpec(top().getWindow().getDecorView().getWidth(), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.UNSPECIFIED);
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                describe(view, out);
            }
        }
        notifications(out);
        out.append(heard);
        heard.setLength(0);
        System.out.print(out);
        System.out.flush();
    }

    /** Draws the window (and a showing dialog over it, centred) into a PNG file, as the screen shows it a moment later. */
    private void screen(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        ready(root);
        if (dialog() != null) {
            ready(dialog().getWindow().getDecorView());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        View infoWindow = infoWindow();
        if (infoWindow != null) {
            Point at = infoWindowAt(infoWindow);
            Rect map = new Rect();
            ((ViewGroup) root).offsetDescendantRectToMyCoords(mapView(), map);
            canvas.save();
            canvas.translate(map.left + at.x, map.top + at.y);
            infoWindow.draw(canvas);
            canvas.restore();
        }
        if (dialog() != null) {
            View decor = dialog().getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            PointF at = dialogAt(dialog());
            canvas.translate(at.x, at.y);
            decor.draw(canvas);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(wrote " + file + ", " + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /**
     * A window as the screen shows it a moment later: its view animations run to their end (drawn once at their start,
     * once past it, on a clock that only goes forward), drawables at their current state, every view measured and laid out anew.
     */
    private void ready(View root) {
        Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
        Canvas scratch = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        drawingTime = Math.max(drawingTime, SystemClock.uptimeMillis());
        for (long time : new long[]{drawingTime, drawingTime += 60000}) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", time);
            root.draw(scratch);
        }
        Host.idle();
        for (View v : collect(root, new ArrayList<>(), false)) {
            v.forceLayout();
            v.jumpDrawablesToCurrentState();
        }
        root.requestLayout();
        Host.wait(Duration.ofMillis(20));
    }

    // ---- the phone's events, sounds and notifications

    /**
     * A phone event, broadcast as the system does to the app's manifest and registered receivers: boot
     * completed, the network lost or back, Bluetooth switched off or on, or the launcher's app switch.
     */
    private void phone(String event, String state) throws Exception {
        boolean on = state.equals("on");
        switch (event) {
            case "boot" -> app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            case "network" -> {
                ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
                network = on || cm.getActiveNetworkInfo() == null ? network : cm.getActiveNetworkInfo();
                shadowOf(cm).setActiveNetworkInfo(on && network == null ? cm.getActiveNetworkInfo() : on ? network : null);
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
            }
            case "bluetooth" -> {
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
                app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                        .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, on ? BluetoothAdapter.STATE_OFF : BluetoothAdapter.STATE_ON)
                        .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
            }
            case "home" -> outside(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), -1);    // Home: the app's screen goes to the background
            case "launch" -> launch();    // the launcher's icon brings the app's task back
            case "appswitch" -> {    // an explicit broadcast to Appswitch (a manifest receiver without a filter): the system makes one for it
                Intent intent = new Intent().setComponent(new ComponentName(app, Appswitch.class));
                new Appswitch().onReceive(app, intent);
            }
            default -> throw new IllegalArgumentException("phone boot | network on|off | bluetooth on|off | appswitch | home | launch");
        }
    }

    /** Notes each clip that the app's media players have started since the last print; the process is in the foreground while one of its screens shows. */
    private void listen() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()});
        process.importance = home || screens.isEmpty() ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        for (ShadowMediaPlayer shadow; (shadow = ShadowPlayer.started.poll()) != null; ) {
            String source = shadow.getDataSource() != null ? ReflectionHelpers.getField(shadow.getDataSource(), "dataSource") : "";
            int clip = shadow.getSourceResId() != 0 ? shadow.getSourceResId()
                    : source.matches("android\\.resource://[^/]+/\\d+") ? Integer.parseInt(source.substring(source.lastIndexOf('/') + 1)) : 0;
            heard.append("plays: ").append(clip != 0 ? app.getResources().getResourceEntryName(clip) : source).append('\n');
        }
    }

    /** Robolectric's media player that also notes each start, so that a clip over before the next print is heard too. */
    @Implements(MediaPlayer.class)
    public static class ShadowPlayer extends ShadowMediaPlayer {
        static final Queue<ShadowMediaPlayer> started = new ConcurrentLinkedQueue<>();

        @Implementation
        @Override
        protected void start() {
            super.start();
            if (getState() == State.STARTED) {
                started.add(this);
            }
        }
    }

    /** The notifications posted (or changed) since the last print: title and text. */
    private void notifications(StringBuilder out) {
        Set<String> now = new HashSet<>();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE), body = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            String text = "notification:" + (title != null ? " \"" + title + "\"" : "") + (body != null ? " \"" + body + "\"" : "") + "\n";
            if (now.add(text) && !notified.contains(text)) {
                out.append(text);
            }
        }
        notified = now;
    }
}
