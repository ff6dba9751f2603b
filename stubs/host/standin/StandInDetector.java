// Stand-in for the radar detector, a Bluetooth device: a bonded classic (SPP) device named "MAX 360" (a name
// in the detector list of ConstantCodes.BT_DEVICE_NAMES_Escort and of get_devices in stubs/server-data.json)
// that answers the app's RFCOMM socket in the app's own packet protocol (0xF5, length, command, payload, as
// RadarAdapter writes it and RadarService reads it). The socket is Robolectric's ShadowBluetoothSocket: its
// input feeder and output sink are the detector's two ends. The unlock exchange uses UnlockCodec, the function
// the unlock-library stand-in (ShadowRadarAdapter) shares. Settings, band and marker enables, the connection
// delay and locked-out frequencies are kept and echoed back; the other family's 32-byte '$' frames are only
// kept. Register ShadowDevice for the run
// (@Config(shadows = StandInDetector.ShadowDevice.class)), then pair(context), connect(), alert(...), ...;
// a host harness passes its stdin lines "detector connect | disconnect | alert <band> <MHz> <strength> |
// alertend | mute | report" to command(line).
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import com.dorneRa.stubs.UnlockCodec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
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
            if (detector == null || !detector.inRange) {
                socket.close();    // out of range: the app's connect() fails
            } else {
                detector.attach(Shadow.extract(socket));
            }
            return socket;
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
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_NAME, NAME));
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
    }

    public boolean linked() {
        Link l = link;
        return l != null && l.open;
    }

    /** A radar alert: band by name or number, frequency in MHz, strength 0-31; locked out if its frequency is. */
    public synchronized void alert(String band, int mhz, int strength) {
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
        send(0x82);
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
                case "connect": connect(); break;
                case "disconnect": disconnect(); break;
                case "alert": alert(w[i + 1], Integer.parseInt(w[i + 2]), Integer.parseInt(w[i + 3])); break;
                case "alertend": alertEnd(); break;
                case "mute": mute(); break;
                case "report": report(); break;
                case "gps": gps(!w[i + 1].equalsIgnoreCase("off")); break;    // before connect: the app asks at init
                default: return "detector: connect | disconnect | alert <band> <MHz> <strength> | alertend | mute | report | gps on|off";
            }
        } catch (RuntimeException e) {
            return "detector: bad command: " + line;
        }
        return "detector: " + verb + (linked() ? " (linked)" : " (not linked)");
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
                    if (data[at] == '$') {    // a 32-byte frame of the other detector family: kept, not answered
                        if (at + 32 > data.length) break;
                        received.add(Arrays.copyOfRange(data, at, at + 32));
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

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }
}
