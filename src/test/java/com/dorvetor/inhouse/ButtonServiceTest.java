/*
 * Drives the service buttons of a connected QueueScreen against QueueServer and a paired
 * Robolectric printer, following each path a tap can take: plain queueing with a printed ticket, a
 * popup text before queueing, required form fields, a member-number prompt, an external link, and
 * refusals. setUp must start the server before QueueScreenTest.connected logs in, because
 * startServer writes the base URLs that the login and service calls use. Each test then checks
 * both sides of a tap: taken reads the tickets the server recorded, and printed reads what reached
 * the printer socket.
 */
package com.dorvetor.inhouse;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.LinearLayout;

import com.dorvetor.inhouse.Utils.PreferenceUtils;
import com.dorvetor.inhouse.Utils.SessionUtils;
import com.dorvetor.inhouse.adapters.ButtonService;
import com.dorvetor.inhouse.models.NewServiceModel;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import queueserver.QueueServer;

import static com.dorvetor.inhouse.AppTestSupport.OK;
import static com.dorvetor.inhouse.AppTestSupport.awaitInQueue;
import static com.dorvetor.inhouse.AppTestSupport.idleUntil;
import static com.dorvetor.inhouse.AppTestSupport.latestDialog;
import static com.dorvetor.inhouse.AppTestSupport.press;
import static com.dorvetor.inhouse.AppTestSupport.printed;
import static com.dorvetor.inhouse.AppTestSupport.string;
import static com.dorvetor.inhouse.AppTestSupport.text;
import static com.dorvetor.inhouse.QueueScreenTest.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ButtonServiceTest {
    private QueueServer server;
    private BluetoothDevice printer;
    /**
     * Each test starts from a screen that is logged in, has a connected printer socket and has its
     * service buttons built.
     */
    private QueueScreen screen;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        printer = AppTestSupport.pairedPrinter();
        screen = QueueScreenTest.connected(AppTestSupport.EMAIL, AppTestSupport.PASSWORD);
    }

    @After
    public void tearDown() {
        // The printer reader threads poll until they are interrupted, so without this step they
        // would keep running after the test.
        AppTestSupport.stopPrinterReaders();
        server.stop();
    }

    /**
     * Gathers every ticket the server recorded under keys that begin with the service id and a
     * bar. For example, id "1" matches "1|…" but not "10|…", because the bar is part of the
     * prefix.
     */
    private List<QueueServer.Ticket> taken(String idservis) {
        List<QueueServer.Ticket> all = new ArrayList<>();
        server.tickets.forEach((key, tickets) -> {
            if (key.startsWith(idservis + "|")) {
                all.addAll(tickets);
            }
        });
        return all;
    }

    @Test
    public void tapPrintsTheTicketAndShowsTheNumber() throws Exception {
        button(screen, "Identity card").performClick();
        awaitInQueue();

        // The dialog names the number and the service together, here the first number A1 for
        // Identity card.
        assertTrue(text(latestDialog()).contains("A1 " + string(R.string.at) + " Identity card"));
        // The server's id for this ticket is what the print gives as the code for notifications.
        QueueServer.Ticket ticket = taken("1").get(0);
        String ticketText = printed(printer);
        for (String line : new String[]{string(R.string.app_title), string(R.string.app_subtitle), "City Hall",
                "1 Main Street", "Identity card\n" + string(R.string.ticket_number).toUpperCase() + " : ", "A1\n",
                string(R.string.app_code) + " : " + ticket.id + string(R.string.get_notification_with_code)}) {
            assertTrue(line, ticketText.contains(line));
        }
        // The ticket carries a date and time in the form yyyy-MM-dd HH:mm:ss followed by a line
        // break. The (?s) flag lets .* run across lines.
        assertTrue(ticketText.matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n.*"));
    }

    @Test
    public void popupTextIsShownBeforeQueueing() throws Exception {
        button(screen, "Tax advice").performClick();
        assertTrue(text(latestDialog()).contains("Please bring your tax number"));
        // The popup shows before anything is queued, and service 4 has no ticket until OK is
        // pressed.
        assertTrue(taken("4").isEmpty());

        press(OK);
        awaitInQueue();
        assertTrue(printed(printer).contains("D1\n"));
    }

    @Test
    public void formsAreAllRequiredAndSentAsJson() throws Exception {
        button(screen, "Birth certificate").performClick();
        Dialog form = latestDialog();
        LinearLayout fields = form.findViewById(R.id.llFormsQueueInput);
        // The form has two fields, checked below in this order.
        assertEquals(2, fields.getChildCount());
        TextInputLayout name = (TextInputLayout) fields.getChildAt(0);
        TextInputLayout born = (TextInputLayout) fields.getChildAt(1);

        name.getEditText().setText("Ann");
        form.findViewById(R.id.btnSubmitQueueInput).performClick();
        // Submitting with one field empty marks only that field, and nothing is queued, as the
        // single ticket checked later shows.
        assertEquals(string(R.string.please_fill), born.getError().toString());
        assertNull(name.getError());

        born.getEditText().setText("2026-12-01");
        form.findViewById(R.id.btnSubmitQueueInput).performClick();
        awaitInQueue();
        assertEquals(1, taken("5").size());
        // The answers reach the server as a JSON array with one object per field, giving the
        // field's id and the typed text, in field order. The form dialog closes once the number is
        // taken.
        assertEquals("[{\"idisian\":11,\"hasil\":\"Ann\"},{\"idisian\":12,\"hasil\":\"2026-12-01\"}]", taken("5").get(0).forms);
        assertFalse(form.isShowing());
        assertTrue(printed(printer).contains("E1\n"));
    }

    @Test
    public void memberServiceAsksTheMemberNumberUntilGiven() throws Exception {
        button(screen, "Tax payment").performClick();
        assertTrue(text(latestDialog()).contains("Member number"));
        press(OK);
        // Pressing OK with no number shows a please-fill popup, and its OK brings the
        // member-number prompt back, so the prompt repeats until a number is given.
        assertTrue(text(latestDialog()).contains(string(R.string.please_fill)));
        press(OK);
        assertTrue(text(latestDialog()).contains("Member number"));

        TextInputLayout input = latestDialog().findViewById(R.id.txtInputViewAlert);
        input.getEditText().setText("M-42");
        press(OK);
        awaitInQueue();
        // The typed member number is stored with the ticket on the server.
        assertEquals("M-42", taken("3").get(0).member);
        assertTrue(printed(printer).contains("C1\n"));
    }

    @Test
    public void serviceWithALinkOpensIt() {
        button(screen, "Online booking").performClick();
        // A service with a link starts a view intent for that address and takes no number.
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://booking.cityhall.test", view.getDataString());
        assertTrue(taken("6").isEmpty());
    }

    @Test
    public void refusedNumbersPrintNothing() throws Exception {
        // limit reached: the Notary takes one number a day
        button(screen, "Notary").performClick();
        awaitInQueue();
        // printed reads the bytes out of the socket sink, so the next read holds only what is
        // written after this one.
        String first = printed(printer);
        button(screen, "Notary").performClick();
        idleUntil(() -> text(latestDialog()).contains(string(R.string.limit_reached_content)));
        // The second Notary tap is refused with the limit message, and nothing more reaches the
        // printer.
        assertEquals("", printed(printer));
        assertTrue(first.contains("G1\n"));

        // closed for the day: the list still shows the service open, the server has closed it
        NewServiceModel stale = new Gson().fromJson(
                "{\"idservis\":\"2\",\"namaservis\":\"Passport\",\"kode\":\"B\",\"isOpen\":true,\"isPointOpen\":true}",
                NewServiceModel.class);
        // The print callback fails the test if it runs. A closed reply from the server must
        // therefore stop the print, even though the JSON the button was built from marks Passport
        // open.
        ButtonService passport = new ButtonService(screen, stale, q -> {
            throw new AssertionError("printed " + q.getNo());
        });
        passport.init();
        passport.getButton().performClick();
        idleUntil(() -> text(latestDialog()).contains(string(R.string.closed_for_the_day)));

        // session ended: back to Login
        PreferenceUtils.setData(screen, SessionUtils.PREF_API_TOKEN, "Bearer ended");
        // A token the server refuses ends the session: the test expects a toast, a start of Login,
        // a cleared stored user and nothing printed.
        button(screen, "Identity card").performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(string(R.string.session_ended), ShadowToast.getTextOfLatestToast());
        assertEquals(Login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNull(SessionUtils.getUser(screen));
        assertEquals("", printed(printer));
    }
}
