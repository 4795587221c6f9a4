/*
 * Runs a screen that connects to a Bluetooth printer and then shows the point's services as
 * buttons, each of which prints a queue ticket. onCreate picks tablet or phone sizing and builds
 * the views. It then checks that Bluetooth is on and fills in the point's name, address and logo
 * from the session. Once Bluetooth is on, initBluetooth registers the discovery receiver and
 * findBT lists paired devices and starts discovery, asking for location permission first if
 * needed. Tapping a device connects through BluetoothConnectionManager. onConnected then builds
 * the PrinterUtils over the socket streams and loads the services, and tapping the second logo
 * lets the user filter them by group.
 */
package com.dorvetor.inhouse;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.FirebaseApp;
import com.dorvetor.inhouse.Networking.Interfaces.ServisApi;
import com.dorvetor.inhouse.Networking.NetworkUtils;
import com.dorvetor.inhouse.Networking.RetrofitResponseHandler;
import com.dorvetor.inhouse.Utils.BluetoothConnectionManager;
import com.dorvetor.inhouse.Utils.CONSTANTS;
import com.dorvetor.inhouse.Utils.PopupUtils;
import com.dorvetor.inhouse.Utils.Printing.PrinterUtils;
import com.dorvetor.inhouse.Utils.Printing.QueuePrint;
import com.dorvetor.inhouse.Utils.SessionUtils;
import com.dorvetor.inhouse.adapters.ButtonService;
import com.dorvetor.inhouse.models.NewServiceModel;
import com.dorvetor.inhouse.models.PointModel;
import com.dorvetor.inhouse.models.ServiceGroupModel;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class QueueScreen extends AppCompatActivity {

    String TAG = QueueScreen.class.getSimpleName();


    /**
     * The paired and unpaired lists, titles, dividers and their spinner belong to
     * bluetoothRootView, not to the activity layout, so they are looked up on that view in init.
     */
    LinearLayout llPairedDevice, llUnpairedDevice, llStatus, llServices;
    View bluetoothRootView, dividerPaired, dividerUnpaired;
    TextView txtVersi, tvTitlePaired, tvTitleUnpaired, tvStatus, tgl, tvUnpairedSearch;
    ImageView ivLogo, ivLogoDorvetor;
    TextView tvPointName, tvPointAddress;
    ServisApi servisApi;
    TextClock tdate;
    ProgressBar pbLoading, pbUnpaired;

    /**
     * Set only in onConnected. Service buttons are created only by getService, which runs from
     * onConnected or from the group chooser wired there, so a button's print callback finds this
     * set.
     */
    PrinterUtils printer;

    /**
     * Copied from the session in setPoint and written onto each service's point just before its
     * ticket is printed.
     */
    String pointName, pointAddress;

    /**
     * Stays null until initBluetooth registers the receiver with it. onDestroy uses the null check
     * to tell whether a receiver was ever registered, and onResume registers again with this same
     * filter.
     */
    IntentFilter filter;

    /**
     * isTablet is overwritten in setScreenSize before init reads it. isNewDeviceFound is reset
     * when discovery starts, set on each found device and read by hideUnpairedDevice to choose its
     * message.
     */
    boolean isTablet = true, isNewDeviceFound = false;


    //bluetooth
    BluetoothConnectionManager bluetoothConnectionManager;
    /**
     * Built in initBluetooth and passed to prepareOpenBluetooth by every device row. Found-device
     * rows read the field when tapped, not when created.
     */
    BluetoothConnectionManager.BluetoothConnectingInterface connectingInterface;

    /**
     * setScreenSize must run before init, which reads isTablet. init must run before checkBT and
     * setPoint, which use the manager and the views it fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenSize();
        setContentView(R.layout.activity_home_screen);
        init();
        checkBT();
        setPoint();
    }

    private void init() {
        servisApi = NetworkUtils.getNetworkInstance(NetworkUtils.API_BASE_URL).create(ServisApi.class);
        bluetoothConnectionManager = new BluetoothConnectionManager(this);
        // These callbacks drive the unpaired-device section: clear the flag at discovery start,
        // add a tappable row per found device, and show the end-of-search message when discovery
        // finishes.
        bluetoothConnectionManager.getReceiver(new BluetoothConnectionManager.BluetoothReceiverInterface() {
            @Override
            public void onDiscoveryStart() {
                isNewDeviceFound = false;
                setStatus(getString(R.string.finding_device));
            }

            @Override
            public void onDiscoveryFinished() {
                hideUnpairedDevice();
            }

            @Override
            public void onFound(BluetoothDevice btd) {
                isNewDeviceFound = true;
                // Each found device adds one row, and nothing here checks for a device already
                // listed; findBT and the refresh tap clear the rows first.
                llUnpairedDevice.addView(
                        getBluetoothTextView(
                                btd.getName(),
                                v -> bluetoothConnectionManager.prepareOpenBluetooth(btd, connectingInterface)
                        )
                );
            }
        });

        // Inflated without a parent; findBT later puts the whole panel inside llServices, the same
        // container the service buttons use.
        bluetoothRootView = View.inflate(this, R.layout.bluetooth_title, null);

        ivLogo = findViewById(R.id.ivLogoHomeScreen);
        ivLogoDorvetor = findViewById(R.id.ivLogoDorvetor);
        txtVersi = findViewById(R.id.txtVersi);
        tvPointName = findViewById(R.id.tvPointNameHomeScreen);
        tvPointAddress = findViewById(R.id.tvPointAddressHomeScreen);
        llServices = findViewById(R.id.llServicesHomeScreen);
        tgl = findViewById(R.id.tvTodayDate);
        tdate = findViewById(R.id.tvTodayHomeScreen);
        pbLoading = findViewById(R.id.pbHomeScreen);
        tvStatus = findViewById(R.id.tvStatusHomeScreen);
        llStatus = findViewById(R.id.llStatusHomeScreen);
        llPairedDevice = bluetoothRootView.findViewById(R.id.llBluetooth);
        llUnpairedDevice = bluetoothRootView.findViewById(R.id.llBluetoothUnpaired);
        tvTitlePaired = bluetoothRootView.findViewById(R.id.tvTitleBluetooth);
        tvTitleUnpaired = bluetoothRootView.findViewById(R.id.tvTitleBluetoothUnpaired);
        dividerPaired = bluetoothRootView.findViewById(R.id.tile_dividerBluetooth);
        dividerUnpaired = bluetoothRootView.findViewById(R.id.tile_dividerBluetoothUnpaired);
        pbUnpaired = bluetoothRootView.findViewById(R.id.pbUnpairedDevice);
        tvUnpairedSearch = bluetoothRootView.findViewById(R.id.tvUnpairedDeviceSearch);


        long date = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        // The clock and tgl both show GMT+8. tgl is formatted once here and does not change when
        // the day changes.
        tdate.setTimeZone("GMT+8");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String dateString = "Today " + format.format(date) + " | ";
        tgl.setText(dateString);

        // Tablets get larger text, for example a 40sp point name against 24sp on phones. Both
        // branches set the logos to 100 pixels wide.
        if (isTablet){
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
     * The progress dialog is dismissed on both success and failure, so a failed call leaves no
     * blocking dialog; only success opens the group chooser.
     */
    private void getServiceGroups() {
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("getting groups");
        pd.show();
        servisApi.getGroups(SessionUtils.getApiToken(this), SessionUtils.getUser(this).getIdPoint())
                .enqueue(new RetrofitResponseHandler<List<ServiceGroupModel>>(this) {
                    @Override
                    public void onCallSuccess(List<ServiceGroupModel> response) {
                        pd.dismiss();
                        showAlertGroups(response);
                    }

                    @Override
                    public void onFailed(Throwable error) {
                        pd.dismiss();
                    }
                });
    }

    /**
     * Lists a no-group entry first, then one entry per group in response order.
     */
    private void showAlertGroups(List<ServiceGroupModel> response) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.choose_group));

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item);
        arrayAdapter.add(getResources().getString(R.string.no_group));
        for (ServiceGroupModel serviceGroupModel : response) {
            arrayAdapter.add(serviceGroupModel.getName());
        }

        // first entry means "no group"
        builder.setAdapter(arrayAdapter, (di, i) -> getService(i == 0 ? 0 : response.get(i-1).getId().intValue()));
        builder.show();
    }

    /**
     * Turns off the transition animation and starts Firebase before the layout is set.
     */
    private void setScreenSize() {
        overridePendingTransition(0, 0);
        FirebaseApp.initializeApp(this);
        // The mask keeps only the size bits. Only SCREENLAYOUT_SIZE_LARGE sets isTablet; every
        // other size bucket gets the smaller text sizes.
        isTablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    /**
     * An idGroup of 0 sends no group parameter, which loads every service of the point; 7 sends
     * group=7.
     */
    public void getService(int idGroup) {
        Map<String, String> param = new HashMap<>();
        if (idGroup != 0) {
            param.put("group", String.valueOf(idGroup));
        }
        servisApi.getPointService(
                SessionUtils.getApiToken(this),
                SessionUtils.getUser(this).getIdPoint(), param)
                .enqueue(new RetrofitResponseHandler<List<NewServiceModel>>(QueueScreen.this) {
                    @Override
                    public void onCallSuccess(List<NewServiceModel> response) {
                        // On success the status row is hidden and the container is rebuilt, one
                        // button per returned service. A failure changes nothing on screen here.
                        llStatus.setVisibility(View.GONE);
                        // This also removes bluetoothRootView if it is still in the container, so
                        // the device panel disappears once services arrive.
                        llServices.removeAllViews();
                        for (NewServiceModel newServiceModel : response) {
                            createButton(newServiceModel);
                        }
                    }
                    @Override
                    public void onFailed(Throwable error) {
                    }
                });
    }


    private void createButton(final NewServiceModel service) {
        // The callback gets the tapped service, stamps the session's point name and address onto
        // its point, and sends a QueuePrint to the connected printer. A write error only shows a
        // toast.
        ButtonService buttonService = new ButtonService(this, service, s -> {
            try {
                s.getPoint().setNama(pointName);
                s.getPoint().setAlamat(pointAddress);
                printer.print(new QueuePrint(this, s));
            } catch (IOException e) {
                Toast.makeText(this, "Failed to Print", Toast.LENGTH_SHORT).show();
            }
        });
        buttonService.init();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMarginStart(0);
        // Leaves a 15-pixel gap below each service button.
        params.setMargins(0,0,0,15);
        llServices.addView(buttonService.getButton(), params);
    }
    /**
     * =============================================================================================
     * BLUETOOTH STUFS
     * =============================================================================================
     */

    private void checkBT() {
        // When Bluetooth is off, the system enable prompt is opened and its answer comes back in
        // onActivityResult. That either calls initBluetooth or shows a popup whose button calls
        // this method again.
        if (!bluetoothConnectionManager.isBluetoothEnabled()) {
            Log.d(TAG, "checkBT: bt ded");
            setStatus(getString(R.string.waiting_for_bluetooth_connection));
            Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBT, CONSTANTS.REQUEST_CODE_BLUETOOTH_ENABLE);
        } else {
            Log.d(TAG, "checkBT: bt on");
            setStatus(getString(R.string.bluetooth_turned_on));
            initBluetooth();
        }
    }

    private void initBluetooth() {
        Log.d(TAG, "initBluetooth: init bt");
        // The three callbacks move the screen from device list to connecting status, and then to
        // the service list or back to the device list.
        connectingInterface = new BluetoothConnectionManager.BluetoothConnectingInterface() {
            @Override
            public void onPrepareConnect(BluetoothDevice btd) {
                // Clears the container, including the device panel, so only the connecting status
                // shows.
                llServices.removeAllViews();
                llStatus.setVisibility(View.VISIBLE);
                setStatus(getString(R.string.connecting_to) + " " + btd.getName() + "...");
            }

            @Override
            public void onFailedConnect(Exception io) {
                // Hides the status and restores the scanning look of the unpaired section. The
                // popup's button runs findBT, which rebuilds the device panel.
                llStatus.setVisibility(View.GONE);
                pbUnpaired.setVisibility(View.VISIBLE);
                tvUnpairedSearch.setText(getString(R.string.scanning_device));

                PopupUtils.showPopup(
                        QueueScreen.this,
                        getResources().getString(R.string.error_title),
                        getString(R.string.failed_to_connect_to) + " " + bluetoothConnectionManager.connectedDevice.getName(),
                        (di, i) -> findBT());
            }

            @Override
            public void onConnected() {
                // The group chooser becomes reachable only after a printer connects.
                ivLogoDorvetor.setOnClickListener(view -> getServiceGroups());

                bluetoothConnectionManager.stopDiscovery();
                setStatus(getString(R.string.connected_to) + " " + bluetoothConnectionManager.connectedDevice.getName() + "\n" + getString(R.string.retriving_services));
                // The printer wraps the manager's socket streams, and listening starts before any
                // ticket is sent. getService(0) then loads all services.
                printer = new PrinterUtils(bluetoothConnectionManager.mmOutputStream, bluetoothConnectionManager.mmInputStream);
                printer.beginListenForData();
                getService(0);
            }
        };

        // Covers found devices, name changes and discovery start and finish, which feed the
        // receiver callbacks set up in init.
        filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        // Registered each time initBluetooth runs. onDestroy and onPause are the places that
        // unregister it.
        registerReceiver(bluetoothConnectionManager.receiver, filter);

        findBT();
    }

    private void findBT() {
        // The found-device list, its views and the paired views are cleared before rebuilding, so
        // repeated calls do not duplicate entries.
        bluetoothConnectionManager.listUnpairedDevice.clear();
        llUnpairedDevice.removeAllViews();
        if (llStatus.getVisibility() == View.VISIBLE) {
            llStatus.setVisibility(View.GONE);
        }
        llPairedDevice.removeAllViews();
        bluetoothConnectionManager.resetPairedDevices();
        // With no paired devices the paired title, list and divider are hidden, so only the
        // unpaired section shows.
        if (bluetoothConnectionManager.pairedDevice.size() > 0) {
            for (final BluetoothDevice bd : bluetoothConnectionManager.pairedDevice) {
                llPairedDevice.addView(
                        getBluetoothTextView(
                                bd.getName(),
                                v -> bluetoothConnectionManager.prepareOpenBluetooth(bd, connectingInterface)
                        )
                );
            }
        } else {
            hidePairedDevice();
        }
        // Shows the device panel in the same container that service buttons later replace.
        llServices.addView(bluetoothRootView);


        String[] perms;
        // ACCESS_BACKGROUND_LOCATION exists only from API 29 (Q), and from API 30 a request that
        // also asks for foreground location is denied outright, so it is requested only on Q.
        // Coarse location stays first in both arrays, because the result handler reads only
        // grantResults[0].
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            perms = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.BLUETOOTH,
            };
        } else {
            perms = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.BLUETOOTH,
            };
        }


        // Only coarse location is checked. If it is denied, the whole set is requested and
        // onRequestPermissionsResult continues. If it is granted, discovery is restarted and
        // started straight away.
        switch (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            case PackageManager.PERMISSION_DENIED:
                ActivityCompat.requestPermissions(this,
                        perms,
                        CONSTANTS.REQUEST_ACCESS_COARSE_LOCATION);
                break;
            case PackageManager.PERMISSION_GRANTED:
                bluetoothConnectionManager.restartDiscovery();
                bluetoothConnectionManager.btAdapter.startDiscovery();
        }
    }

    /**
     * With no stored point the session is removed, and pointName and pointAddress stay null.
     */
    private void setPoint() {
        PointModel pointModel = SessionUtils.getUser(this);
        if (pointModel != null) {
            tvPointName.setText(pointModel.getNama());
            pointName = pointModel.getNama();
            tvPointAddress.setText(pointModel.getAlamat());
            pointAddress = pointModel.getAlamat();
            // Picasso loads the logo in the background and sets it on ivLogo when ready.
            Picasso.with(this).load(pointModel.getPathLogo()).into(ivLogo);
        } else {
            // invalid point
            SessionUtils.removeSession(this);
        }
    }
    /**
     * Rows get 10dp padding on each side. At density 2.0 this is 10 * 2.0 + 0.5 = 20.5, cast to 20
     * pixels; the 0.5 rounds to the nearest pixel.
     */
    private TextView getBluetoothTextView(final String name, View.OnClickListener click) {
        float scale = getResources().getDisplayMetrics().density;
        int dpAsPixels = (int) (10 * scale + 0.5f);

        TextView textView = new TextView(this);
        textView.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);
        textView.setText(name);
        textView.setOnClickListener(click);
        return textView;
    }


    private void setStatus(String msg) {
        tvStatus.setText(msg);
    }

    /**
     * Stops the unpaired spinner and says whether any device turned up. The message then becomes a
     * tap target for a new search.
     */
    private void hideUnpairedDevice() {
        pbUnpaired.setVisibility(View.GONE);

        String msg;
        if (!isNewDeviceFound) {

            msg = getString(R.string.no_device_found) + "\n" +
                    getString(R.string.tap_to_refresh);
        } else {
            msg = getString(R.string.search_finished) + "\n" +
                    getString(R.string.tap_to_refresh);
        }

        tvUnpairedSearch.setText(msg);
        // A tap restarts discovery and clears the found list and its rows before showing the
        // searching state again.
        tvUnpairedSearch.setOnClickListener(v -> {
            bluetoothConnectionManager.restartDiscovery();
            bluetoothConnectionManager.listUnpairedDevice.clear();
            llUnpairedDevice.removeAllViews();
            tvUnpairedSearch.setText(getString(R.string.finding_device));
            pbUnpaired.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Hides the title and divider as well as the list, so no empty paired section remains.
     */
    private void hidePairedDevice() {
        llPairedDevice.setVisibility(View.GONE);
        tvTitlePaired.setVisibility(View.GONE);
        dividerPaired.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the Bluetooth enable request is handled. Refusing shows a popup that loops back to
        // checkBT until Bluetooth is turned on.
        if (requestCode == CONSTANTS.REQUEST_CODE_BLUETOOTH_ENABLE) {
            if (resultCode == Activity.RESULT_OK) {
                initBluetooth();
            } else {
                PopupUtils.showPopup(
                        this,
                        getString(R.string.bluetooth_access_denied),
                        getString(R.string.please_allow_bluetooth_for_print),
                        (di, i) -> checkBT());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == CONSTANTS.REQUEST_ACCESS_COARSE_LOCATION) {
            // Only the first result is read, which is coarse location in both permission arrays.
            // An empty array, as on a cancelled request, counts as a denial and shows the popup.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "onRequestPermissionsResult: restarting discovery cuz were aloowed");
                bluetoothConnectionManager.restartDiscovery();
            } else {
                PopupUtils.showPopup(
                    this,
                    getString(R.string.allow_permission),
                    getString(R.string.cannot_make_device_discoverable));
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Discovery is stopped before the receiver and socket are released.
        bluetoothConnectionManager.stopDiscovery();
        // The receiver from initBluetooth is still registered unless onPause took it off while
        // connected.
        if (filter != null && !bluetoothConnectionManager.isSocketConnected()) {
            unregisterReceiver(bluetoothConnectionManager.receiver);
        }
        // The socket is closed even while it is still connecting, which ends the connect thread.
        // A close error is only logged.
        if (bluetoothConnectionManager.bluetoothSocket != null) {
            try {
                bluetoothConnectionManager.bluetoothSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Registers only while connected, matching onPause, which unregisters only in that state.
        // On the first resume after onCreate no socket is connected, so nothing is registered
        // twice.
        if (bluetoothConnectionManager.isSocketConnected()) {
            registerReceiver(bluetoothConnectionManager.receiver, filter);

        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Discovery is stopped, found devices are cleared and the receiver is taken off only when a
        // printer is connected; onResume registers it again.
        if (bluetoothConnectionManager.isSocketConnected()) {
            llUnpairedDevice.removeAllViews();
            bluetoothConnectionManager.stopDiscovery();
            unregisterReceiver(bluetoothConnectionManager.receiver);
        }
        super.onPause();
    }
}
