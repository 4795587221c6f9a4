/*
 * Tests the StartAntre screen with Robolectric against a local QueueServer and a paired printer.
 * setUp starts the server, pairs the printer, grants coarse location and logs in; connect() builds
 * the screen, taps the first paired device and waits for the status view to hide. Tests tap
 * service buttons, then read dialogs, the printer's output and toasts. tearDown stops the printer
 * readers before the server.
 */
package com.dorvetor.inhouse;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.android.volley.NetworkDispatcher;
import com.dorvetor.inhouse.Utils.CONSTANTS;
import com.dorvetor.inhouse.models.NewServiceModel;
import com.dorvetor.inhouse.models.ServiceModel;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import queueserver.QueueServer;

import static com.dorvetor.inhouse.AppTestSupport.OK;
import static com.dorvetor.inhouse.AppTestSupport.awaitInQueue;
import static com.dorvetor.inhouse.AppTestSupport.idleUntil;
import static com.dorvetor.inhouse.AppTestSupport.latestDialog;
import static com.dorvetor.inhouse.AppTestSupport.press;
import static com.dorvetor.inhouse.AppTestSupport.printed;
import static com.dorvetor.inhouse.AppTestSupport.string;
import static com.dorvetor.inhouse.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAntreTest {
    private QueueServer server;
    private BluetoothDevice printer;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // Paired before the activity is built, so it is the first child of llBluetooth that
        // connect() taps.
        printer = AppTestSupport.pairedPrinter();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        AppTestSupport.login(AppTestSupport.EMAIL, AppTestSupport.PASSWORD);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopPrinterReaders();
        server.stop();
    }

    private StartAntre connect() {
        StartAntre screen = Robolectric.buildActivity(StartAntre.class).setup().get();
        LinearLayout paired = screen.bluetoothRootView.findViewById(R.id.llBluetooth);
        paired.getChildAt(0).performClick();
        // The status view hides once connecting and loading have finished, so waiting on it keeps
        // later checks from racing the connection.
        idleUntil(() -> screen.llStatus.getVisibility() == android.view.View.GONE);
        return screen;
    }

    private static Button button(StartAntre screen, String name) {
        return AppTestSupport.button(screen.llServices, name);
    }

    /**
     * Counts live Volley NetworkDispatcher threads; a default RequestQueue starts four, hence the
     * bound of 4 below.
     */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void tapQueuesPrintsAndShowsTheNumber() throws Exception {
        // Taken before the screen exists so dispatchers left by earlier tests are not counted.
        long before = volleyThreads();
        StartAntre screen = connect();
        // Point 1's data yields seven service buttons.
        assertEquals(7, screen.llServices.getChildCount());
        // the buttons share one request queue, so at most one queue's threads were started
        assertTrue(volleyThreads() - before <= 4);
        Button identity = button(screen, "Identity card");
        assertEquals(ContextCompat.getColor(screen, R.color.colorOrange), ((ColorDrawable) identity.getBackground()).getColor());

        identity.performClick();
        awaitInQueue();
        assertTrue(text(latestDialog()).contains("A1 " + string(R.string.at) + " Identity card"));
        // The ticket text is expected to hold the title, point name and address, service, number,
        // app code and store lines.
        String ticket = printed(printer);
        for (String line : new String[]{string(R.string.app_title), "City Hall\n", "1 Main Street\n", "Identity card\n",
                "A1\n", string(R.string.app_code) + " : 1" + string(R.string.get_notification_with_code),
                string(R.string.download_at_store)}) {
            assertTrue(line, ticket.contains(line));
        }
        // (?s) lets .* span newlines; a line must hold just a timestamp in yyyy-MM-dd HH:mm:ss
        // form, matching the startQueue reply's format.
        assertTrue(ticket.matches("(?s).*\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n.*"));
    }

    @Test
    public void switchingToAnotherPrinterClosesTheConnectedOne() throws Exception {
        StartAntre screen = connect();
        BluetoothSocket first = screen.bluetoothSocket;
        LinearLayout paired = screen.bluetoothRootView.findViewById(R.id.llBluetooth);
        // Tapping the already-connected device asks whether to switch instead of connecting at
        // once.
        paired.getChildAt(0).performClick();
        assertTrue(text(latestDialog()).contains(string(R.string.do_you_want_to_other_device)));
        press(OK);
        assertFalse(first.isConnected());

        ShadowBluetoothDevice.reset(); // a new connection gets a new socket
        paired.getChildAt(0).performClick();
        // The new socket must connect and the service buttons load again.
        idleUntil(() -> screen.llServices.getChildCount() == 7 && screen.bluetoothSocket.isConnected());
    }

    @Test
    public void serviceHoursComeFromTheirOwnKeys() {
        // Both models are expected to read opening and closing hours from jambukaservis and
        // jamtutupservis.
        String json = "{\"jambukaservis\":\"08:00\",\"jamtutupservis\":\"16:00\"}";
        ServiceModel service = new Gson().fromJson(json, ServiceModel.class);
        assertEquals("08:00", service.getJambuka());
        assertEquals("16:00", service.getJamtutup());
        NewServiceModel newService = new Gson().fromJson(json, NewServiceModel.class);
        assertEquals("08:00", newService.getJambuka());
        assertEquals("16:00", newService.getJamtutup());
    }

    @Test
    public void closedMemberLimitAndUnknownPointBranches() throws Exception {
        StartAntre screen = connect();

        button(screen, "Passport").performClick();
        assertTrue(text(latestDialog()).contains("Closed for the day"));

        // Pressing OK with the member field empty shows please_fill, and OK returns to the input.
        button(screen, "Tax payment").performClick();
        press(OK);
        assertTrue(text(latestDialog()).contains(string(R.string.please_fill)));
        press(OK);
        ((TextInputLayout) latestDialog().findViewById(R.id.txtInputViewAlert)).getEditText().setText("M-7");
        press(OK);
        awaitInQueue();
        // Member service Tax payment gets its own code letter, so its first ticket prints as C1.
        assertTrue(printed(printer).contains("C1\n"));

        button(screen, "Notary").performClick();
        awaitInQueue();
        // Read here so the empty check below sees only what the second Notary tap prints.
        printed(printer);
        button(screen, "Notary").performClick();
        // The second Notary tap hits the service's ticket limit, so nothing is printed.
        idleUntil(() -> text(latestDialog()).contains(string(R.string.limit_reached_content)));
        assertEquals("", printed(printer));

        // Point 99 is absent from the server's data; the readers are stopped first so connect()
        // can attach the printer again.
        CONSTANTS.IDPOINT = "99";
        AppTestSupport.stopPrinterReaders();
        connect();
        assertEquals(string(R.string.not_found), ShadowToast.getTextOfLatestToast());
    }
}
