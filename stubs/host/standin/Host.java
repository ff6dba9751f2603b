package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run, shared by the tests and the start command: it does what the phone
 * and its user do around the app (servers reachable, permissions granted when asked, Bluetooth
 * on, GPS fixes, time passing, sounds playable). The app itself is created by Robolectric from
 * the manifest.
 */
public class Host {

    /** Starts the stand-in server, grants the manifest's permissions and switches Bluetooth on. */
    public static void start(Application app) {
        StandInServer.start();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            shadowOf(app).grantPermissions(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        sounds(app);
    }

    /**
     * The app's raw clips, registered with Robolectric's media player (which plays only sources it
     * knows, as MediaPlayer.create names them), each lasting as long as its WAV data.
     */
    static void sounds(Application app) {
        try {
            for (Field field : Class.forName(app.getPackageName() + ".R$raw").getFields()) {
                int id = field.getInt(null);
                byte[] wav;
                try (InputStream in = app.getResources().openRawResource(id)) {
                    wav = in.readAllBytes();
                }
                ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
                int bytesPerSecond = wav.length > 44 ? header.getInt(28) : 0;
                int duration = bytesPerSecond > 0 ? (int) ((wav.length - 44) * 1000L / bytesPerSecond) : 1000;
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id),
                        new ShadowMediaPlayer.MediaInfo(Math.max(duration, 1), 0));
            }
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A GPS fix, as the phone's receiver gives it. */
    public static void gps(Application app, double lat, double lon, float speed, float bearing) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setSpeed(speed);
        location.setBearing(bearing);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    /** The phone on a Wi-Fi network (WPA2, or open), the one its scan sees. */
    public static void wifi(Application app, String ssid, boolean open) {
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) app.getSystemService(Application.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(wifi).setScanResults(List.of(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", open ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]", -50, 2437)));
    }

    /** Runs what the main looper has due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper (posted work and timers run). */
    public static void wait(Duration duration) {
        ShadowLooper.idleMainLooper(duration.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Idles the main looper until the condition holds, for work on background threads (network, sockets); false after ten seconds. */
    public static boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }
}
