package lansato.test_carpin;

import android.app.Activity;
import android.widget.TextView;

/**
 * The server screen's log: one line for each connected device and each message read.
 */
public class BluetoothLog {
    private final TextView logView;

    public BluetoothLog(Activity activity) {
        logView = activity.findViewById(R.id.log);
    }

    /**
     * Each entry ends in a newline, so the log shows one event per line.
     */
    public void addConnectedMessage(String deviceName) {
        logView.append("Conectado: " + deviceName + "\n");
    }

    /**
     * One line per read, and only when bytes arrived.
     */
    public void addReadMessage(byte[] buffer, int size) {
        // size is -1 at the end of the stream, when nothing was read.
        if (size > 0) {
            logView.append("Leido: " + new String(buffer, 0, size) + "\n");
        }
    }

    public void clearLog() {
        logView.setText("");
    }
}
