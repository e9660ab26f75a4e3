/*
 * Lets the user pick Bluetooth devices for the server screen from two sources: bonded devices
 * listed at start, and unbonded ones found by a discovery scan. Each source keeps a name list and
 * a device list in the same order, so a tapped row's position picks both the label and the device.
 * The chosen device goes into the static selectedDevices, and its label goes into chosenNames,
 * which fills the third list. discoveryReceiver rebuilds the scan list on each found device and
 * resets the scan button when discovery finishes. Confirm and back both reopen
 * Bluetoo_servidor_MainActivity and finish this screen; they differ only in the CONECTAR_BLUE
 * value.
 */
package lansato.test_carpin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Bluetoo_servidor_Lista_pareadosdos extends AppCompatActivity {

    /**
     * This list is static, so it outlives this activity. Nothing in this class removes entries,
     * and tapping the same row twice adds the same device twice.
     */
    public static List<BluetoothDevice> selectedDevices = new ArrayList<BluetoothDevice>();


    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(),Bluetoo_servidor_MainActivity.class);
        // Back reopens the server screen with CONECTAR_BLUE set to "conec" and MODO " ", like
        // every other caller. The confirm button instead sends "conectar".
        intent.putExtra("CONECTAR_BLUE","conec");
        intent.putExtra("MODO"," ");
        startActivity(intent);
        finish();
    }

    Button scanButton;
    ListView pairedList;
    ListView chosenList;
    ListView scanList;
    TextView scanLabel;
    /**
     * pairedNames matches pairedDevices index for index, and scannedNames matches scannedDevices.
     * For example, row 2 of the scan list is scannedDevices.get(2).
     */
    ArrayList<String> pairedNames = new ArrayList<String>();
    /**
     * This list belongs to the instance, so it starts empty each time the screen opens, even when
     * selectedDevices still holds devices from an earlier visit.
     */
    ArrayList<String> chosenNames = new ArrayList<String>();
    ArrayList<String> scannedNames = new ArrayList<String>();
    ArrayList<String> pendingNames = new ArrayList<String>();
    private BluetoothAdapter bluetoothAdapter;
    private List<BluetoothDevice> pairedDevices = new ArrayList<BluetoothDevice>();
    private List<BluetoothDevice> scannedDevices = new ArrayList<BluetoothDevice>();
    public static String deviceAddressKey = "device_address";
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bonded devices already appear in the paired list, so only unbonded ones are
                // added here. There is no duplicate check, so a device reported twice appears
                // twice.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    scannedNames.add(device.getName() + "\n" + device.getAddress());
                    scannedDevices.add(device);
                    // A fresh array and adapter are built for every found device, so the list
                    // always shows the whole of scannedNames.
                    final String[] scannedNamesArray = new String[scannedNames.size()];
                    scannedNames.toArray(scannedNamesArray);
                    scanList.setAdapter(new ArrayAdapter<String>(Bluetoo_servidor_Lista_pareadosdos.this, android.R.layout.simple_list_item_1, scannedNamesArray));
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Toast.makeText(context,"Escaneo finalizado", Toast.LENGTH_LONG).show();
                // This puts back the label that the scan button replaced with "ESCANEANDO".
                scanButton.setText("Scanear");
            }
        }
    };
    private void toggleDiscovery() {
        // The scan list and its label stay hidden until the first press of the scan button.
        scanList.setVisibility(View.VISIBLE);
        scanLabel.setVisibility(View.VISIBLE);
        // The same button stops a running scan or starts a new one.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        } else {
            bluetoothAdapter.startDiscovery();
        }
    }

    LinearLayout backgroundLayout; //LAYOUT qie tiene (o cogera) el dibujo de fondo

    String backgroundSetting;
    public void applyBackground() {
        // Named choices become a color or a bundled drawable, any other non-null value is loaded
        // as an image file, and null leaves the layout unchanged.
        if(backgroundSetting != null) {
            if (backgroundSetting.equals("Fondo Blanco")) {
                backgroundLayout.setBackgroundColor(Color.LTGRAY);
            } else if (backgroundSetting.equals("Fondo Negro")) {
                backgroundLayout.setBackgroundColor(Color.BLACK);
            } else if (backgroundSetting.equals("Fondo Rojo")) {
                backgroundLayout.setBackgroundColor(Color.RED);
            } else if (backgroundSetting.equals("Malla Negra")) {
                backgroundLayout.setBackground(getResources().getDrawable(R.drawable.fondo_1));
            } else if (backgroundSetting.equals("Malla Amarilla")) {
                backgroundLayout.setBackground(getResources().getDrawable(R.drawable.fondo_3));
            } else if (backgroundSetting.equals("Dibujos")) {
                backgroundLayout.setBackground(getResources().getDrawable(R.drawable.fondo_4));
            } else if (backgroundSetting.equals("Pared")) {
                backgroundLayout.setBackground(getResources().getDrawable(R.drawable.fondopared));
            } else if (backgroundSetting.equals("Madera")) {
                backgroundLayout.setBackground(getResources().getDrawable(R.drawable.fondomadera));
            } else {
                // If the file cannot be decoded, createFromPath gives null and the background is
                // cleared.
                Drawable img = Drawable.createFromPath(backgroundSetting);
                backgroundLayout.setBackground(img);
            }
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetoo_activity_servidor_lista_pareadosdos);

        backgroundLayout = findViewById(R.id.linearLayout299);

        pairedList = findViewById(R.id.listapareados);
        chosenList = findViewById(R.id.listapaponer);
        scanList = findViewById(R.id.listaescaneaos);
        scanLabel = findViewById(R.id.textlistaescaneaos);

        SharedPreferences prefs = getSharedPreferences("LASPREFERENCIAS", MODE_PRIVATE);
        backgroundSetting = prefs.getString("fondo", null);

        // Both actions go to the one receiver, which tells them apart by the intent action. It is
        // registered before the scan button can start discovery.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(discoveryReceiver, filter);
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(discoveryReceiver, filter);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Bonded devices are read once here, so the list does not change if pairing changes while
        // the screen is open.
        Set<BluetoothDevice> pairedDevicesSet = bluetoothAdapter.getBondedDevices();
        if (pairedDevicesSet.size() > 0) {
            for (BluetoothDevice device : pairedDevicesSet) {
                pairedNames.add(device.getName() + "\n" + device.getAddress());
                pairedDevices.add(device);
            }
        }
        // The names are copied to an array for ArrayAdapter. With no bonded devices the list is
        // simply empty.
        final String[] pairedNamesArray = new String[pairedNames.size()];
        pairedNames.toArray(pairedNamesArray);
        pairedList.setAdapter(new ArrayAdapter<String>(Bluetoo_servidor_Lista_pareadosdos.this,
                android.R.layout.simple_list_item_1, pairedNamesArray));

        Button confirmButton = findViewById(R.id.button6);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),Bluetoo_servidor_MainActivity.class);
                // "conectar" marks the selection as confirmed. selectedDevices is not put in the
                // intent; it stays in the static field.
                intent.putExtra("CONECTAR_BLUE","conectar");
                intent.putExtra("MODO"," ");
                startActivity(intent);
                finish();
            }
        });

        scanButton = findViewById(R.id.button7);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDiscovery();
                // The label stays "ESCANEANDO" until the discovery-finished broadcast sets it back
                // to "Scanear".
                scanButton.setText("ESCANEANDO");
            }
        });

        pairedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any running scan is stopped as soon as a device is chosen.
                bluetoothAdapter.cancelDiscovery();
                // The same position indexes both parallel lists, so the device and its label are
                // added to selectedDevices and chosenNames together.
                selectedDevices.add(pairedDevices.get(position));
                chosenNames.add(pairedNames.get(position));
                final String[] chosenNamesArray = new String[chosenNames.size()];
                chosenNames.toArray(chosenNamesArray);
                chosenList.setAdapter(new ArrayAdapter<String>(Bluetoo_servidor_Lista_pareadosdos.this,
                        android.R.layout.simple_list_item_1, chosenNamesArray));
            }
        });

        scanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bluetoothAdapter.cancelDiscovery();
                // This works like the paired-list tap but reads from the scanned lists. The
                // unbonded device is stored as found, with no pairing done here.
                selectedDevices.add(scannedDevices.get(position));
                chosenNames.add(scannedNames.get(position));
                final String[] chosenNamesArray = new String[chosenNames.size()];
                chosenNames.toArray(chosenNamesArray);
                chosenList.setAdapter(new ArrayAdapter<String>(Bluetoo_servidor_Lista_pareadosdos.this,
                        android.R.layout.simple_list_item_1, chosenNamesArray));
            }
        });

        applyBackground();
    }
}
