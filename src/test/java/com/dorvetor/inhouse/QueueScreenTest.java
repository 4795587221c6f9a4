/*
 * Checks QueueScreen's kiosk flow under Robolectric: connecting the printer, the services list and
 * its colours, filtering by group, Bluetooth discovery and the location permission, Bluetooth
 * being off or absent, a failed connect, closed points and services, and a missing session. setUp
 * starts QueueServer, pairs one printer and grants coarse location. tearDown interrupts the
 * printer readers before stopping the server. connected is the shared way in, and
 * ButtonServiceTest reuses it: it logs in, opens the screen, taps the first paired device, then
 * waits until the socket is connected and the services list starts with a Button.
 */
package com.dorvetor.inhouse;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorvetor.inhouse.Utils.CONSTANTS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import queueserver.QueueServer;

import static com.dorvetor.inhouse.AppTestSupport.idleUntil;
import static com.dorvetor.inhouse.AppTestSupport.latestDialog;
import static com.dorvetor.inhouse.AppTestSupport.press;
import static com.dorvetor.inhouse.AppTestSupport.string;
import static com.dorvetor.inhouse.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QueueScreenTest {
    private QueueServer server;
    private BluetoothDevice printer;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        printer = AppTestSupport.pairedPrinter();
        // Coarse location is granted for every test, and discoveryListsFoundDevicesOnce denies it
        // again to reach the request path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopPrinterReaders();
        server.stop();
    }

    /** Logs in as the point, opens the kiosk screen and connects the paired printer. */
    static QueueScreen connected(String email, String password) throws Exception {
        // Login must come before the screen is built, because a screen with no stored point
        // returns to Login, as noPointInTheSessionGoesBackToLogin shows.
        AppTestSupport.login(email, password);
        QueueScreen screen = Robolectric.buildActivity(QueueScreen.class).setup().get();
        LinearLayout paired = screen.bluetoothRootView.findViewById(R.id.llBluetooth);
        // The first paired row is the printer from pairedPrinter, which is the only bonded device.
        paired.getChildAt(0).performClick();
        // The Button check matters because, before the services load, the list holds other views.
        // failedConnectShowsPopupAndRebuildsTheList shows that bluetoothRootView sits there.
        idleUntil(() -> screen.bluetoothConnectionManager.isSocketConnected()
                && screen.llServices.getChildCount() > 0 && screen.llServices.getChildAt(0) instanceof Button);
        return screen;
    }

    /**
     * Every child is cast to Button, so this works only after the services have replaced the
     * Bluetooth view.
     */
    static List<Button> buttons(QueueScreen screen) {
        List<Button> buttons = new ArrayList<>();
        for (int i = 0; i < screen.llServices.getChildCount(); i++) {
            buttons.add((Button) screen.llServices.getChildAt(i));
        }
        return buttons;
    }

    static Button button(QueueScreen screen, String name) {
        return AppTestSupport.button(screen.llServices, name);
    }

    private static int color(Button b) {
        // This expects a plain colour background, and the tests below tell open buttons from
        // closed ones by it.
        return ((ColorDrawable) b.getBackground()).getColor();
    }

    @Test
    public void connectingThePrinterShowsThePointsServices() throws Exception {
        QueueScreen screen = connected(AppTestSupport.EMAIL, AppTestSupport.PASSWORD);

        assertEquals("City Hall", screen.tvPointName.getText().toString());
        assertEquals("1 Main Street", screen.tvPointAddress.getText().toString());
        assertTrue(screen.tgl.getText().toString().startsWith("Today "));
        assertTrue(screen.tvStatus.getText().toString().contains(string(R.string.connected_to) + " Ticket printer"));
        // With no group picked, all seven of the point's services show: Identity card in orange
        // and the closed Passport in grey.
        assertEquals(7, buttons(screen).size());
        assertEquals(ContextCompat.getColor(screen, R.color.colorOrange), color(button(screen, "Identity card")));
        assertEquals(ContextCompat.getColor(screen, R.color.colorGrey), color(button(screen, "Passport")));

        // the printer's replies are read in the background, a line longer than the reader's buffer too
        OutputStream printerSays = shadowOf(printer.createRfcommSocketToServiceRecord(null)).getInputStreamFeeder();
        // The test passes only when READY is logged on its own under the printing tag, so the
        // reader has to get past the 1100-character line without damaging the line after it.
        printerSays.write(("x".repeat(1100) + "\nREADY\n").getBytes());
        printerSays.flush();
        idleUntil(() -> ShadowLog.getLogsForTag("printing").stream().anyMatch(l -> l.msg.equals("stream READY")));
    }

    @Test
    public void pickingAGroupShowsOnlyItsServices() throws Exception {
        QueueScreen screen = connected(AppTestSupport.EMAIL, AppTestSupport.PASSWORD);

        screen.ivLogoDorvetor.performClick();
        // The group list shows only after a wait, so the loop waits for the dialog and its list
        // view.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        ListView groups = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // There are three entries: the no-group choice first, then the groups, with Taxes at index
        // 2.
        assertEquals(3, groups.getAdapter().getCount());
        assertEquals(string(R.string.no_group), groups.getAdapter().getItem(0));
        assertEquals("Taxes", groups.getAdapter().getItem(2));

        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Choosing Taxes leaves its two services, in this order.
        idleUntil(() -> screen.llServices.getChildCount() == 2);
        assertEquals("Tax payment", buttons(screen).get(0).getText().toString());
        assertEquals("Tax advice", buttons(screen).get(1).getText().toString());

        screen.ivLogoDorvetor.performClick();
        // The test waits for a new picker whose list differs from the first one, then chooses no
        // group, which brings back all seven services.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != groups);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idleUntil(() -> screen.llServices.getChildCount() == 7);
    }

    @Test
    public void discoveryListsFoundDevicesOnce() throws Exception {
        // With location denied, the screen asks for it on start and does not discover.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        AppTestSupport.login(AppTestSupport.EMAIL, AppTestSupport.PASSWORD);
        QueueScreen screen = Robolectric.buildActivity(QueueScreen.class).setup().get();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String[] requested = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, requested[0]);
        // from Android 11, asking for background location with the others would deny them all
        assertFalse(Arrays.asList(requested).contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION));
        assertFalse(adapter.isDiscovering());

        // Granting through the result callback starts discovery.
        screen.onRequestPermissionsResult(CONSTANTS.REQUEST_ACCESS_COARSE_LOCATION, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(adapter.isDiscovering());

        BluetoothDevice other = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        shadowOf(other).setName("Other printer");
        // The same device is announced twice, but the unpaired list must end with a single row.
        for (int i = 0; i < 2; i++) {
            screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        }
        screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // The broadcasts are delivered on the main looper, so it is run before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        LinearLayout found = screen.bluetoothRootView.findViewById(R.id.llBluetoothUnpaired);
        assertEquals(1, found.getChildCount());
        assertEquals("Other printer", ((TextView) found.getChildAt(0)).getText().toString());
        assertTrue(screen.tvUnpairedSearch.getText().toString().startsWith(string(R.string.search_finished)));

        // A denial ends in a popup saying the device cannot be made discoverable.
        screen.onRequestPermissionsResult(CONSTANTS.REQUEST_ACCESS_COARSE_LOCATION, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(text(latestDialog()).contains(string(R.string.cannot_make_device_discoverable)));
    }

    @Test
    public void bluetoothOffAsksToTurnItOnAgainUntilAccepted() throws Exception {
        // Bluetooth starts off, so the screen asks on start to turn it on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        AppTestSupport.login(AppTestSupport.EMAIL, AppTestSupport.PASSWORD);
        QueueScreen screen = Robolectric.buildActivity(QueueScreen.class).setup().get();

        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // Cancelling brings a popup whose OK asks again, so the request repeats until it is
        // accepted.
        shadowOf(screen).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(text(latestDialog()).contains(string(R.string.please_allow_bluetooth_for_print)));
        press(AppTestSupport.OK);
        request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());

        // The adapter is switched on before the OK result arrives, so the paired printer can then
        // be tapped to connect.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null);
        LinearLayout paired = screen.bluetoothRootView.findViewById(R.id.llBluetooth);
        paired.getChildAt(0).performClick();
        idleUntil(() -> screen.llServices.getChildCount() == 7);
    }

    @Test
    public void noBluetoothHardwareAsksForBluetoothAndCloses() throws Exception {
        // Even without Bluetooth support, the screen asks for Bluetooth to be turned on.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        AppTestSupport.login(AppTestSupport.EMAIL, AppTestSupport.PASSWORD);
        ActivityController<QueueScreen> controller = Robolectric.buildActivity(QueueScreen.class).setup();

        Intent request = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // Pausing, stopping and destroying the screen must not throw while it has no adapter.
        controller.pause().stop().destroy();
    }

    @Test
    public void failedConnectShowsPopupAndRebuildsTheList() throws Exception {
        // Closing the printer's socket before any tap makes the connect attempt fail.
        printer.createRfcommSocketToServiceRecord(null).close();
        AppTestSupport.login(AppTestSupport.EMAIL, AppTestSupport.PASSWORD);
        QueueScreen screen = Robolectric.buildActivity(QueueScreen.class).setup().get();
        LinearLayout paired = screen.bluetoothRootView.findViewById(R.id.llBluetooth);
        paired.getChildAt(0).performClick();
        idleUntil(() -> latestDialog() != null);

        assertTrue(text(latestDialog()).contains(string(R.string.failed_to_connect_to) + " Ticket printer"));
        press(AppTestSupport.OK);
        // After OK, the services area shows the Bluetooth view again, with the paired printer
        // listed once.
        assertEquals(screen.bluetoothRootView, screen.llServices.getChildAt(0));
        assertEquals(1, paired.getChildCount());
    }

    @Test
    public void closedPointAndClosedServiceSayWhichIsClosed() throws Exception {
        // At this point the point itself is closed: its button is grey, and a tap names the point
        // as closed rather than the service.
        QueueScreen night = connected("kiosk@nightoffice.test", "night123");
        Button desk = button(night, "Night desk");
        assertEquals(ContextCompat.getColor(night, R.color.colorGrey), color(desk));
        desk.performClick();
        assertTrue(text(latestDialog()).contains(string(R.string.point_closed)));

        // At City Hall the point is open, so tapping Passport names the service as closed.
        QueueScreen cityHall = connected(AppTestSupport.EMAIL, AppTestSupport.PASSWORD);
        button(cityHall, "Passport").performClick();
        assertTrue(text(latestDialog()).contains(string(R.string.service_closed)));
    }

    @Test
    public void noPointInTheSessionGoesBackToLogin() {
        // No login comes first, so no point is stored, and the screen starts Login and finishes
        // itself.
        QueueScreen screen = Robolectric.buildActivity(QueueScreen.class).setup().get();
        assertEquals(Login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
