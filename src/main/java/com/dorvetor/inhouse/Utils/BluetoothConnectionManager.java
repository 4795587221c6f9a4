/*
 * Wraps the default Bluetooth adapter for finding and connecting to one device. getReceiver builds
 * a broadcast receiver that records each newly found device and forwards discovery events to a
 * BluetoothReceiverInterface; the caller has to register it. prepareOpenBluetooth stores a
 * BluetoothConnectingInterface, stops discovery and opens an RFCOMM socket to the chosen device on
 * a worker thread, then reports success or failure on the main thread. After onConnected, the
 * socket and its two streams stay in public fields for other code to use.
 */
package com.dorvetor.inhouse.Utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BluetoothConnectionManager {
    private static final String TAG = BluetoothConnectionManager.class.getSimpleName();
    /**
     * Filled by the receiver and never cleared here, so each device is reported through onFound
     * only once over this manager's life.
     */
    public List<BluetoothDevice> listUnpairedDevice = new ArrayList<>();
    public BluetoothSocket bluetoothSocket;
    /**
     * Both streams stay null until a connect succeeds, and are then set on the main thread just
     * before onConnected.
     */
    public InputStream mmInputStream;
    public OutputStream mmOutputStream;

    public BluetoothDevice connectedDevice;
    public BroadcastReceiver receiver;
    public BluetoothAdapter btAdapter;
    public Set<BluetoothDevice> pairedDevice;
    /**
     * Set by getReceiver, but the receiver itself calls the captured parameter rather than this
     * field.
     */
    BluetoothReceiverInterface receiverInterface;
    /**
     * Set by prepareOpenBluetooth before any connect attempt; the worker thread reports through
     * it.
     */
    BluetoothConnectingInterface connectingInterface;
    private Context context;

    public BluetoothConnectionManager(Context context) {
        this.context = context;
        this.initialize();
    }

    private void initialize() {
        // getDefaultAdapter returns null on hardware without Bluetooth. isBluetoothAvailable
        // checks for that case, and there is then no paired device.
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        Log.d(TAG, "init: ready receiver");
        // The bonded set is a snapshot, so devices paired later appear only after
        // resetPairedDevices.
        pairedDevice = isBluetoothAvailable() ? btAdapter.getBondedDevices() : null;
    }

    public BroadcastReceiver getReceiver(BluetoothReceiverInterface receiverInterface) {
        this.receiverInterface = receiverInterface;

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The three checks are independent, and any one action matches at most one of
                // them.
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {

                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Log.d("broadcast received", "found device : " + device);
                    // Devices already in the list are skipped, so a second ACTION_FOUND for the
                    // same device neither grows the list nor calls onFound again.
                    if (!listUnpairedDevice.contains(device) && device != null) {
                        listUnpairedDevice.add(device);
                        receiverInterface.onFound(device);
                    }
                }

                if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                    receiverInterface.onDiscoveryStart();
                }

                if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    receiverInterface.onDiscoveryFinished();
                }
            }
        };
        // Nothing here registers or unregisters the receiver; the caller does both, with filters
        // for the three actions above.
        return receiver;
    }

    public void prepareOpenBluetooth(BluetoothDevice bluetoothDevice, BluetoothConnectingInterface connectMethod) {

        this.connectingInterface = connectMethod;
        // onPrepareConnect fires before the already-connected check, so a caller can see it
        // followed straight away by onFailedConnect.
        connectingInterface.onPrepareConnect(bluetoothDevice);
        // Discovery is cancelled first because an ongoing scan slows a new connection down.
        stopDiscovery();
        // An open socket blocks a new attempt, and connectedDevice then still names the earlier
        // device.
        if (isSocketConnected()) {
            connectMethod.onFailedConnect(new Exception("This device is already connected to another bluetooth device"));
            return;
        }
        this.connectedDevice = bluetoothDevice;
        openBluetoothConnection();
    }

    private void openBluetoothConnection() {
        try {
            UUID uuid = UUID.fromString(CONSTANTS.DEFAULT_UUID);
            // A failure while creating the socket, including a null connectedDevice, is caught
            // below and reported on the calling thread.
            bluetoothSocket = this.connectedDevice.createRfcommSocketToServiceRecord(uuid);

            Handler handler = new Handler(Looper.getMainLooper());
            // connect blocks until it succeeds or fails, so it runs off the main thread.
            new Thread(() -> {
                try {
                    stopDiscovery();
                    bluetoothSocket.connect();
                    // Results are posted to the main looper so the callbacks can update views.
                    handler.post(() -> {
                        try {
                            mmOutputStream = bluetoothSocket.getOutputStream();
                            mmInputStream = bluetoothSocket.getInputStream();
                            connectingInterface.onConnected();
                        } catch (IOException e) {
                            ((Activity)context).runOnUiThread(() -> connectingInterface.onFailedConnect(e));
                        }
                    });
                } catch (IOException ioException) {
                    // The failed socket is closed; a retry creates a new one.
                    try {
                        bluetoothSocket.close();
                    } catch (IOException closeException) {
                        Log.e(TAG, "cannot close the failed socket", closeException);
                    }
                    ((Activity)context).runOnUiThread(() -> connectingInterface.onFailedConnect(ioException));
                }
            }).start();

        } catch (Exception e) {
            connectingInterface.onFailedConnect(e);
        }
    }

    public boolean isPairedDevicesAvailable() {
        // True only for a non-empty bonded set.
        return pairedDevice != null && pairedDevice.size() > 0;
    }

    public void resetPairedDevices() {
        if (isPairedDevicesAvailable()) {
            pairedDevice = null;
        }
        // Rereads the bonded devices from the adapter, so isBluetoothAvailable must be true
        // because btAdapter is used directly.
        pairedDevice = btAdapter.getBondedDevices();
    }

    public void stopDiscovery() {
        if (isBluetoothAvailable() && btAdapter.isDiscovering()) {
            btAdapter.cancelDiscovery();
        }
    }

    /**
     * Needs isBluetoothAvailable to be true, as startDiscovery is called on btAdapter without a
     * check.
     */
    public void restartDiscovery() {
        stopDiscovery();
        btAdapter.startDiscovery();
    }

    public boolean isSocketConnected() {
        // False before any attempt and after a failed one, since a failed socket is closed.
        return bluetoothSocket != null && bluetoothSocket.isConnected();
    }

    public boolean isBluetoothAvailable() {
        return btAdapter != null;
    }

    public boolean isBluetoothEnabled() {
        if (isBluetoothAvailable()) {
            return btAdapter.isEnabled();
        } else {
            return false;
        }
    }

    public interface BluetoothReceiverInterface {
        void onFound(BluetoothDevice device);

        void onDiscoveryFinished();

        void onDiscoveryStart();
    }

    public interface BluetoothConnectingInterface {
        void onPrepareConnect(BluetoothDevice device);

        void onConnected();

        void onFailedConnect(Exception e);
    }


}
