package lansato.test_carpin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Keeps outgoing RFCOMM connections to a list of devices and wires the start and cancel buttons of
 * the activity to them.
 */
public class BluetoothConnectionManager {

	/**
	 * Static, so the list outlives this manager and is shared by every instance; entries are added
	 * from a background thread and read from the UI thread without locking.
	 */
	public static ArrayList<ConnectedThread> connections = new ArrayList<ConnectedThread>();
	/** Whether the activity has been told of the command being written to the connections. */
	private static boolean commandFollowed;
	private Bluetoo_servidor_MainActivity activity;
	private boolean cancelled;
	private DeviceConnector connectTask;
	private ArrayList<BluetoothDevice> connectedDevices = new ArrayList<BluetoothDevice>();
	private Handler handler;
	private ThreadPoolExecutor executor;

	public BluetoothConnectionManager(Bluetoo_servidor_MainActivity activity, Handler handler) {
		this.handler = handler;
		this.activity = activity;

		// Configuring the executor to run each request on a separate thread
		executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();

		activity.findViewById(R.id.comenzartes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg) {
				// Stays false when there are no live connections, so the user is told instead of
				// the tap doing nothing.
				boolean haymandatado = false;

				for (ConnectedThread device : connections) {
					if (device != null){

						// The message is "dos;" followed by the current time in milliseconds, e.g.
						// "dos;1700000000000", sent as platform-default bytes.
						device.write(("dos;" + Long.toString(System.currentTimeMillis())).getBytes());
						haymandatado = true;
					}


				}
				if (!haymandatado){
					Toast.makeText(BluetoothConnectionManager.this.activity, "Aun no estas conectao", Toast.LENGTH_LONG).show();
				}

				}
		});


		// Cancel Button
		activity.findViewById(R.id.b_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg) {
				// -1. Close all connections
				for (ConnectedThread device : connections) {
					if (device != null)
						device.closeSocket();
				}

				// -2. Close the running connect task if any
				if (connectTask != null) {
					// Only the socket still being connected is closed; sockets already handed to a
					// ConnectedThread are closed by the loop above.
					connectTask.closeSocket();
					connectTask = null;
				}

				// -3. Forget the connected devices
				connectedDevices.clear();



			}
		});
	}

	/**
	 * Sets the flag under the manager's monitor; the connect loop never reads it.
	 */
	public synchronized void cancel() {
		cancelled = true;
	}

	/**
	 * msg is not used. A new call replaces connectTask, so the cancel button can only close the
	 * socket of the most recent task.
	 */
	public void connectDevices(List<BluetoothDevice> devices, int msg) {
		// Start the connection task. The task will initiate connection to
		// each of the devices in the list
		connectTask = new DeviceConnector(devices);
		// The task blocks a pool thread until its inner thread signals finished, which is why the
		// cached pool is used rather than a fixed one.
		executor.execute(connectTask);
	
	}

	/**
	 * This class accepts a list of bluetooth devices and tries to
	 * connect to each of them in turn.
	 * 
	 */
	public class DeviceConnector implements Runnable {
		private Object lock = new Object();
		private BluetoothSocket socket;
		private boolean finished;
		private List<BluetoothDevice> devices;
		private boolean connected;

		public DeviceConnector(List<BluetoothDevice> devList) {
			devices = devList;
			connected = false;
		}

		public void closeSocket() {
			if (socket != null) {
				try {
					socket.close();
					socket = null;
				} catch (IOException ioe) {
				}
			}
		}

		@Override
		public void run() {
			// The actual connecting happens on a separate thread; the executor thread only waits
			// on lock below.
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (BluetoothDevice dev : devices) {
						// Check if a connection to this device is already
						// established if so, no need to create another one
						if ((connectedDevices.size() > 0)
								&& (connectedDevices.contains(dev))) {
							continue;
						}
						
						// Each uuid is tried in order until one connects; a failure on one moves
						// to the next.
						for (int i = 0; i < Bluetoo_servidor_MainActivity.uuids.length; i++) {
							try {
								socket = dev
										.createRfcommSocketToServiceRecord(Bluetoo_servidor_MainActivity.uuids[i]);
								socket.connect();

								// Once set, the final notify below is skipped, so the waiting
								// executor thread is never released after any success.
								connected = true;

								// Create a new thread and attach the connected
								// socket. This is responsible for all future
								// communications.
								ConnectedThread tConnected = new ConnectedThread(
										socket);
								// Added to the shared list before it starts reading, so the start
								// button can write to it immediately.
								connections.add(tConnected);
								executor.execute(tConnected);

								// Add to connectedDevice list so that we don't
								// re-connect to this device
								connectedDevices.add(dev);

								// Inform the user about the connected device
								handler.obtainMessage(
										25, 0, 0,
										dev.getName()).sendToTarget();
								break;
							} catch (IOException ioe) {
								// A failed connect leaves socket pointing at the unconnected
								// socket; the next uuid overwrites it.
								continue;
							}
						}
					}
					// Unblock thread even if no devices got connected
					if (!connected) {
						synchronized (lock) {
							finished = true;
							lock.notifyAll();
						}
					}
				}
			}).start();

			// finished is reset inside the lock; if the inner thread already set it before this
			// point, the wait starts over and only ends on a later notify.
			synchronized (lock) {
				finished = false;
				while (!finished) {
					try {
						// Interrupts are swallowed, so the loop keeps waiting until finished is
						// true.
						lock.wait();
						if (finished)
							break;
					} catch (InterruptedException e) {
					}
				}
			}
		}
	};

	// The thread class that will take care of the connection
	public class ConnectedThread implements Runnable {
		private BluetoothSocket socket;
		private InputStream inputStream;
		private OutputStream outputStream;

		
		public ConnectedThread(BluetoothSocket socket) {
			
			this.socket = socket;
			
			// If either stream cannot be obtained it stays null; write then does nothing, but run
			// would fail on a null inputStream.
			try {
				this.inputStream = socket.getInputStream();
				this.outputStream = socket.getOutputStream();
				
			} catch (IOException ioe) {
			}
			
			
		}

		public void closeSocket() {
			try {
				socket.close();
			} catch (IOException ioe) {
			}
		}

		/**
		 * Write failures are swallowed and no message is sent for them.
		 */
		public void write(byte[] bytes) {
			// The callers write each command to every connection in the list's order: the first
			// connection starts a new command.
			if (this == connections.get(0)) {
				commandFollowed = false;
			}
			if (outputStream != null) {
				try {
					outputStream.write(bytes);

					// Inform the activity class about the data sent to remote
					// device, once per command: by the first connection that sends it
					if (!commandFollowed) {
						commandFollowed = true;
						handler.obtainMessage(4097, 0, 0, bytes)
								.sendToTarget();
					}
				} catch (IOException ioe) {
				}
			}
		}

		@Override
		public void run() 
		{
			// Reads at most 256 bytes at a time; the same buffer is reused for every message.
			byte[] buffer = new byte[256];
			int size = -1;
			while (true) 
			{
				try 
				{
									
					// read returns -1 at end of stream without throwing, so -1 is also passed on
					// as size.
					size = inputStream.read(buffer);
										
					// Whenever a set of bytes are read from the remote device
					// send it to the activity class which inturn will perform
					// processing on the message
					handler.obtainMessage( 4096, size, 0, buffer).sendToTarget();
					
								
				} catch (IOException ioe) 
				{
					// Close the connection
					closeSocket();				
					// Any read error ends the thread, but the entry stays in connections.
					break;
				}
			}
		}
	}
}
