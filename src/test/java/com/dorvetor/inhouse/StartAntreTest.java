package com.dorvetor.inhouse;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.dorvetor.inhouse.Utils.CONSTANTS;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAntreTest {
    private QueueServer server;
    private BluetoothDevice printer;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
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
        idleUntil(() -> screen.llStatus.getVisibility() == android.view.View.GONE);
        return screen;
    }

    private static Button button(StartAntre screen, String name) {
        return AppTestSupport.button(screen.llServices, name);
    }

    @Test
    public void tapQueuesPrintsAndShowsTheNumber() throws Exception {
        StartAntre screen = connect();
        assertEquals(7, screen.llServices.getChildCount());
        Button identity = button(screen, "Identity card");
        assertEquals(ContextCompat.getColor(screen, R.color.colorOrange), ((ColorDrawable) identity.getBackground()).getColor());

        identity.performClick();
        awaitInQueue();
        assertTrue(text(latestDialog()).contains("A1 " + string(R.string.at) + " Identity card"));
        String ticket = printed(printer);
        for (String line : new String[]{string(R.string.app_title), "City Hall\n", "1 Main Street\n", "Identity card\n",
                "A1\n", string(R.string.app_code) + " : 1" + string(R.string.get_notification_with_code),
                string(R.string.download_at_store)}) {
            assertTrue(line, ticket.contains(line));
        }
        assertTrue(ticket.matches("(?s).*\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n.*"));
    }

    @Test
    public void closedMemberLimitAndUnknownPointBranches() throws Exception {
        StartAntre screen = connect();

        button(screen, "Passport").performClick();
        assertTrue(text(latestDialog()).contains("Closed for the day"));

        button(screen, "Tax payment").performClick();
        press(OK);
        assertTrue(text(latestDialog()).contains(string(R.string.please_fill)));
        press(OK);
        ((TextInputLayout) latestDialog().findViewById(R.id.txtInputViewAlert)).getEditText().setText("M-7");
        press(OK);
        awaitInQueue();
        assertTrue(printed(printer).contains("C1\n"));

        button(screen, "Notary").performClick();
        awaitInQueue();
        printed(printer);
        button(screen, "Notary").performClick();
        idleUntil(() -> text(latestDialog()).contains(string(R.string.limit_reached_content)));
        assertEquals("", printed(printer));

        CONSTANTS.IDPOINT = "99";
        AppTestSupport.stopPrinterReaders();
        connect();
        assertEquals(string(R.string.not_found), ShadowToast.getTextOfLatestToast());
    }
}
