// Stand-in for the radar detector, a Bluetooth device: a bonded classic (SPP) device named "MAX 360" (a name
// in the detector list of ConstantCodes.BT_DEVICE_NAMES_Escort and of get_devices in stubs/server-data.json)
// that answers the app's RFCOMM socket in the app's own packet protocol (0xF5, length, command, payload, as
// RadarAdapter writes it and RadarService reads it). The socket is Robolectric's ShadowBluetoothSocket: its
// input feeder and output sink are the detector's two ends. The unlock exchange uses UnlockCodec, the function
// the unlock-library stand-in (ShadowRadarAdapter) shares. Settings, band and marker enables, the connection
// delay and locked-out frequencies are kept and echoed back. Over Bluetooth LE (ble(...) before connect()) it is
// the same detector as a GATT server on Robolectric's BluetoothGatt shadow: the service and characteristics
// UartService looks up, written bytes taken from the app's writes, answers as notifications through the app's
// BluetoothGattCallback; its Wi-Fi characteristics join the networks of its own (NETWORKS) when the app writes
// the right password. As the other detector family (ble(true), named "iRadar 9200") it answers the 32-byte '$'
// frames: identification, all settings, and a menu change echoed back with the settings. Register ShadowDevice
// for the run (@Config(shadows = StandInDetector.ShadowDevice.class); with ShadowAdapter too, each discovery the app
// starts finds it while in range, not only the one running at connect()), then pair(context), connect(), alert(...),
// ...; a host harness passes its stdin lines "detector connect [ble [iradar]] | disconnect | alert <band> <MHz>
// <strength> | alertend | mute | report" to command(line).
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dorneRa.bluetooth.UartService;
import com.dorneRa.stubs.UnlockCodec;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInDetector {
    public static final String NAME = "MAX 360";
    public static final String ADDRESS = "00:1A:7D:DA:71:13";
    public static final String MODEL = "MAX 360C";
    public static final String SERIAL = "MX360417";
    public static final String VERSION = "1.5.0.12";
    /** Bands by number as the alert packet carries them (RadarAlert's band constants). */
    public static final List<String> BANDS = Arrays.asList("X", "Ku", "K", "SWS", "Ka", "POP", "Laser", "Strelka",
            "MultaCD", "MultaCT", "Gatso", "VG2", "Robot");
    private static final int START = 0xF5;
    private static final byte[] BANDS_SUPPORTED = {0x7F, 0x7F, 0x7F, 0x7F, 0x0F, 0x00};
    private static final byte[] MARKERS_SUPPORTED = {0x3F, 0x24};
    private static volatile StandInDetector current;

    private final Context context;
    private final BluetoothDevice device;
    private final Random random = new Random();
    private final List<byte[]> received = new CopyOnWriteArrayList<>();
    // kept state, echoed in replies: setting type -> value; setting type -> number of choices listed in 8B
    private final Map<Integer, Integer> settings = new LinkedHashMap<>();
    private final Map<Integer, Integer> choices = new LinkedHashMap<>();
    private final byte[] bands = {0x23, 0x30, 0x7F, 0x7F, 0x00, 0x00};
    private final byte[] markers = {0x3F, 0x24};
    private final Set<Integer> lockedOut = new HashSet<>();
    private byte[] lockoutMask = new byte[5];
    private int delay = 5;
    private int enableDisable = 0x02;
    private volatile boolean gps = true;
    private volatile boolean inRange;
    private volatile boolean muted;
    private int alertMhz;

    // the link: the socket's two ends, and the unlock state of this link
    private Link link;

    private final class Link {
        final OutputStream toApp;
        final InputStream fromApp;
        final byte[] challenge = UnlockCodec.challenge(random.nextLong(), random.nextLong());
        volatile boolean open = true;
        boolean answered;    // the app answered this detector's challenge
        boolean accepted;    // the app accepted this detector's answer (its status 0)
        boolean statusSent;

        Link(ShadowBluetoothSocket socket) {
            toApp = socket.getInputStreamFeeder();
            fromApp = socket.getOutputStreamSink();
        }

        Link(OutputStream toApp, InputStream fromApp, boolean unlocked) {
            this.toApp = toApp;
            this.fromApp = fromApp;
            answered = unlocked;    // the other family has no unlock exchange
        }
    }

    /** The device's RFCOMM side: each socket the app opens to it is answered by the current stand-in. */
    @Implements(BluetoothDevice.class)
    public static class ShadowDevice extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            return answer();
        }

        @Implementation
        protected BluetoothSocket createRfcommSocket(int channel) throws IOException {
            return answer();
        }

        private static BluetoothSocket answer() throws IOException {
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            StandInDetector detector = current;
            if (detector == null || !detector.inRange || detector.le) {
                socket.close();    // out of range, or a Bluetooth LE device: the app's connect() fails
            } else {
                detector.attach(Shadow.extract(socket));
            }
            return socket;
        }
    }

    /** The phone's adapter: each discovery the app starts finds the current stand-in while it is in range. */
    @Implements(BluetoothAdapter.class)
    public static class ShadowAdapter extends ShadowBluetoothAdapter {
        @Implementation
        protected boolean startDiscovery() {
            StandInDetector detector = current;
            if (isEnabled() && detector != null && detector.inRange) detector.announce();
            return super.startDiscovery();
        }
    }

    private StandInDetector(Context context, BluetoothDevice device) {
        this.context = context;
        this.device = device;
        int[][] table = {{1, 1, 3}, {2, 2, 4}, {7, 1, 2}, {14, 0, 2}};    // sensitivity, brightness, auto mute, units
        for (int[] row : table) {
            settings.put(row[0], row[1]);
            choices.put(row[0], row[2]);
        }
    }

    /** Registers the detector as a bonded classic device of the phone's (enabled) adapter; it is out of range. */
    public static StandInDetector pair(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(NAME);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        shadow.setBluetoothClass(new BluetoothClass(BluetoothClass.Device.Major.UNCATEGORIZED));
        shadow.setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        StandInDetector old = current;
        if (old != null) old.disconnect();
        current = new StandInDetector(context.getApplicationContext(), device);
        return current;
    }

    /** A detector with or without its own GPS (answer to 81; markers are asked only of GPS detectors). */
    public StandInDetector gps(boolean equipped) {
        gps = equipped;
        return this;
    }

    /** Powered on in range: the phone's discovery reports it, and the app's connects to it succeed. */
    public void connect() {
        inRange = true;
        announce();
    }

    /** The phone's discovery reports the detector (as each discovery does while it is in range). */
    private void announce() {
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_NAME, device.getName()));
    }

    /** Powered off: the link ends (the app reads the end of the stream) and later connects fail. */
    public void disconnect() {
        inRange = false;
        Link old;
        synchronized (this) {
            old = link;
            link = null;
        }
        close(old);
        BluetoothGatt g = gatt;
        gatt = null;
        if (g != null) shadowOf(g).notifyDisconnection(ADDRESS);    // the app's callback hears the link drop
    }

    public boolean linked() {
        Link l = link;
        return l != null && l.open;
    }

    /** A radar alert: band by name or number, frequency in MHz, strength 0-31; locked out if its frequency is. */
    public synchronized void alert(String band, int mhz, int strength) {
        if (iradar) {    // mode 65: the band's letter, strength, frequency in slots 8-10
            Link l = link;
            if (l != null) frame(l, 65, IRADAR_BANDS.getOrDefault(band, 'K'), strength, 0, mhz >> 16, mhz >> 8, mhz);
            return;
        }
        int b = BANDS.indexOf(band) >= 0 ? BANDS.indexOf(band) : Integer.parseInt(band);
        alertMhz = mhz;
        int b3 = ((mhz >> 14) & 0x03) | ((b & 0x07) << 2) | (b >= 8 ? 0x40 : 0) | (lockedOut.contains(mhz) || masked(b, mhz) ? 0 : 0x20);
        send(0x82, mhz & 0x7F, (mhz >> 7) & 0x7F, b3, strength & 0x1F);
    }

    /** Its bit in the lockout list the app sends a detector without GPS (AE): 7 bits a byte, X1-X10 (5 MHz from
     *  10500), K1-K20 (10 MHz from 24050), other, laser. */
    private boolean masked(int band, int mhz) {
        int bit = band == 0 && mhz >= 10500 && mhz < 10550 ? (mhz - 10500) / 5
                : band == 2 && mhz >= 24050 && mhz < 24250 ? 10 + (mhz - 24050) / 10 : band == 6 ? 31 : 30;
        return (lockoutMask[bit / 7] & (1 << (bit % 7))) != 0;
    }

    /** The alert is over. */
    public void alertEnd() {
        Link l = link;
        if (iradar && l != null) frame(l, 78, '0');
        else send(0x82);
    }

    /** The detector's mute button (pressed again during an alert, the app takes it as lock). */
    public void mute() {
        send(0x80, 0);
    }

    /** The detector's report button. */
    public void report() {
        send(0x9C, 0);
    }

    public boolean muted() {
        return muted;
    }

    public synchronized int setting(int type) {
        Integer v = settings.get(type);
        return v == null ? -1 : v;
    }

    public synchronized byte[] bandEnables() {
        return bands.clone();
    }

    public synchronized boolean lockedOut(int mhz) {
        return lockedOut.contains(mhz);
    }

    public synchronized byte[] lockoutMask() {
        return lockoutMask.clone();
    }

    /** Packets the app sent, in order ('$' frames included). */
    public List<byte[]> received() {
        return new ArrayList<>(received);
    }

    /** The last packet the app sent with this command byte, or null. */
    public byte[] last(int command) {
        byte[] found = null;
        for (byte[] p : received) if ((p[2] & 0xFF) == command) found = p;
        return found;
    }

    /** One harness line: "[detector] connect | disconnect | alert <band> <MHz> <strength> | alertend | mute | report". */
    public String command(String line) {
        String[] w = line.trim().split("\\s+");
        int i = w.length > 0 && w[0].equalsIgnoreCase("detector") ? 1 : 0;
        String verb = i < w.length ? w[i].toLowerCase() : "";
        try {
            switch (verb) {
                case "connect":
                    if (i + 1 < w.length) ble(w[i + 1].equalsIgnoreCase("ble") && i + 2 < w.length && w[i + 2].equalsIgnoreCase("iradar"));
                    connect();
                    break;
                case "disconnect": disconnect(); break;
                case "alert": alert(w[i + 1], Integer.parseInt(w[i + 2]), Integer.parseInt(w[i + 3])); break;
                case "alertend": alertEnd(); break;
                case "mute": mute(); break;
                case "report": report(); break;
                case "gps": gps(!w[i + 1].equalsIgnoreCase("off")); break;    // before connect: the app asks at init
                default: return "detector: connect [ble [iradar]] | disconnect | alert <band> <MHz> <strength> | alertend | mute | report | gps on|off";
            }
        } catch (RuntimeException e) {
            return "detector: bad command: " + line;
        }
        return "detector: " + verb + (linked() ? " (linked" + (gatt != null ? " over Bluetooth LE as " + device.getName() : "") + ")" : " (not linked)");
    }

    // ---- the link ----

    private void attach(ShadowBluetoothSocket socket) {
        Link l = new Link(socket);
        Link old;
        synchronized (this) {
            old = link;
            link = l;
        }
        close(old);
        Thread t = new Thread(() -> serve(l), "stand-in detector");
        t.setDaemon(true);
        t.start();
    }

    private static void close(Link l) {
        if (l == null) return;
        l.open = false;
        try {
            l.toApp.close();
            l.fromApp.close();
        } catch (IOException ignored) {
        }
    }

    /** Reads the app's packets and answers them; asks its own unlock request every second until answered. */
    private void serve(Link l) {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        long nextRequest = 0;
        while (l.open) {
            try {
                if (!l.answered && System.currentTimeMillis() >= nextRequest) {
                    byte[] request = new byte[13];
                    request[0] = (byte) START;
                    request[1] = 11;
                    request[2] = (byte) 0xA1;
                    System.arraycopy(l.challenge, 0, request, 3, UnlockCodec.LENGTH);
                    write(l, request);
                    nextRequest = System.currentTimeMillis() + 1000;
                }
                int n = l.fromApp.available();
                if (n <= 0) {
                    Thread.sleep(10);
                    continue;
                }
                n = l.fromApp.read(buf, 0, Math.min(n, buf.length));
                pending.write(buf, 0, n);
                byte[] data = pending.toByteArray();
                int at = 0;
                while (at < data.length) {
                    if (data[at] == '$') {    // a 32-byte frame of the other detector family: kept, answered by that family
                        if (at + 32 > data.length) break;
                        received.add(Arrays.copyOfRange(data, at, at + 32));
                        if (iradar) frame(l, Arrays.copyOfRange(data, at, at + 32));
                        at += 32;
                        continue;
                    }
                    if ((data[at] & 0xFF) != START) { at++; continue; }    // not a packet start: skipped
                    if (at + 1 >= data.length || at + 2 + (data[at + 1] & 0xFF) > data.length) break;
                    byte[] packet = Arrays.copyOfRange(data, at, at + 2 + (data[at + 1] & 0xFF));
                    at += packet.length;
                    if (packet.length >= 3) handle(l, packet);
                }
                pending.reset();
                pending.write(data, at, data.length - at);
            } catch (IOException | InterruptedException e) {
                l.open = false;
            }
        }
    }

    private synchronized void handle(Link l, byte[] p) {
        received.add(p);
        int cmd = p[2] & 0xFF;
        switch (cmd) {
            case 0xA1: {    // the app's unlock request: answer its challenge
                byte[] answer = UnlockCodec.answer(p, 3);
                byte[] reply = new byte[13];
                reply[0] = (byte) START;
                reply[1] = 11;
                reply[2] = (byte) 0xA2;
                System.arraycopy(answer, 0, reply, 3, UnlockCodec.LENGTH);
                write(l, reply);
                break;
            }
            case 0xA2:      // the app's answer to this detector's challenge
                l.answered = p.length >= 13 && UnlockCodec.isAnswer(l.challenge, p, 3);
                reply(l, 0xA3, l.answered ? 0 : 1);
                statusWhenUnlocked(l);
                break;
            case 0xA3:      // the app's unlock status: 0 = it accepted this detector's answer
                l.accepted = p.length >= 4 && p[3] == 0;
                statusWhenUnlocked(l);
                break;
            case 0x99: reply(l, 0x99, 0x03); break;    // powered and communicating
            case 0xA5: reply(l, 0xA5, ascii(SERIAL)); break;
            case 0x95: reply(l, 0x95, ascii("\0" + MODEL)); break;    // maker 0, then the model
            case 0x8A: case 0x8D:    // settings request; a setting change, kept and echoed as the settings
                if (cmd == 0x8D && p.length >= 5 && settings.containsKey(p[3] & 0xFF)) settings.put(p[3] & 0xFF, p[4] & 0xFF);
                byte[] pairs = new byte[settings.size() * 2];
                int k = 0;
                for (Map.Entry<Integer, Integer> e : settings.entrySet()) {
                    pairs[k++] = (byte) (int) e.getKey();
                    pairs[k++] = (byte) (int) e.getValue();
                }
                reply(l, 0x8A, pairs);
                break;
            case 0x8B: {    // setting information: the choices 0..n-1, or 0xF4 for no list
                int type = p.length >= 4 ? p[3] & 0xFF : 0;
                int n = choices.containsKey(type) ? choices.get(type) : 0;
                byte[] info = new byte[1 + Math.max(n, 1)];
                info[0] = (byte) type;
                info[1] = (byte) 0xF4;
                for (int i = 0; i < n; i++) info[1 + i] = (byte) i;
                reply(l, 0x8B, info);
                break;
            }
            case 0x81: reply(l, 0x81, gps ? 1 : 0); break;
            case 0x92: reply(l, 0x92, ascii(VERSION)); break;
            case 0xA8: reply(l, 0xA8, 0x03); break;    // beep and message display
            case 0x85: reply(l, 0x85, 16); break;
            case 0xAB:
                if (p.length >= 4) enableDisable = 0x02 | (p[3] & 0x01);
                reply(l, 0xAB, enableDisable);
                break;
            case 0x8F: reply(l, 0x8F, BANDS_SUPPORTED); break;
            case 0x8E:
                if (p.length >= 9) System.arraycopy(p, 3, bands, 0, 6);
                reply(l, 0x8C, bands);
                break;
            case 0x8C: reply(l, 0x8C, bands); break;
            case 0x9B: reply(l, 0x9B, MARKERS_SUPPORTED); break;
            case 0x96:
                if (p.length >= 5) System.arraycopy(p, 3, markers, 0, 2);
                reply(l, 0x97, markers);
                break;
            case 0x97: reply(l, 0x97, markers); break;
            case 0xB2:
                if (p.length >= 4) delay = p[3];
                reply(l, 0xA4, delay, 0);
                break;
            case 0xA4: reply(l, 0xA4, delay, 0); break;
            case 0x80: muted = p.length >= 4 && p[3] != 0; break;
            case 0x83: case 0x86:    // lock / unlock the alert on now; acknowledged with 0x84
                if (cmd == 0x83) lockedOut.add(alertMhz); else lockedOut.remove(alertMhz);
                reply(l, 0x84, 0);
                break;
            case 0xAE:
                if (p.length >= 8) lockoutMask = Arrays.copyOfRange(p, 3, 8);
                break;
            case 0xA6: case 0xA7: case 0xB3: case 0x88: case 0x89: case 0xAD: case 0xAF:
                break;      // speed and display pushes: taken, no reply
            default: reply(l, 0xF0, cmd);    // not supported
        }
    }

    private void statusWhenUnlocked(Link l) {
        if (l.answered && l.accepted && !l.statusSent) {
            l.statusSent = true;
            reply(l, 0x99, 0x03);
        }
    }

    private void reply(Link l, int cmd, int... payload) {
        byte[] b = new byte[payload.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) payload[i];
        reply(l, cmd, b);
    }

    private void reply(Link l, int cmd, byte[] payload) {
        byte[] packet = new byte[3 + payload.length];
        packet[0] = (byte) START;
        packet[1] = (byte) (1 + payload.length);
        packet[2] = (byte) cmd;
        System.arraycopy(payload, 0, packet, 3, payload.length);
        write(l, packet);
    }

    private void send(int cmd, int... payload) {
        Link l = link;
        if (l != null && l.open) reply(l, cmd, payload);
    }

    /** One packet in one write, so the app reads it whole. */
    private static void write(Link l, byte[] packet) {
        synchronized (l) {
            try {
                l.toApp.write(packet);
                l.toApp.flush();
            } catch (IOException e) {
                l.open = false;
            }
        }
    }

    // ---- Bluetooth LE ----

    public static final String IRADAR_NAME = "iRadar 9200";
    /** The Wi-Fi networks this detector can join, with their passwords. */
    public static final Map<String, String> NETWORKS = Map.of("RoadHouse", "kitchen-radio-7", "Garage-5G", "open-the-door");
    /** The other family's settings by their item letter, in the order of its all-settings frame (slots 11-29). */
    private static final int[] IRADAR_ITEMS = {'C', 'A', 'V', 'S', 'F', 'X', 'K', 'D', 'P', 'Q', 'Y', 'W', 'U', 'k', 'v', 'a', 's', 'r', 'b'};
    private static final Map<String, Character> IRADAR_BANDS = Map.of("X", 'X', "K", 'K', "Ka", 'A', "Ku", 'U', "Laser", 'L');
    private final int[] iradarSettings = {'H', 'o', 'v', 'o', 0, 'o', 'o', 'o', 'f', 'o', 'o', 'o', 'f', 'o', 52, 'o', 'f', 'f', 3};
    private volatile boolean iradar, le;
    private volatile BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifyChar, ssidChar, configChar;
    private final ByteArrayOutputStream ssidIn = new ByteArrayOutputStream(), passwordIn = new ByteArrayOutputStream();
    private String network = "";    // the Wi-Fi network joined
    private static UartService uart;

    /**
     * From now on a Bluetooth LE device (the phone's discovery and GATT find it so): this family (named NAME, the
     * first family's service with Wi-Fi), or with iradar the other one (named IRADAR_NAME, the UART service and '$'
     * frames). The phone's part comes along: its Bluetooth LE feature, and the app's UartService for binding.
     */
    public StandInDetector ble(boolean iradar) {
        this.iradar = iradar;
        le = true;
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(iradar ? IRADAR_NAME : NAME);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadow.setGattConnectionInterceptor(this::gattConnected);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Intent intent = new Intent(context, UartService.class);    // the system creates a bound service on the first bind
        if (uart == null) uart = Robolectric.buildService(UartService.class, intent).create().get();
        shadowOf((android.app.Application) context).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(context, UartService.class), uart.onBind(intent));
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)    // paired anew as what it now is
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        return this;
    }

    /** The app's connectGatt: in range, the detector's services become discoverable and it connects a moment later. */
    private void gattConnected(BluetoothGatt g) {
        if (!inRange) return;
        ShadowBluetoothGatt shadow = shadowOf(g);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Peer());
        for (BluetoothGattService service : iradar ? uartServices() : escortServices()) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) shadow.allowCharacteristicNotification(c);
        }
        Written written = new Written();
        Link l = new Link(new Notifier(), written, iradar);
        Link old;
        synchronized (this) {
            old = link;
            link = l;
            gatt = g;
        }
        close(old);
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
            shadow.notifyConnection(ADDRESS);
            serve(l);
        }, "stand-in detector (Bluetooth LE)");
        t.setDaemon(true);
        t.start();
    }

    private List<BluetoothGattService> uartServices() {
        BluetoothGattService uartService = new BluetoothGattService(UartService.RX_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        uartService.addCharacteristic(characteristic(UartService.RX_CHAR_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE, null));
        notifyChar = characteristic(UartService.TX_CHAR_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null);
        uartService.addCharacteristic(notifyChar);
        return List.of(uartService);
    }

    private List<BluetoothGattService> escortServices() {
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE, read = BluetoothGattCharacteristic.PROPERTY_READ,
                notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        BluetoothGattService service = new BluetoothGattService(UartService.SERVICE_UUID_Escort, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic(UartService.TX_CHARACTERISTIC_UUID_Escort, write, null));
        notifyChar = characteristic(UartService.RX_CHARACTERISTIC_UUID_Escort, notify, null);
        service.addCharacteristic(notifyChar);
        ssidChar = characteristic(UartService.WIFI_INTRODUCER_CONFIG_SSID_UUID_Escort, read | write, null);
        service.addCharacteristic(ssidChar);
        service.addCharacteristic(characteristic(UartService.WIFI_INTRODUCER_CONFIG_PASSPHRASE_UUID_Escort, write, null));
        configChar = characteristic(UartService.WIFI_INTRODUCER_CONFIG_SERVICE_UUID_Escort, read | notify, null);
        service.addCharacteristic(configChar);
        service.addCharacteristic(characteristic(UartService.AUTHORIZATION_USERNAME_UUID_Escort, write, null));
        service.addCharacteristic(characteristic(UartService.AUTHORIZATION_PASSWORD_UUID_Escort, write, null));
        service.addCharacteristic(characteristic(UartService.AUTHORIZATION_STATUS_UUID_Escort, read | notify, new byte[]{1}));
        synchronized (this) {
            wifiState();
        }
        BluetoothGattService info = new BluetoothGattService(UartService.DIS_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        info.addCharacteristic(characteristic(UartService.GATT_SERIAL_NUMBER_STRING_CHARACTERISTIC_UUID_Escort, read, ascii(SERIAL)));
        return List.of(service, info);
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties, byte[] value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties, BluetoothGattCharacteristic.PERMISSION_READ
                | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(UartService.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        if (value != null) c.setValue(value);
        return c;
    }

    /** The Wi-Fi characteristics' values as read: joined or not, and the network's name. */
    private void wifiState() {
        configChar.setValue(new byte[]{(byte) (network.isEmpty() ? 0 : 1)});
        ssidChar.setValue((network + "\0").getBytes(StandardCharsets.UTF_8));
    }

    /** What the app wrote to a characteristic: the link's bytes, or the Wi-Fi network's name and password (0-ended). */
    private void written(BluetoothGattCharacteristic c) {
        byte[] v = c.getValue();
        Link l = link;
        if (v == null || l == null) return;
        UUID id = c.getUuid();
        if (id.equals(UartService.RX_CHAR_UUID) || id.equals(UartService.TX_CHARACTERISTIC_UUID_Escort)) {
            ((Written) l.fromApp).add(v);
        } else if (id.equals(UartService.WIFI_INTRODUCER_CONFIG_SSID_UUID_Escort)) {
            synchronized (this) {
                ssidIn.write(v, 0, v.length);
            }
        } else if (id.equals(UartService.WIFI_INTRODUCER_CONFIG_PASSPHRASE_UUID_Escort)) {
            synchronized (this) {
                passwordIn.write(v, 0, v.length);
            }
            if (v[v.length - 1] == 0) {
                Thread t = new Thread(this::join, "stand-in detector (Wi-Fi)");
                t.setDaemon(true);
                t.start();
            }
        }
    }

    /** Joins the network named with the password written, or stays off Wi-Fi; tells the app by its config notification. */
    private void join() {
        try {
            Thread.sleep(1500);    // the detector tries the network
        } catch (InterruptedException e) {
            return;
        }
        synchronized (this) {
            String ssid = text(ssidIn), password = text(passwordIn);
            ssidIn.reset();
            passwordIn.reset();
            network = password.equals(NETWORKS.get(ssid)) ? ssid : "";
            wifiState();
        }
        notifyApp(configChar, configChar.getValue());
    }

    private static String text(ByteArrayOutputStream in) {
        String s = in.toString(StandardCharsets.UTF_8);
        return s.indexOf('\0') >= 0 ? s.substring(0, s.indexOf('\0')) : s;
    }

    /** The Wi-Fi network the detector is on ("" for none). */
    public synchronized String network() {
        return network;
    }

    private void notifyApp(BluetoothGattCharacteristic c, byte[] value) {
        BluetoothGatt g = gatt;
        if (g == null || app == null) return;
        synchronized (c) {
            c.setValue(value);
            app.onCharacteristicChanged(g, c);
        }
    }

    /** A '$' frame of the other family: identification, all settings, a menu change (kept, then all settings echoed). */
    private synchronized void frame(Link l, byte[] f) {
        if (f[1] != 'r' || f[3] != 0x1B) return;
        if (f[4] == 'C' && f[5] == 73) {
            byte[] model = ascii(IRADAR_NAME), fw = ascii("2.1.04");
            int[] id = new int[19];
            for (int i = 0; i < model.length; i++) id[i] = model[i];
            for (int i = 0; i < fw.length; i++) id[11 + i] = fw[i];
            frame(l, 82, 73, 0, 0, 0, 0, 0, id);
            frame(l, 67, 'U', 'o');    // it has a display
        } else if ((f[4] == 'C' && f[5] == 83) || f[4] == 'M') {
            for (int i = 0; f[4] == 'M' && i < IRADAR_ITEMS.length; i++) {
                if (IRADAR_ITEMS[i] == f[5]) iradarSettings[i] = f[6];
            }
            frame(l, 82, 83, 0, 0, 0, 0, 0, iradarSettings);
        }
    }

    /** The other family's own setting, by item letter (-1 if it has none). */
    public synchronized int iradarSetting(int item) {
        for (int i = 0; i < IRADAR_ITEMS.length; i++) if (IRADAR_ITEMS[i] == item) return iradarSettings[i];
        return -1;
    }

    /** A frame from the detector: mode, then slots 5 on; the last argument may be an array for slots 11 on. */
    private void frame(Link l, int mode, Object... slots) {
        byte[] f = new byte[32];
        f[0] = '$';
        f[1] = 'r';
        f[3] = 0x1B;
        f[4] = (byte) mode;
        int at = 5;
        for (Object o : slots) {
            if (o instanceof int[] values) {
                for (int i = 0; i < values.length && 11 + i < 30; i++) f[11 + i] = (byte) values[i];
            } else {
                f[at++] = (byte) (o instanceof Character ch ? ch : (Integer) o);
            }
        }
        for (int i = 1; i < 30; i++) f[30] ^= f[i];
        f[31] = (byte) 0x8D;
        write(l, f);
    }

    /** The app's GATT callback as the detector's peer sees it: the app's writes reach the detector, all else is passed on. */
    private final class Peer extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, Math.min(mtu, 128), status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            written(c);
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }
    }

    /** Bytes the app wrote to the detector's write characteristic, read by the link's thread. */
    private static final class Written extends InputStream {
        private final ArrayDeque<Byte> bytes = new ArrayDeque<>();

        synchronized void add(byte[] b) {
            for (byte x : b) bytes.add(x);
        }

        @Override
        public synchronized int available() {
            return bytes.size();
        }

        @Override
        public synchronized int read() {
            return bytes.isEmpty() ? -1 : bytes.poll() & 0xFF;
        }
    }

    /** The detector's packets as notifications: a '$' frame in pieces of 20 bytes, as the app puts them together. */
    private final class Notifier extends OutputStream {
        @Override
        public void write(int b) {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            for (int at = off; at < off + len; at += iradar ? 20 : len) {
                notifyApp(notifyChar, Arrays.copyOfRange(b, at, Math.min(off + len, at + (iradar ? 20 : len))));
            }
        }
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }
}
