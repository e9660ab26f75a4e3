/*
 * The helpers drive the host screen the way a user does: main menu, Bluetooth menu, host, pairing
 * list, then a host built from the list's intent. Bonded devices are faked through Robolectric
 * shadows. Connections run on background threads and report through the main looper, so waitFor
 * idles the looper in a loop until a condition holds or five seconds pass. written drains what the
 * host sent on one connection from the shadow socket's output sink, and the tests match it against
 * the commands the guest screen handles. BluetoothGuestTest reuses these helpers.
 */
package lansato.test_carpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class BluetoothHostTest {

    /**
     * connections and selectedDevices are static and outlive the activities, so each test starts
     * with both empty.
     */
    @Before
    public void forgetConnections() {
        BluetoothConnectionManager.connections.clear();
        Bluetoo_servidor_Lista_pareadosdos.selectedDevices.clear();
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds, for the Bluetooth threads' messages. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Idling first lets messages posted by the Bluetooth threads run before the condition
            // is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The short sleep lets the background threads move on between checks.
            Thread.sleep(10);
        }
    }

    static BluetoothDevice bondedDevice() {
        return bondedDevices("Amigo")[0];
    }

    static BluetoothDevice[] bondedDevices(String... names) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice[] devices = new BluetoothDevice[names.length];
        for (int i = 0; i < names.length; i++) {
            // Addresses differ only in their last digit, the device's index, so at most ten names
            // give distinct valid addresses.
            devices[i] = adapter.getRemoteDevice("00:11:22:33:44:5" + i);
            shadowOf(devices[i]).setName(names[i]);
        }
        // Each call replaces the adapter's whole bonded set with these devices.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(devices)));
        return devices;
    }

    /** The Bluetooth menu as the main menu starts it. */
    static Bluetoo_inicio startBluetoothMenu() {
        MainActivity menu = Robolectric.setupActivity(MainActivity.class);
        menu.findViewById(R.id.buttonbluetooth).performClick();
        // Building from the started intent keeps any extras MainActivity put on it.
        return Robolectric.buildActivity(Bluetoo_inicio.class, next(menu)).setup().get();
    }

    static Bluetoo_servidor_MainActivity startHost() {
        Bluetoo_inicio menu = startBluetoothMenu();
        menu.findViewById(R.id.buttonservidor).performClick();
        return Robolectric.buildActivity(Bluetoo_servidor_MainActivity.class, next(menu)).setup().get();
    }

    static Bluetoo_servidor_Lista_pareadosdos deviceList(Bluetoo_servidor_MainActivity host) {
        host.findViewById(R.id.pareados).performClick();
        return Robolectric.buildActivity(Bluetoo_servidor_Lista_pareadosdos.class, next(host)).setup().get();
    }

    static Bluetoo_servidor_MainActivity connectedHost() throws InterruptedException {
        return connectedHost("Amigo");
    }

    /** The host, its bonded devices picked in the pairing list and connected. */
    static Bluetoo_servidor_MainActivity connectedHost(String... names) throws InterruptedException {
        bondedDevices(names);
        Bluetoo_servidor_Lista_pareadosdos list = deviceList(startHost());
        for (int i = 0; i < names.length; i++) {
            ((ListView) list.findViewById(R.id.listapareados)).performItemClick(null, i, 0);
        }
        list.findViewById(R.id.button6).performClick();
        final Bluetoo_servidor_MainActivity connected = Robolectric.buildActivity(Bluetoo_servidor_MainActivity.class,
                next(list)).setup().get();
        // Runs main-looper tasks due within 800 ms of simulated time before waiting on the real
        // threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // Waits until the log has a Conectado line for every name, the line BluetoothLog writes
        // for each connected device.
        waitFor(() -> Arrays.stream(names).allMatch(name -> text(connected, R.id.log).contains("Conectado: " + name)));
        return connected;
    }

    static BluetoothSocket hostSocket() throws Exception {
        return hostSocket(0);
    }

    static BluetoothSocket hostSocket(int connection) throws Exception {
        // The connection thread keeps its socket in a private field, so reflection reads it from
        // the thread at that index.
        Field socket = BluetoothConnectionManager.ConnectedThread.class.getDeclaredField("socket");
        socket.setAccessible(true);
        return (BluetoothSocket) socket.get(BluetoothConnectionManager.connections.get(connection));
    }

    static String written() throws Exception {
        return written(0);
    }

    /** What the host wrote to the guest of that connection since the last call. */
    static String written(int connection) throws Exception {
        InputStream sink = shadowOf(hostSocket(connection)).getOutputStreamSink();
        // Reading all available bytes empties the sink, so the next call returns only later
        // writes. The bytes are decoded with the default charset.
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return new String(bytes);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String[] shownQuestion(Activity activity) {
        return new String[]{text(activity, R.id.pregunta), text(activity, R.id.respuestauno),
                text(activity, R.id.respuestados), text(activity, R.id.respuestatres)};
    }

    static String decrypted(Bluetoo_servidor_MainActivity host, int question) throws Exception {
        // Uses the host's own decrypt so the result can be compared with the text the host shows.
        return host.decrypt(host.questions.get(question).getQuestion(), "GREEN");
    }

    /** Gives each connection a socket of its own, where Robolectric's devices share one. */
    @Implements(BluetoothDevice.class)
    public static class ShadowDeviceWithOwnSockets extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
            // Returns a new shadowed socket on every call, so each connection gets its own input
            // and output streams.
            return Shadow.newInstanceOf(BluetoothSocket.class);
        }
    }

    @Test
    @Config(shadows = ShadowDeviceWithOwnSockets.class)
    public void pickedDevicesAreConnectedAndTheHostFollowsTheStartedTestOnce() throws Exception {
        Bluetoo_servidor_MainActivity host = connectedHost("Amigo", "Vecino");
        host.findViewById(R.id.comenzartes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, host.findViewById(R.id.lineartestservidor).getVisibility());
        assertEquals("62", text(host, R.id.numerototalpreguntas));
        for (int guest = 0; guest < 2; guest++) {
            // Everything sent to each guest so far must be "dos;" and a number, then the first
            // question command with an order from 0 to 5. That question must also be the one the
            // host shows.
            Matcher sent = Pattern.compile("dos;\\d+siguiente_enviado_dos;(\\d+);([0-5])").matcher(written(guest));
            assertTrue(sent.matches());
            assertEquals(decrypted(host, Integer.parseInt(sent.group(1))), text(host, R.id.pregunta));
        }
    }

    @Test
    public void backFromTheDeviceListOpensTheHost() {
        Bluetoo_servidor_MainActivity host = startHost();
        Bluetoo_servidor_Lista_pareadosdos list = deviceList(host);
        list.onBackPressed();
        Bluetoo_servidor_MainActivity back = Robolectric.buildActivity(Bluetoo_servidor_MainActivity.class,
                next(list)).setup().get();
        // The host reopened by the list's back press derives the same key as before, so both
        // screens decrypt alike.
        assertEquals(host.aesKey, back.aesKey);
    }

    @Test
    public void startingWithNoConnectionIsRefused() {
        startHost().findViewById(R.id.comenzartes).performClick();
        assertEquals("Aun no estas conectao", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nextBackAndCorrectAreSentAndFollowedByTheHost() throws Exception {
        Bluetoo_servidor_MainActivity host = connectedHost();
        host.findViewById(R.id.comenzartes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Keeps only the ";question;order" part of the first question command for the back check
        // below.
        String first = written().replaceFirst("dos;\\d+siguiente_enviado_dos", "");
        String[] firstShown = shownQuestion(host);

        host.findViewById(R.id.button3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Matcher next = Pattern.compile("siguiente_enviado_dos;(\\d+);[0-5]").matcher(written());
        assertTrue(next.matches());
        assertEquals(decrypted(host, Integer.parseInt(next.group(1))), text(host, R.id.pregunta));
        // The host's question counter reads 2 after one move forward.
        assertEquals("2", text(host, R.id.numeropreguntas));

        host.findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back resends the first question with the same order, so host and guest return to the
        // same view.
        assertEquals("atras_enviado_dos" + first, written());
        assertEquals(String.join("|", firstShown), String.join("|", shownQuestion(host)));

        host.findViewById(R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("corregir_enviado;PA_DESPUES", written());
        int[] options = {R.id.respuestauno, R.id.respuestados, R.id.respuestatres};
        // correctAnswerPosition is 1-based, hence the - 1 when picking the option view that should
        // be green.
        assertEquals(Color.GREEN, Test_aleatorioTest.background(host.findViewById(options[host.correctAnswerPosition - 1])));
    }

    @Test
    public void logShowsWhatTheGuestSendsAndCancelClosesTheSocket() throws Exception {
        final Bluetoo_servidor_MainActivity host = connectedHost();
        // Writing into the host socket's input acts as the guest sending "hola".
        shadowOf(hostSocket()).getInputStreamFeeder().write("hola".getBytes());
        waitFor(() -> text(host, R.id.log).contains("Leido: hola"));
        host.findViewById(R.id.b_clear).performClick();
        assertEquals("", text(host, R.id.log));

        host.findViewById(R.id.b_cancel).performClick();
        // Cancel closes the host's socket for that connection.
        assertFalse(hostSocket().isConnected());
    }
}
