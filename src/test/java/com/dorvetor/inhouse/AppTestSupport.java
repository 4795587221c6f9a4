package com.dorvetor.inhouse;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dorvetor.inhouse.Networking.Interfaces.LoginApi;
import com.dorvetor.inhouse.Networking.NetworkUtils;
import com.dorvetor.inhouse.Utils.CONSTANTS;
import com.dorvetor.inhouse.Utils.SessionUtils;
import com.dorvetor.inhouse.models.response.LoginResponseModel;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import queueserver.QueueServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the screen tests share: the queue server stand-in, a session, a printer, and dialogs. */
final class AppTestSupport {
    static final String EMAIL = "kiosk@cityhall.test";
    static final String PASSWORD = "kiosk123";

    private AppTestSupport() {
    }

    /** Starts the stand-in on a free port and points the app's settings at it. */
    static QueueServer startServer() throws IOException {
        QueueServer server = new QueueServer(0);
        NetworkUtils.API_BASE_URL = server.url();
        CONSTANTS.APIURL = server.url() + "json/apiantreuwa.php";
        return server;
    }

    /** Signs in against the stand-in and keeps the session as Login does. */
    static void login(String email, String password) throws IOException {
        LoginResponseModel body = NetworkUtils.getNetworkInstance(NetworkUtils.API_BASE_URL)
                .create(LoginApi.class).login(email, password).execute().body();
        CONSTANTS.IDPOINT = body.getUser().getIdPoint();
        SessionUtils.setSession(RuntimeEnvironment.getApplication(), body.getToken(), body.getUser());
    }

    /** Runs the main looper until the condition holds, as replies arrive from other threads. */
    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the dialog that shows the number taken. */
    static void awaitInQueue() {
        idleUntil(() -> latestDialog() != null && text(latestDialog()).contains(string(R.string.in_queque)));
    }

    /** Bluetooth on, with one paired printer. */
    static BluetoothDevice pairedPrinter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("Ticket printer");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        return printer;
    }

    /** Reads what the app has printed to the printer socket so far. */
    static String printed(BluetoothDevice printer) throws IOException {
        InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(null)).getOutputStreamSink();
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return new String(bytes);
    }

    /** Ends the printer reader threads, which poll until interrupted. */
    static void stopPrinterReaders() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getMethodName().contains("beginListenForData")) {
                    t.interrupt();
                }
            }
        }
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Every text shown in the dialog: title, message and buttons. */
    static String text(Dialog dialog) {
        return text(dialog.getWindow().getDecorView());
    }

    /** Every text shown under the view, a line each; an empty field shows its hint in brackets. */
    static String text(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            TextView tv = (TextView) v;
            sb.append(tv.getText().length() > 0 || tv.getHint() == null ? tv.getText() : "(" + tv.getHint() + ")").append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** The button of the named service among the screen's service buttons. */
    static Button button(ViewGroup services, String name) {
        for (int i = 0; i < services.getChildCount(); i++) {
            Button b = (Button) services.getChildAt(i);
            if (b.getText().toString().equals(name)) {
                return b;
            }
        }
        throw new AssertionError("no button " + name);
    }

    /** Presses a button of the latest dialog and lets the app react. */
    static void press(int which) {
        Dialog d = latestDialog();
        if (d instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) d).getButton(which).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) d).getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static final int OK = DialogInterface.BUTTON_POSITIVE;

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
