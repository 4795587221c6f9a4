/*
 * Tests RecyclerServicesAdapter under Robolectric against a local QueueServer. setUp starts the
 * server, logs in, builds a Login activity as the host and fetches point 7's services
 * synchronously through ServisApi. Each test lays those services out in a RecyclerView, taps rows
 * and steps through the dialogs that follow with the AppTestSupport helpers. It then checks dialog
 * text, toasts and the tickets the server recorded under its "idservis|day" keys.
 */
package com.dorvetor.inhouse;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvetor.inhouse.Networking.Interfaces.ServisApi;
import com.dorvetor.inhouse.Networking.NetworkUtils;
import com.dorvetor.inhouse.Utils.SessionUtils;
import com.dorvetor.inhouse.adapters.RecyclerServicesAdapter;
import com.dorvetor.inhouse.models.NewServiceModel;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;

import queueserver.QueueServer;

import static com.dorvetor.inhouse.AppTestSupport.OK;
import static com.dorvetor.inhouse.AppTestSupport.idleUntil;
import static com.dorvetor.inhouse.AppTestSupport.latestDialog;
import static com.dorvetor.inhouse.AppTestSupport.press;
import static com.dorvetor.inhouse.AppTestSupport.string;
import static com.dorvetor.inhouse.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecyclerServicesAdapterTest {
    /**
     * Started in setUp and stopped in tearDown; its tickets map is read directly to confirm what
     * the app's requests created.
     */
    private QueueServer server;
    private Login host;
    private List<NewServiceModel> services;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // Login runs before the activity is built and before SessionUtils.getApiToken(host) is
        // read for the services call below.
        AppTestSupport.login(AppTestSupport.EMAIL, AppTestSupport.PASSWORD);
        host = Robolectric.buildActivity(Login.class).setup().get();
        // execute() runs the call on the test thread, so the list is ready before any test starts;
        // the empty map adds no query filters.
        services = NetworkUtils.getNetworkInstance().create(ServisApi.class)
                .getPointService(SessionUtils.getApiToken(host), "7", Collections.emptyMap()).execute().body();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The caller's RecyclerView showing the services through the adapter. */
    private RecyclerView list(List<NewServiceModel> shown) {
        RecyclerView rv = new RecyclerView(host);
        rv.setLayoutManager(new LinearLayoutManager(host));
        rv.setAdapter(new RecyclerServicesAdapter(host, "7", "3", shown));
        host.setContentView(rv);
        // Without an explicit measure and layout the RecyclerView attaches no child rows,
        // getChildCount() stays 0 and row() finds nothing; the 5000px height gives every row of
        // the list room to attach.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 5000);
        return rv;
    }

    /**
     * Finds a row by its btnService text, searching attached children only; throws AssertionError
     * naming the missing row so a failed lookup reads clearly.
     */
    private View row(RecyclerView rv, String name) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            android.widget.Button b = rv.getChildAt(i).findViewById(R.id.btnService);
            if (b.getText().toString().equals(name)) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Casts the background to ColorDrawable, so a row drawn with any other drawable fails here
     * with ClassCastException.
     */
    private int color(View row) {
        return ((ColorDrawable) row.findViewById(R.id.btnService).getBackground()).getColor();
    }

    /**
     * Builds the same key the server uses, the service id, a bar and the ISO day; yields an empty
     * list, not null, when nothing was taken.
     */
    private List<QueueServer.Ticket> taken(String idservis, LocalDate day) {
        return server.tickets.getOrDefault(idservis + "|" + day, Collections.emptyList());
    }

    private DatePickerDialog picker() {
        // The picker is added as a fragment after the dialog's button press, so this waits until
        // the tag appears before returning it.
        idleUntil(() -> host.getSupportFragmentManager().findFragmentByTag("DATE PICKERS") != null);
        return (DatePickerDialog) host.getSupportFragmentManager().findFragmentByTag("DATE PICKERS");
    }

    @Test
    public void todayQueueFromATappedRow() {
        RecyclerView rv = list(services);
        // An open service's row is expected orange and the closed Passport row grey.
        assertEquals(ContextCompat.getColor(host, R.color.colorOrange), color(row(rv, "Identity card")));
        assertEquals(ContextCompat.getColor(host, R.color.colorGrey), color(row(rv, "Passport")));

        // Birth certificate goes through a confirm, an OK and then a form whose first two inputs
        // take a name and a date before submitting.
        row(rv, "Birth certificate").performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        press(OK);
        android.widget.LinearLayout fields = latestDialog().findViewById(R.id.llFormsQueueInput);
        ((TextInputLayout) fields.getChildAt(0)).getEditText().setText("Ann");
        ((TextInputLayout) fields.getChildAt(1)).getEditText().setText("2026-12-01");
        latestDialog().findViewById(R.id.btnSubmitQueueInput).performClick();
        idleUntil(() -> text(latestDialog()).contains("E1 " + string(R.string.at) + " Birth certificate"));

        row(rv, "Identity card").performClick();
        assertTrue(text(latestDialog()).contains(string(R.string.queue_when)));
        press(DialogInterface.BUTTON_POSITIVE);
        // The attention text is expected to carry 3, the last value the adapter was built with in
        // list().
        assertTrue(text(latestDialog()).contains(string(R.string.attention_content_1) + " 3 " + string(R.string.attention_content_2)));
        press(OK);
        idleUntil(() -> text(latestDialog()).contains("A1 " + string(R.string.at) + " Identity card"));
        // Only the Identity card tap lands on service 1 today, and it sends no forms, so its
        // ticket's forms field stays null.
        assertEquals(1, taken("1", LocalDate.now()).size());
        assertNull(taken("1", LocalDate.now()).get(0).forms);
    }

    @Test
    public void closedServiceQueuesOnAPickedLaterDay() {
        RecyclerView rv = list(services);
        row(rv, "Passport").performClick();
        assertTrue(text(latestDialog()).contains(string(R.string.service_closed) + "\n" + string(R.string.queue_for_later_days)));
        press(DialogInterface.BUTTON_POSITIVE);

        DatePickerDialog dpd = picker();
        LocalDate today = LocalDate.now();
        // Starts two days ahead, then walks forward to the first Sunday, which the picker must
        // refuse.
        LocalDate sunday = today.plusDays(2);
        while (sunday.getDayOfWeek() != DayOfWeek.SUNDAY) {
            sunday = sunday.plusDays(1);
        }
        // Months are passed zero-based, so one is subtracted from LocalDate's month value.
        assertTrue(dpd.isOutOfRange(sunday.getYear(), sunday.getMonthValue() - 1, sunday.getDayOfMonth()));
        assertTrue(dpd.isOutOfRange(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth()));
        LocalDate day = today.plusDays(1);
        // The first day after today that the picker should allow: any day except a Sunday or the
        // one fixed date the loop skips.
        while (day.getDayOfWeek() == DayOfWeek.SUNDAY || day.equals(LocalDate.of(2027, 1, 1))) {
            day = day.plusDays(1);
        }
        assertFalse(dpd.isOutOfRange(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth()));

        dpd.onDayOfMonthSelected(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dpd.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        idleUntil(() -> text(latestDialog()).contains("B1 " + string(R.string.at) + " Passport"));
        // The ticket is stored under the picked day, not today.
        assertEquals(1, taken("2", day).size());
    }

    @Test
    public void laterDaysAskTheMemberFirstAndServerErrorsAreShown() {
        RecyclerView rv = list(services);
        row(rv, "Tax payment").performClick();
        // The neutral button picks later days; for a member service it first asks for a member
        // number before the picker opens.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(text(latestDialog()).contains("Member number"));
        ((TextInputLayout) latestDialog().findViewById(R.id.txtInputViewAlert)).getEditText().setText("M-9");
        press(OK);
        // Called only to wait until the picker appears.
        picker();

        // Id 99 is absent from the server's data, so its queue request comes back 404 with msg
        // "unknown service", which the toast is expected to show after the error prefix.
        NewServiceModel gone = new Gson().fromJson(
                "{\"idservis\":\"99\",\"namaservis\":\"Gone\",\"isOpen\":false,\"isPointOpen\":true}", NewServiceModel.class);
        RecyclerView other = list(Collections.singletonList(gone));
        row(other, "Gone").performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(string(R.string.error) + " unknown service", ShadowToast.getTextOfLatestToast());

        // With the server down, the request fails before any reply and the app is expected to show
        // the connection error.
        server.stop();
        // A fresh list is built because the host's content view now holds the single-row list.
        row(list(services), "Identity card").performClick();
        press(DialogInterface.BUTTON_NEUTRAL);
        // Taken right after the press, so this is the loading dialog, which must be dismissed once
        // the connection error arrives.
        android.app.Dialog loading = latestDialog();
        idleUntil(() -> string(R.string.error_connection).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading.isShowing());
    }
}
