/*
 * Before each test, the shared static connection lists are cleared and the guest is opened from
 * the Bluetooth menu and connected. After CONECTAR, the test waits for the listening thread's
 * server socket and makes Robolectric report a device connecting. It keeps the stream that feeds
 * the guest socket's input. send writes a command there and waits until the guest has read and
 * handled it.
 */
package lansato.test_carpin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BluetoothGuestTest {
    Bluetoo_cliente_MainActivity guest;
    PipedOutputStream toGuest;

    @Before
    public void connectGuest() throws Exception {
        BluetoothConnectionManager.connections.clear();
        Bluetoo_servidor_Lista_pareadosdos.selectedDevices.clear();
        Bluetoo_inicio menu = BluetoothHostTest.startBluetoothMenu();
        menu.findViewById(R.id.buttoclientes).performClick();
        guest = Robolectric.buildActivity(Bluetoo_cliente_MainActivity.class, BluetoothHostTest.next(menu)).setup().get();
        guest.findViewById(R.id.conectar).performClick();
        // listen runs on its own thread, so the field appears only after a wait.
        BluetoothHostTest.waitFor(() -> guest.serverSocket != null);
        BluetoothSocket socket = shadowOf(guest.serverSocket).deviceConnected(BluetoothHostTest.bondedDevice());
        toGuest = shadowOf(socket).getInputStreamFeeder();
        // socket is set only once accept has returned on the listening thread.
        BluetoothHostTest.waitFor(() -> guest.socket != null);
    }

    /** Sends one command to the guest and lets it handle it. */
    void send(String command) throws Exception {
        toGuest.write(command.getBytes());
        toGuest.flush();
        PipedInputStream in = (PipedInputStream) guest.socket.getInputStream();
        // The pipe is empty once the guest's thread has read the command. The sleep and idle give
        // the handleCommand it posts time to be queued and run.
        BluetoothHostTest.waitFor(() -> available(in) == 0);
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int available(PipedInputStream in) {
        try {
            return in.available();
        } catch (IOException e) {
            // -1 never equals 0, so a broken pipe makes waitFor time out instead of passing.
            return -1;
        }
    }

    @Test
    public void guestFollowsTheHostsQuestionAndOrder() throws Exception {
        Bluetoo_servidor_MainActivity host = BluetoothHostTest.connectedHost();
        host.findViewById(R.id.comenzartes).performClick();
        // The host's first write joins "dos" and the first question. Arriving in one read, the
        // guest takes it as a single "dos" command and only loads the questions.
        send(BluetoothHostTest.written());
        shadowOf(Looper.getMainLooper()).idle();
        send(BluetoothHostTest.written());
        host.findViewById(R.id.button3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        send(BluetoothHostTest.written());
        assertEquals(String.join("|", BluetoothHostTest.shownQuestion(host)),
                String.join("|", BluetoothHostTest.shownQuestion(guest)));
    }

    @Test
    public void rightAnswersAreCountedCorrectionIsShownAndMalformedCommandsIgnored() throws Exception {
        send("dos;1");
        // Order 2 is {2, 0, 1}, which puts answer A on option 2, so the correction turns
        // respuestados green.
        send("siguiente_enviado_dos;3;2");
        String[] shown = BluetoothHostTest.shownQuestion(guest);
        send("corregir_enviado;PA_DESPUES");
        assertEquals(Color.GREEN, Test_aleatorioTest.background(guest.findViewById(R.id.respuestados)));

        // "x" is not a number, so the command is dropped with nothing counted or shown.
        send("siguiente_enviado_dos;x;9");
        // Order 6 is outside the six orders, so this command is dropped too and question 3 stays
        // shown.
        send("atras_enviado_dos;3;6");
        assertEquals(String.join("|", shown), String.join("|", BluetoothHostTest.shownQuestion(guest)));

        guest.findViewById(R.id.respuestados).performClick();
        assertEquals(Color.CYAN, Test_aleatorioTest.background(guest.findViewById(R.id.respuestados)));
        // Moving on scores the selected option 2 against question 3's correct option 2, so the
        // count becomes 1.
        send("siguiente_enviado_dos;4;0");
        assertEquals("1", BluetoothHostTest.text(guest, R.id.numeropreguntascorrectas));
    }
}
