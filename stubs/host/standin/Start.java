package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The start (README "Start"): the app under its host, as on a phone. Robolectric creates the application
 * from the manifest; this class does the rest of the phone's part: the stand-in server and detector,
 * permissions, Bluetooth and GPS (Host, StandInDetector), the launcher's start of the main activity, the
 * activities and services the app starts; then it reads the user's commands from standard input, one a
 * line, and prints after each what is on the screen. A main class, run with the test class path.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = StandInDetector.ShadowDevice.class)
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();    // the task, top first
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    private final Map<ComponentName, ServiceController<?>> services = new HashMap<>();
    private final Map<MapView, GoogleMap> maps = new WeakHashMap<>();
    private int toastsShown;
    private StandInDetector detector;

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
            case "tap" -> click(find(rest(w, 1)));
            case "type" -> ((EditText) find(w[1])).setText(rest(w, 2));
            case "back" -> {
                if (dialog() != null) {
                    dialog().onBackPressed();
                } else {
                    top().onBackPressed();
                }
            }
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
        ComponentName component = intent.resolveActivity(app.getPackageManager());
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            System.out.println("(outside the app: " + intent + ")");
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
        ActivityController<? extends Activity> previous = screens.peek();
        if (previous != null) {
            previous.pause();
        }
        Class<?> type = Class.forName(component.getClassName());
        ActivityController<? extends Activity> next = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup();
        screens.push(next);
        requestCodes.put(next.get(), requestCode);
        if (previous != null) {
            previous.stop();
        }
    }

    // ---- the user's hands

    /** The shown view with this id (resource entry name), in the dialog first; or else the one showing this text (in any case). */
    private View find(String name) {
        List<View> views = new ArrayList<>();
        if (dialog() != null) {
            collect(dialog().getWindow().getDecorView(), views);
        }
        collect(top().getWindow().getDecorView(), views);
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
        throw new IllegalArgumentException("no view " + name + " on the screen");
    }

    /** A tap lands on the view, or the clickable view or list row it lies in. */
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

    // ---- what the screen shows

    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The views on the screen (visible, and inside the window), in drawing order. */
    private static List<View> collect(View v, List<View> out) {
        if (v.getVisibility() == View.VISIBLE && v.getGlobalVisibleRect(new Rect())) {
            out.add(v);
            for (int i = 0; v instanceof ViewGroup group && i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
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
            if (v instanceof MapView mapView) {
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

    /** The camera and the shown markers: by title, or #n (their order) where they have none. */
    private static String mapText(GoogleMap map) {
        List<Marker> markers = markers(map);
        StringBuilder text = new StringBuilder(String.format("map at %.5f,%.5f zoom %.0f, %d markers", map.getCameraPosition().target.latitude,
                map.getCameraPosition().target.longitude, map.getCameraPosition().zoom, markers.size()));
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
        StringBuilder out = new StringBuilder(top().getClass().getSimpleName()).append('\n');
        describe(top().getWindow().getDecorView(), out);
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
        System.out.print(out);
        System.out.flush();
    }

    /** Draws the window (and a showing dialog over it, centred) into a PNG file. */
    private void screen(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog() != null) {
            View decor = dialog().getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((bitmap.getWidth() - decor.getWidth()) / 2f, (bitmap.getHeight() - decor.getHeight()) / 2f);
            decor.draw(canvas);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(wrote " + file + ", " + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
