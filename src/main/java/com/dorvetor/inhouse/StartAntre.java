/*
 * Drives a screen that lists paired and newly discovered Bluetooth devices, opens an RFCOMM socket
 * to the one the user taps, then fetches the service list for CONSTANTS.IDPOINT and adds one
 * button per service, and tapping a button writes a formatted ticket to that socket. Startup runs
 * checkBT, which either asks the user to enable Bluetooth or goes straight to findBT, and findBT
 * shows the device list and starts discovery, whose broadcasts feed the receiver. A tapped device
 * goes through prepareOpenBluetooth and openBluetoothConnection: the blocking connect runs on a
 * worker thread, and stream setup, the reader thread and getService run back on the main thread.
 * The socket, its streams, the chosen device and the discovered-device list are fields shared by
 * these steps, and onPause, onResume and onDestroy adjust discovery and the receiver registration
 * according to the socket state.
 */
package com.dorvetor.inhouse;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.FirebaseApp;
import com.dorvetor.inhouse.Networking.Interfaces.ServisApi;
import com.dorvetor.inhouse.Networking.NetworkUtils;
import com.dorvetor.inhouse.Utils.CONSTANTS;
import com.dorvetor.inhouse.Utils.PopupUtils;
import com.dorvetor.inhouse.Utils.SessionUtils;
import com.dorvetor.inhouse.adapters.AdapterButtonService;
import com.dorvetor.inhouse.models.PointModel;
import com.dorvetor.inhouse.models.ServiceModel;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartAntre extends AppCompatActivity {

    ImageView ivLogo, ivLogoDorvetor;
    LinearLayout llStatus, llServices, llPairedDevice, llUnpairedDevice;
    TextView tvPointName, tvPointAddress, tvStatus, tgl, tvTitlePaired,
            tvTitleUnpaired, tvUnpairedSearch, txtVersi;

    TextClock tdate;
    ServisApi servisApi;
    ProgressBar pbLoading, pbUnpaired;
    View bluetoothRootView;

    String TAG = StartAntre.class.getSimpleName();
    BluetoothAdapter btAdapter;
    BluetoothSocket bluetoothSocket;
    /**
     * Snapshot from getBondedDevices, replaced on every findBT call.
     */
    Set<BluetoothDevice> pairedDevice;
    /**
     * Device of the latest connection attempt; it is set in prepareOpenBluetooth before
     * openBluetoothConnection runs, and the error and status messages read its name.
     */
    BluetoothDevice connectedDevice;
    /**
     * Assigned on the main thread once connect() succeeds; goPrint writes every ticket here and
     * catches the NullPointerException raised if it is still null.
     */
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    /**
     * Holds the devices found during the current search so the receiver can skip repeats; findBT
     * and the tap-to-refresh listener empty it.
     */
    List<BluetoothDevice> listUnpairedDevice = new ArrayList<>();
    /**
     * True only when the screen size class is exactly LARGE; an XLARGE or NORMAL screen gives
     * false and gets the smaller text sizes in init().
     */
    boolean isTablet = true;
    /**
     * Filled from the session in setPoint and printed on every ticket; they stay null when no
     * session point exists.
     */
    String pointName, pointAddress;
    View dividerPaired, dividerUnpaired;
    /**
     * Kept as a field so onResume can register the receiver again with the same three actions.
     */
    IntentFilter filter;
    /**
     * Read by hideUnpairedDevice to choose between the "no device found" and "search finished"
     * messages.
     */
    boolean isNewDeviceFound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: isTablet must be known before init() sizes the views, and init() must
        // find the views before checkBT() and findBT() write status text and device rows.
        super.onCreate(savedInstanceState);
        setScreenSize();
        setContentView(R.layout.activity_home_screen);
        init();
        checkBT();
        setPoint();
    }

    private void setScreenSize() {
        // Passing zero for both animations shows this activity without a transition.
        overridePendingTransition(0, 0);
        FirebaseApp.initializeApp(this);
        isTablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private void init() {
        // One Retrofit service instance is created here and reused by every getService call.
        servisApi = NetworkUtils.getNetworkInstance().create(ServisApi.class);

        filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        // The receiver field is initialised when the object is constructed, before onCreate, so it
        // is non-null here; this registration lasts until onPause or onDestroy removes it.
        registerReceiver(receiver, filter);

        // Inflated without a parent so findBT can add it to llServices as the device picker and
        // prepareOpenBluetooth can remove it again with removeAllViews.
        bluetoothRootView = View.inflate(this, R.layout.bluetooth_title, null);

        ivLogo = findViewById(R.id.ivLogoHomeScreen);
        ivLogoDorvetor = findViewById(R.id.ivLogoDorvetor);
        txtVersi= findViewById(R.id.txtVersi);
        tvPointName = findViewById(R.id.tvPointNameHomeScreen);
        tvPointAddress = findViewById(R.id.tvPointAddressHomeScreen);
        llServices = findViewById(R.id.llServicesHomeScreen);
        tgl = findViewById(R.id.tvTodayDate);
        tdate = findViewById(R.id.tvTodayHomeScreen);
        pbLoading = findViewById(R.id.pbHomeScreen);
        tvStatus = findViewById(R.id.tvStatusHomeScreen);
        llStatus = findViewById(R.id.llStatusHomeScreen);
        // These rows, titles and the progress bar live in the inflated picker view, not in the
        // activity layout, so they are looked up on bluetoothRootView.
        llPairedDevice = bluetoothRootView.findViewById(R.id.llBluetooth);
        llUnpairedDevice = bluetoothRootView.findViewById(R.id.llBluetoothUnpaired);
        tvTitlePaired = bluetoothRootView.findViewById(R.id.tvTitleBluetooth);
        tvTitleUnpaired = bluetoothRootView.findViewById(R.id.tvTitleBluetoothUnpaired);
        dividerPaired = bluetoothRootView.findViewById(R.id.tile_dividerBluetooth);
        dividerUnpaired = bluetoothRootView.findViewById(R.id.tile_dividerBluetoothUnpaired);
        pbUnpaired = bluetoothRootView.findViewById(R.id.pbUnpairedDevice);
        tvUnpairedSearch = bluetoothRootView.findViewById(R.id.tvUnpairedDeviceSearch);

        // The label is built once here, so it keeps the date of activity creation, while the
        // TextClock above keeps ticking on its own.
        long date = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        // The clock and the date label below both show GMT+8, so they show the same day.
        tdate.setTimeZone("GMT+8");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String tanggal = "Today " + sdf.format(date) + " | ";
        tgl.setText(tanggal);

        // Both branches set the logos to 100 pixels wide; only the text sizes differ, 40/24 sp on
        // large screens against 24/14 sp otherwise.
        if (isTablet) {
            ivLogo.getLayoutParams().width = 100;
            ivLogoDorvetor.getLayoutParams().width = 100;
            tvPointName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            tvPointAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            tgl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            tdate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            txtVersi.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        } else {
            ivLogo.getLayoutParams().width = 100;
            ivLogoDorvetor.getLayoutParams().width = 100;
            tvPointName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            tvPointAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tgl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tdate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            txtVersi.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
    }

    /**
     * Writes one ticket as a sequence of print-mode byte arrays, each followed by the text it
     * formats, with normalMode written again after each emphasised part. The ticket code prints as
     * kode followed by nomer, so kode "A" and nomer "12" give "A12". An IOException or
     * NullPointerException stops at the failing write, so the part written before it may already
     * have been printed. Text is encoded with getBytes(), the platform default charset.
     */
    private void goPrint(String nomer, String kode, String idantre, String service, String dates, String time) {
        try {
            byte[] normalMode = {27, 33, 0};
            byte[] doubleHeight = {27, 33, 32};
            byte[] emphasizedMode = {27, 33, 8};
            byte[] boldDouble = {27, 33, 40};
            byte[] center = {27, 97, 1};

            mmOutputStream.write(center);
            mmOutputStream.write(doubleHeight);
            mmOutputStream.write((getString(R.string.app_title) + "\n").getBytes());
            mmOutputStream.write(normalMode);
            mmOutputStream.write((getString(R.string.app_subtitle) + "\n\n").getBytes());
            mmOutputStream.write(doubleHeight);
            mmOutputStream.write((pointName + "\n").getBytes());
            mmOutputStream.write(normalMode);
            mmOutputStream.write((pointAddress + "\n").getBytes());
            mmOutputStream.write("---------------------\n".getBytes());
            mmOutputStream.write((service + "\n" + getString(R.string.ticket_number).toUpperCase() + " : \n").getBytes());
            mmOutputStream.write(emphasizedMode);
            mmOutputStream.write(boldDouble);
            mmOutputStream.write((kode + nomer + "\n").getBytes());
            mmOutputStream.write(normalMode);
            mmOutputStream.write((getString(R.string.app_code) + " : " + idantre + getString(R.string.get_notification_with_code) + "\n").getBytes());
            mmOutputStream.write((dates + " " + time + "\n").getBytes());
            mmOutputStream.write("---------------------\n".getBytes());
            // The three trailing newlines feed blank lines after the last text.
            mmOutputStream.write((getString(R.string.download_at_store) + "\n\n\n").getBytes());
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void createButton(final ServiceModel model) {
        // The callback receives the ticket object for this service and maps its number, service
        // code, id, service name, date and timestamp onto goPrint's parameters in that order.
        AdapterButtonService buttonService = new AdapterButtonService(this, model, q -> goPrint(q.getNo(),
                q.getService().getKode(), q.getId(), q.getService().getNama(), q.getDate(), q.getTimestamp()));
        buttonService.initialize();
        // Buttons are appended to llServices in the order getService receives the models.
        llServices.addView(buttonService.getServiceButton());
    }

    /**
     * Clears the services area and cancels discovery before connecting. If a socket is already
     * connected, the user is asked first, and answering yes closes it and runs findBT(). Otherwise
     * the tapped device is stored and a connection is opened.
     */
    private void prepareOpenBluetooth(BluetoothDevice btd) {
        // This also detaches bluetoothRootView, so the device list disappears while a connection
        // is attempted.
        llServices.removeAllViews();
        llStatus.setVisibility(View.VISIBLE);
        setStatus(getString(R.string.connecting_to) + " " + btd.getName() + "...");

        // An ongoing discovery slows a connection attempt, so it is stopped before connecting.
        if (btAdapter.isDiscovering()) {
            btAdapter.cancelDiscovery();
        }

        if (bluetoothSocket != null && bluetoothSocket.isConnected()) {
            PopupUtils.showPopup(this
                    , getResources().getString(R.string.error_title)
                    , getString(R.string.already_connected_to) + " " + connectedDevice.getName() + "\n"
                            + getString(R.string.do_you_want_to_other_device)
                    , (dialog, which) -> {
                        try {
                            bluetoothSocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // After closing, only the device list is rebuilt; the newly tapped device
                        // is not connected until the user taps it again.
                        findBT();
                    }
                    , getString(R.string.yes)
                    , (dialog, which) -> {
                    }, getString(R.string.no));
        } else {
            connectedDevice = btd;
            openBluetoothConnection();
        }
    }

    /**
     * Creates the socket on the calling thread and runs the blocking connect() on a new thread.
     * Both handlers post to the main looper, so the stream setup, the reader thread start, the
     * status update and getService all run on the main thread.
     */
    private void openBluetoothConnection() {
        try {
            UUID uuid = UUID.fromString(CONSTANTS.DEFAULT_UUID);
            bluetoothSocket = connectedDevice.createRfcommSocketToServiceRecord(uuid);

            Handler connectHandler = new Handler(Looper.getMainLooper());
            Handler errorHandler = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                try {
                    // Checked again right before connect(), because discovery may be running again
                    // by the time this thread starts.
                    if (btAdapter.isDiscovering()) {
                        btAdapter.cancelDiscovery();
                    }
                    bluetoothSocket.connect();
                    connectHandler.post(() -> {
                        try {
                            mmOutputStream = bluetoothSocket.getOutputStream();
                            mmInputStream = bluetoothSocket.getInputStream();
                        } catch (IOException e2) {
                            // This runnable already runs on the main thread; posting again only
                            // delays the popup until the current runnable has returned.
                            errorHandler.post(() -> {
                                llStatus.setVisibility(View.GONE);
                                pbUnpaired.setVisibility(View.VISIBLE);
                                tvUnpairedSearch.setText(getString(R.string.scanning_device));
                                PopupUtils.showPopup(this
                                        , getResources().getString(R.string.error_title)
                                        , getString(R.string.failed_to_connect_to) + " " + connectedDevice.getName()
                                        , (dialog, which) -> {
                                            errorHandler.post(this::findBT);
                                        });
                            });
                            e2.printStackTrace();
                            return;
                        }
                        // The reader thread and getService() start only after connect() has
                        // returned and both streams were opened without an exception.
                        beginListenForData();
                        setStatus(getString(R.string.connected_to) + " " + connectedDevice.getName() + "\n"
                                + getString(R.string.retriving_services));
                        getService();
                    });
                } catch (IOException e1) {
                    // A failed connect closes the socket and puts the UI back into scanning mode.
                    // Pressing the popup button runs findBT() to rebuild the device list.
                    try {
                        bluetoothSocket.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                    // This branch runs on the worker thread, so the view changes and the popup are
                    // moved to the main thread.
                    runOnUiThread(() -> {
                        llStatus.setVisibility(View.GONE);
                        pbUnpaired.setVisibility(View.VISIBLE);
                        tvUnpairedSearch.setText(getString(R.string.scanning_device));
                        PopupUtils.showPopup(this
                                , getResources().getString(R.string.error_title)
                                , getString(R.string.failed_to_connect_to) + " " + connectedDevice.getName()
                                , (dialog, which) -> {
                                    errorHandler.post(this::findBT);
                                });
                    });
                    e1.printStackTrace();
                }
            }).start();
        } catch (Exception e) {
            PopupUtils.showPopup(this
                    , getString(R.string.connection_failed)
                    , getString(R.string.failed_to_connect_to) + " " + connectedDevice.getName()
                    , (dialog, which) -> {
                        findBT();
                    });
            Log.d("bluetooth error", "openBluetoothConnection", e);
            e.printStackTrace();
        }
    }

    /**
     * Asks the server asynchronously for the services of CONSTANTS.IDPOINT; Retrofit on Android
     * delivers the callbacks on the main thread, so they can touch views. Both outcomes hide the
     * status area first.
     */
    public void getService() {
        servisApi.getLocket(CONSTANTS.IDPOINT)
                .enqueue(new Callback<List<ServiceModel>>() {
                    @Override
                    public void onResponse(Call<List<ServiceModel>> call, Response<List<ServiceModel>> response) {
                        llStatus.setVisibility(View.GONE);
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // An empty list hides the status and adds no buttons, without any
                                // message.
                                for (ServiceModel h : response.body()) {
                                    createButton(h);
                                }
                            } else {
                                Log.d(TAG, "getBagian->Body is null");
                                Toast.makeText(StartAntre.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Log.d(TAG, "getBagian->" + response.toString());
                            // A 404 gets its own "not found" message; every other failure code
                            // shows the general error.
                            if (response.code() == NetworkUtils.HTTP_NOT_FOUND)
                                Toast.makeText(StartAntre.this, getResources().getString(R.string.not_found), Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(StartAntre.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<ServiceModel>> call, Throwable t) {
                        llStatus.setVisibility(View.GONE);
                        Log.d(TAG, "getBagian->" + t.getMessage());
                        Toast.makeText(StartAntre.this, getResources().getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Starts a thread that reads the printer's replies and splits them into lines at byte 10, the
     * newline. The one-element arrays act as mutable holders because the lambda can only capture
     * effectively final locals. For the bytes of "OK\n", 'O' and 'K' fill positions 0 and 1, the
     * newline copies those two bytes into "OK", logs it, and resets the position to 0. A line
     * split across several reads is still joined, because readBuffer and its position persist
     * between reads.
     */
    private void beginListenForData() {
        try {
            boolean stopWorker[] = {false};
            int readBufferPosition[] = {0};
            byte[] readBuffer = new byte[1024];

            Thread workerThread = new Thread(() -> {
                // The thread reference is not kept, so nothing interrupts it from outside; in
                // practice an IOException from the stream is what ends the loop.
                while (!Thread.currentThread().isInterrupted() && !stopWorker[0]) {
                    try {
                        int bytesAvailable = mmInputStream.available();
                        if (bytesAvailable > 0) {
                            byte[] packetBytes = new byte[bytesAvailable];
                            // The loop below uses only the count that read returned.
                            int bytes = mmInputStream.read(packetBytes);
                            Log.d("printing", "input stream " + bytes);
                            for (int i = 0; i < bytes; i++) {
                                byte b = packetBytes[i];
                                if (b == 10) {
                                    byte[] encodedBytes = new byte[readBufferPosition[0]];
                                    System.arraycopy(
                                            readBuffer, 0,
                                            encodedBytes, 0,
                                            encodedBytes.length
                                    );
                                    String recvdData = new String(encodedBytes, CONSTANTS.CHARSET_US);
                                    readBufferPosition[0] = 0;
                                    Log.d("printing", "stream " + recvdData);
                                } else if (readBufferPosition[0] < readBuffer.length) {
                                    // Bytes of a line past its first 1024 are dropped.
                                    readBuffer[readBufferPosition[0]++] = b;
                                }
                            }
                        }
                    } catch (IOException ex) {
                        stopWorker[0] = true;
                    }
                }
            });
            workerThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks one of three paths: no adapter gives a popup only, a disabled adapter asks the user to
     * enable it and continues in onActivityResult, and an enabled adapter goes straight to findBT.
     */
    private void checkBT() {
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            Log.d(TAG, "checkBT: bluetooth not available");
            PopupUtils.showPopup(this
                    , getString(R.string.error_title)
                    , getString(R.string.no_bluetooth_available));
        } else if (!btAdapter.isEnabled()) {
            Log.d(TAG, "checkBT: bluetooth off");
            setStatus(getString(R.string.waiting_for_bluetooth_connection));
            Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBTIntent, CONSTANTS.REQUEST_CODE_BLUETOOTH_ENABLE);
        } else {
            Log.d(TAG, "checkBT: turning on bluetooth");
            setStatus(getString(R.string.bluetooth_turned_on));
            findBT();
        }
    }

    /**
     * Rebuilds the device picker: it empties the discovered list and the paired rows, adds one
     * clickable row per bonded device, puts the picker into llServices, and restarts discovery
     * when location permission is granted, or asks for it otherwise. Found devices then arrive
     * through the receiver registered in init().
     */
    private void findBT() {
        listUnpairedDevice.clear();
        if (llStatus.getVisibility() == View.VISIBLE) {
            llStatus.setVisibility(View.GONE);
        }
        llPairedDevice.removeAllViews();

        if (pairedDevice != null && pairedDevice.size() > 0) {
            pairedDevice = null;
        }

        pairedDevice = btAdapter.getBondedDevices();
        if (pairedDevice.size() > 0) {
            // Each row's click handler captures its own device, so tapping a row connects to that
            // device.
            for (BluetoothDevice device : pairedDevice) {
                llPairedDevice.addView(getBluetoothTextView(device.getName(), (v) -> {
                    prepareOpenBluetooth(device);
                }));
            }
        } else {
            hidePairedDevice();
        }

        llServices.addView(bluetoothRootView);
        if (btAdapter.isDiscovering()) {
            btAdapter.cancelDiscovery();
        }
        int checkSelfPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        switch (checkSelfPermission) {
            case PackageManager.PERMISSION_GRANTED:
                btAdapter.startDiscovery();
                break;
            // The request answer arrives in onRequestPermissionsResult, which starts discovery if
            // permission was granted.
            case PackageManager.PERMISSION_DENIED:
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        CONSTANTS.REQUEST_ACCESS_COARSE_LOCATION);
                break;
        }

    }

    /**
     * Loads the logged-in point from the session; its name and address go to the header and are
     * kept for printing, and Picasso loads its logo into ivLogo. When no point is stored, the
     * session is removed and the header keeps its layout defaults.
     */
    private void setPoint() {
        PointModel point = SessionUtils.getUser(this);
        if (point != null) {
            tvPointName.setText(point.getNama());
            pointName = point.getNama();
            tvPointAddress.setText(point.getAlamat());
            pointAddress = point.getAlamat();
            Picasso.with(this).load(point.getPathLogo()).into(ivLogo);
        } else {
            SessionUtils.removeSession(this);
        }
    }

    /**
     * Converts 10 dp to pixels by multiplying by the display density and adding 0.5 before
     * truncating, which rounds to the nearest pixel: density 2.0 gives 20.5, so 20 px, and density
     * 1.5 gives 15.5, so 15 px.
     */
    private TextView getBluetoothTextView(final String name, View.OnClickListener click) {
        int MARGIN_IN_DP = 10;
        final int marginInPixel = (int) (MARGIN_IN_DP * getResources().getDisplayMetrics().density + 0.5f);
        TextView tv = new TextView(this);
        tv.setPadding(marginInPixel, marginInPixel, marginInPixel, marginInPixel);
        tv.setText(name);
        tv.setOnClickListener(click);
        return tv;
    }

    private void setStatus(String status) {
        tvStatus.setText(status);
    }

    /**
     * Handles discovery broadcasts. A found device already in listUnpairedDevice is not listed
     * twice. isNewDeviceFound is reset when a search starts, so each search reports its own
     * result.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "broadcast received");
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Set on every found broadcast, including repeats of a device already listed.
                isNewDeviceFound = true;
                Log.d("broadcast received", "device found");
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.d("broadcast received", "found device : " + device.getName() + " " + device.getAddress());
                // BluetoothDevice equality compares hardware addresses, so the same device
                // reported twice matches.
                if (!listUnpairedDevice.contains(device)) {
                    listUnpairedDevice.add(device);
                    llUnpairedDevice.addView(getBluetoothTextView(device.getName(), (v) -> {
                        prepareOpenBluetooth(device);
                    }));
                }
            }

            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                Log.d(TAG, "onReceive: discovery started");
                // Only the rows are removed here; listUnpairedDevice is emptied by findBT or by
                // the tap-to-refresh listener.
                llUnpairedDevice.removeAllViews();
                isNewDeviceFound = false;
                setStatus(getString(R.string.finding_device));
            }
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Log.d(TAG, "onReceive: discovery finished");
                hideUnpairedDevice();
            }
        }
    };

    /**
     * Hides the progress bar, shows the outcome of the finished search, and turns the label into a
     * refresh button.
     */
    private void hideUnpairedDevice() {
        pbUnpaired.setVisibility(View.GONE);
        String disposableStatus;
        if (!isNewDeviceFound) {
            disposableStatus = getString(R.string.no_device_found) + "\n" + getString(R.string.tap_to_refresh);
        } else {
            disposableStatus = getString(R.string.search_finished) + "\n" + getString(R.string.tap_to_refresh);
        }
        tvUnpairedSearch.setText(disposableStatus);
        tvUnpairedSearch.setOnClickListener(v -> {
            // A tap while a search is still running does nothing. Found-device broadcasts reach
            // the receiver on the main thread only after this listener returns, so the list and
            // rows are cleared before any new device is added.
            if (!btAdapter.isDiscovering()) {
                btAdapter.startDiscovery();
                listUnpairedDevice.clear();
                llUnpairedDevice.removeAllViews();
                tvUnpairedSearch.setText(getString(R.string.finding_device));
                pbUnpaired.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Hides the row container, its title and its divider together, so no empty "paired" section is
     * shown.
     */
    private void hidePairedDevice() {
        llPairedDevice.setVisibility(View.GONE);
        tvTitlePaired.setVisibility(View.GONE);
        dividerPaired.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CONSTANTS.REQUEST_CODE_BLUETOOTH_ENABLE:
                // On RESULT_OK the adapter is now on and the device search starts; any other
                // result shows a popup whose button calls checkBT, which asks again.
                if (resultCode == RESULT_OK) {
                    findBT();
                } else {
                    PopupUtils.showPopup(this
                            , getString(R.string.bluetooth_access_denied)
                            , getString(R.string.please_allow_bluetooth_for_print)
                            , (dialog, which) -> {
                                checkBT();
                            });
                }
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CONSTANTS.REQUEST_ACCESS_COARSE_LOCATION:
                // An empty grantResults, as when the request is cancelled, is handled like a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    btAdapter.startDiscovery();
                } else {
                    PopupUtils.showPopup(this,
                            getString(R.string.allow_permission),
                            getString(R.string.cannot_make_device_discoverable));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // btAdapter is null when checkBT found no adapter, hence the null check.
        if (btAdapter != null && btAdapter.isDiscovering()) {
            btAdapter.cancelDiscovery();
        }
        // Pairs with the registerReceiver call in init(), unless onPause took it off while
        // connected. The socket is closed even while it is still connecting, which ends the
        // connect thread.
        if (bluetoothSocket == null || !bluetoothSocket.isConnected()) {
            unregisterReceiver(receiver);
        }
        if (bluetoothSocket != null) {
            try {
                bluetoothSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // On the first onResume after onCreate the socket is still null, so the receiver
        // registered in init() is not registered a second time.
        if (bluetoothSocket != null && bluetoothSocket.isConnected()) {
            registerReceiver(receiver, filter);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // With no socket yet, neither branch runs, so discovery and the receiver from init() keep
        // going while paused. A socket that exists but is not connected stops any running
        // discovery and clears the rows it found.
        if (bluetoothSocket != null && !bluetoothSocket.isConnected()) {
            if (btAdapter.isDiscovering()) {
                llUnpairedDevice.removeAllViews();
                btAdapter.cancelDiscovery();
            }
        } else if (bluetoothSocket != null) {
            // Pairs with the registerReceiver call in onResume, which runs only while connected.
            unregisterReceiver(receiver);
        }
        super.onPause();
    }
}
