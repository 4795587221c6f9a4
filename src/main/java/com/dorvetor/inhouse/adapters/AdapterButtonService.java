/*
 * Builds a button for one service and turns a click on it into a queue ticket. initialize must run
 * before getServiceButton, which otherwise returns null. A click on an open service either queues
 * at once or first asks for a member value; goAntre sends the request through Retrofit, turns the
 * reply into a QueueModel, hands it to the PrintCallback and shows the number in a dialog. A
 * second path fetches closed days through Volley in laterDayQueue, shows a date picker that
 * excludes them and queues for the chosen date. Every outcome ends in a popup, toast or dialog on
 * the given context.
 */
package com.dorvetor.inhouse.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dorvetor.inhouse.Interfaces.PrintCallback;
import com.dorvetor.inhouse.Networking.Interfaces.AntreanApi;
import com.dorvetor.inhouse.Networking.NetworkUtils;
import com.dorvetor.inhouse.R;
import com.dorvetor.inhouse.Utils.CONSTANTS;
import com.dorvetor.inhouse.Utils.DateUtils;
import com.dorvetor.inhouse.Utils.PopupUtils;
import com.dorvetor.inhouse.models.PointModel;
import com.dorvetor.inhouse.models.QueueModel;
import com.dorvetor.inhouse.models.ServiceModel;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each instance holds one service, one print callback and at most one button; only the Volley
 * queue is shared between instances.
 */
@Deprecated
public class AdapterButtonService {
    private static final String TAG = AdapterButtonService.class.getSimpleName();
    private final ServiceModel mService;
    private final Context context;
    private final AntreanApi antreanApi;
    /**
     * Created lazily by the first constructor call from the application context rather than the
     * given context, and reused by every later instance.
     */
    private static RequestQueue requestQueue;
    private final PrintCallback printCallback;
    /**
     * Null until initialize runs; getServiceButton returns this field as it is.
     */
    private Button button;

    public AdapterButtonService(final Context context, ServiceModel serviceModel, PrintCallback printCallback) {
        this.context = context;
        this.mService = serviceModel;
        this.printCallback = printCallback;
        // Queueing goes through Retrofit, while the closed-days lookup in laterDayQueue goes
        // through Volley, on one queue that every button shares.
        antreanApi = NetworkUtils.getNetworkInstance().create(AntreanApi.class);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    /**
     * The colour reflects isOpen at the time initialize runs, but the click listener reads isOpen
     * again on each click, so a later change in the model changes the behaviour and not the
     * colour.
     */
    public void initialize() {
        button = new Button(context);
        button.setText(mService.getNama());
        if (mService.isOpen()) {
            button.setBackgroundColor(context.getResources().getColor(R.color.colorOrange));
        } else {
            button.setBackgroundColor(context.getResources().getColor(R.color.cardview_dark_background));
        }
        button.setTextColor(Color.WHITE);
        // Text size 30 is in scaled pixels (sp), while the padding of 20 is in raw pixels.
        button.setTextSize(30);
        button.setPadding(0, 20, 0, 20);
        button.setOnClickListener(view -> {
            if (mService.isOpen()) {
                onButtonClick();
            } else {
                showClosed();
            }
        });
    }

    private void showClosed() {
        PopupUtils.showPopup(context, "Closed", "Closed for the day");
    }

    private void onButtonClick() {
        // Services without the member flag are queued at once with no date or member; the others
        // first ask for the member value, passing isDateSet as false, so the prompt queues
        // directly rather than opening a date picker.
        if (!mService.getMember()) {
            goAntre(mService.getId(), CONSTANTS.IDPOINT, null, null);
        } else {
            showInputAlert(false, CONSTANTS.IDPOINT, mService.getId());
        }
    }

    /**
     * Asks the server for the closed days of service idBagian, with member if given, and on
     * success opens the date picker with them. The progress dialog is dismissed first in both the
     * success and the error listener, so every reply closes it.
     */
    private void laterDayQueue(final String idBagian, final String member) {
        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setMessage(context.getResources().getString(R.string.processing));
        pDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, CONSTANTS.APIURL
                , response -> {
            pDialog.dismiss();
            try {
                JSONObject jObj = new JSONObject(response);
                System.out.println("response getcloseddays " + response);
                // A reply with error true shows its msg; otherwise today, result and closeddays
                // must all be present, or getString and getJSONArray throw JSONException, which
                // shows the JSON error toast.
                boolean error = jObj.getBoolean("error");
                if (!error) {
                    String today = jObj.getString("today");
                    JSONArray jsonArray = jObj.getJSONArray("result");
                    JSONArray closedDays = jObj.getJSONArray("closeddays");

                    // disabledDays collects the one-off dates from result, and closedDaysCalendar
                    // the weekly ones from closeddays.
                    List<Calendar> disabledDays = new ArrayList<>();
                    List<Calendar> closedDaysCalendar = new ArrayList<>();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    // Each result entry carries one closed date as yyyy-MM-dd in tgltutupservis;
                    // one badly formed date throws ParseException and stops the whole lookup with
                    // the PARSE toast.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject e = jsonArray.getJSONObject(i);
                        Date date = format.parse(e.getString("tgltutupservis"));
                        Calendar c = Calendar.getInstance();
                        c.setTime(date);
                        disabledDays.add(c);
                    }

                    // Weekly closed days: collect the matching weekday for the coming weeks
                    for (int i = 0; i < closedDays.length(); i++) {
                        JSONObject e = closedDays.getJSONObject(i);
                        String haritutup = e.getString("haritutup");
                        // Day names are matched after lowercasing against English names, and any
                        // other value adds no dates. The cases differ only in the target weekday
                        // k, 1 for Sunday through 7 for Saturday, which matches
                        // Calendar.DAY_OF_WEEK.
                        switch (haritutup.toLowerCase()) {
                            case "sunday":
                                // j takes the values 0, 7, ..., 686, so each matched weekday
                                // yields 99 dates one week apart.
                                for (int j = 0; j < 693; j += 7) {
                                    Calendar cal = Calendar.getInstance();
                                    // Lenient Calendar reads day -7 as seven days before day 0,
                                    // which is the previous year's last day; the time of day stays
                                    // that of now.
                                    cal.set(Calendar.DAY_OF_YEAR, -7);
                                    // k - DAY_OF_WEEK moves to weekday k of the same Sunday-based
                                    // week, and 7 + j moves on by one week plus j days; if the
                                    // start is a Wednesday (4), Sunday gets 1 - 4 + 7 = 4 days and
                                    // lands on the next Sunday.
                                    cal.add(Calendar.DAY_OF_YEAR,
                                            1 - cal.get(Calendar.DAY_OF_WEEK) + 7 + j);
                                    closedDaysCalendar.add(cal);
                                }
                                break;
                            case "monday":
                                for (int j = 0; j < 693; j += 7) {
                                    Calendar cal = Calendar.getInstance();
                                    cal.set(Calendar.DAY_OF_YEAR, -7);
                                    cal.add(Calendar.DAY_OF_YEAR,
                                            2 - cal.get(Calendar.DAY_OF_WEEK) + 7 + j);
                                    closedDaysCalendar.add(cal);
                                }
                                break;
                            case "tuesday":
                                for (int j = 0; j < 693; j += 7) {
                                    Calendar cal = Calendar.getInstance();
                                    cal.set(Calendar.DAY_OF_YEAR, -7);
                                    cal.add(Calendar.DAY_OF_YEAR,
                                            3 - cal.get(Calendar.DAY_OF_WEEK) + 7 + j);
                                    closedDaysCalendar.add(cal);
                                }
                                break;
                            case "wednesday":
                                for (int j = 0; j < 693; j += 7) {
                                    Calendar cal = Calendar.getInstance();
                                    cal.set(Calendar.DAY_OF_YEAR, -7);
                                    cal.add(Calendar.DAY_OF_YEAR,
                                            4 - cal.get(Calendar.DAY_OF_WEEK) + 7 + j);
                                    closedDaysCalendar.add(cal);
                                }
                                break;
                            case "thursday":
                                for (int j = 0; j < 693; j += 7) {
                                    Calendar cal = Calendar.getInstance();
                                    cal.set(Calendar.DAY_OF_YEAR, -7);
                                    cal.add(Calendar.DAY_OF_YEAR,
                                            5 - cal.get(Calendar.DAY_OF_WEEK) + 7 + j);
                                    closedDaysCalendar.add(cal);
                                }
                                break;
                            case "friday":
                                for (int j = 0; j < 693; j += 7) {
                                    Calendar cal = Calendar.getInstance();
                                    cal.set(Calendar.DAY_OF_YEAR, -7);
                                    cal.add(Calendar.DAY_OF_YEAR,
                                            6 - cal.get(Calendar.DAY_OF_WEEK) + 7 + j);
                                    closedDaysCalendar.add(cal);
                                }
                                break;
                            case "saturday":
                                for (int j = 0; j < 693; j += 7) {
                                    Calendar cal = Calendar.getInstance();
                                    cal.set(Calendar.DAY_OF_YEAR, -7);
                                    cal.add(Calendar.DAY_OF_YEAR,
                                            7 - cal.get(Calendar.DAY_OF_WEEK) + 7 + j);
                                    closedDaysCalendar.add(cal);
                                }
                                break;
                        }
                    }
                    showDatePicker(disabledDays, today, idBagian, member, closedDaysCalendar);
                } else {
                    String msg = context.getString(R.string.error) + " " + jObj.getString("msg");
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }


            } catch (JSONException e) {
                // The two parse failures are told apart only by the JSON or PARSE suffix after the
                // error text.
                String msg = context.getString(R.string.error) + " JSON";
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (ParseException e) {
                String msg = context.getString(R.string.error) + " PARSE";
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }, error -> {
            // Any Volley error, including a failing HTTP status, shows only the connection toast.
            pDialog.dismiss();
            Toast.makeText(context, context.getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<>();
                params.put("action", "getcloseddays");
                params.put("idservis", idBagian);
                if (member != null) {
                    params.put("member", member);
                }
                return params;
            }
        };

        //Adding request to the queue
        requestQueue.add(stringRequest);
    }

    /**
     * Limits the picker to the day after the server's today through the same day a year later,
     * disables closed days, and queues for the picked day. If the server says day D, D itself
     * cannot be picked and D+1 is the first choice.
     */
    private void showDatePicker(List<Calendar> disabledDays, String server_date, final String idBagian, final String member, List<Calendar> closedDaysCalendar) {
        DatePickerDialog datePickerDialog = new DatePickerDialog();
        datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_2);
        // The range is built from the server's today, not from the device clock.
        Date date = DateUtils.stringToDate(server_date);

        Calendar[] calendarArray = disabledDays.toArray(new Calendar[0]);
        datePickerDialog.setDisabledDays(closedDaysCalendar.toArray(new Calendar[0]));
        datePickerDialog.setDisabledDays(calendarArray);

        Calendar min = Calendar.getInstance();
        min.setTime(date);
        min.add(Calendar.DAY_OF_MONTH, 1);
        Calendar max = Calendar.getInstance();
        max.setTime(date);
        max.add(Calendar.YEAR, 1);
        datePickerDialog.setMaxDate(max);
        datePickerDialog.setMinDate(min);
        datePickerDialog.setOnDateSetListener((view, year, monthOfYear, dayOfMonth) -> {
            // The picker's month is 0-based, hence the +1, and no part is zero-padded, so month
            // index 2 and day 5 become "-3-5" after the year.
            String tgl = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            goAntre(idBagian, CONSTANTS.IDPOINT, tgl, member);
        });
        // context must be an AppCompatActivity, or this cast throws ClassCastException.
        datePickerDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "DATE PICKERS");
    }

    /**
     * Prompts for the member value in the first of five inputs, with the other four hidden and
     * mService.getReq() as the title. A non-empty entry queues now, or goes through laterDayQueue
     * when isDateSet is true. An empty one shows an error whose OK reopens this prompt with the
     * same arguments, so the user is asked again until they fill it in or dismiss a dialog.
     */
    private void showInputAlert(final boolean isDateSet, final String idpoint, final String idService) {
        final View dialogView = View.inflate(context, R.layout.view_input_alert, null);

        final TextInputLayout input = dialogView.findViewById(R.id.txtInputViewAlert);
        final TextInputLayout input2 = dialogView.findViewById(R.id.txtInputViewAlert2);
        final TextInputLayout input3 = dialogView.findViewById(R.id.txtInputViewAlert3);
        final TextInputLayout input4 = dialogView.findViewById(R.id.txtInputViewAlert4);
        final TextInputLayout input5 = dialogView.findViewById(R.id.txtInputViewAlert5);
        input2.setVisibility(View.GONE);
        input3.setVisibility(View.GONE);
        input4.setVisibility(View.GONE);
        input5.setVisibility(View.GONE);
        TextView tvTitle = dialogView.findViewById(R.id.tvTitleViewAlert);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        tvTitle.setText(mService.getReq());
        builder.setView(dialogView);
        builder.setPositiveButton(context.getString(R.string.ok), (dialog, which) -> {
            // Only emptiness is checked, so spaces alone count as a value and are sent as the
            // member.
            if (input.getEditText() != null && !input.getEditText().getText().toString().isEmpty()) {
                String member = input.getEditText().getText().toString();
                if (!isDateSet) {
                    goAntre(idService, idpoint, null, member);
                } else {
                    laterDayQueue(idService, member);
                }
            } else {
                androidx.appcompat.app.AlertDialog.Builder builder1 = new androidx.appcompat.app.AlertDialog.Builder(context);
                builder1.setMessage(context.getString(R.string.please_fill));
                builder1.setTitle(context.getString(R.string.error_title));
                builder1.setPositiveButton(context.getString(R.string.ok), (dialog1, which1) -> showInputAlert(isDateSet, idpoint, idService));
                builder1.show();
            }
        });
        builder.show();
    }

    /**
     * Posts a queue request with point, service and user ids, adding tgl and member only when they
     * are not null. The progress dialog closes on every reply and failure, before any result is
     * shown.
     */
    private void goAntre(final String idService, final String idpoint, final String date, final String member) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("idpoint", idpoint);
        params.put("idservis", idService);
        // idorang always comes from CONSTANTS.IDUSER, not from the member input.
        params.put("idorang", CONSTANTS.IDUSER);
        if (date != null) {
            params.put("tgl", date);
        }
        if (member != null) {
            params.put("member", member);
        }
        Log.d(TAG, "goAntre-> params " + params);
        antreanApi.goAntre(params).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            // getAsJsonObject throws for a body that is not an object, and get
                            // returns null for a missing field, so either case ends in the catch
                            // below with the generic error popup before anything is printed.
                            JsonObject jsonObject = response.body().getAsJsonObject();
                            Log.d(TAG, "goAntre-> response " + response.body().toString());

                            QueueModel queueModel = new QueueModel();
                            String kode = jsonObject.get("kode").getAsString();
                            String nomer = jsonObject.get("nomer").getAsString();
                            String namaPoint = jsonObject.get("namapoint").getAsString();
                            String namaServis = jsonObject.get("namaservis").getAsString();
                            String timestamp = jsonObject.get("timestamp").getAsString();
                            String date_ = jsonObject.get("tgl").getAsString();
                            String id_ = jsonObject.get("id").getAsString();

                            ServiceModel serviceModel = new ServiceModel();
                            serviceModel.setKode(kode);
                            serviceModel.setNama(namaServis);
                            PointModel pointModel = new PointModel();
                            pointModel.setNama(namaPoint);
                            queueModel.setNo(nomer);
                            queueModel.setService(serviceModel);
                            queueModel.setPoint(pointModel);
                            queueModel.setId(id_);
                            queueModel.setDate(date_);
                            queueModel.setTimestamp(timestamp);

                            // Printing runs before the dialog; an exception from print is caught
                            // below too and shows the generic error even though the reply itself
                            // was valid.
                            printCallback.print(queueModel);

                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                            builder.setTitle(context.getString(R.string.in_queque));
                            // The dialog repeats code and number joined, so code "A" and number
                            // "12" show as "A12", followed by the service name.
                            builder.setMessage(context.getResources().getString(R.string.your_number) + "\n" + jsonObject.get("kode").getAsString() + jsonObject.get("nomer").getAsString() + " " + context.getResources().getString(R.string.at) + " " + jsonObject.get("namaservis").getAsString());
                            builder.setPositiveButton(context.getResources().getString(R.string.ok), (dialog, which) -> {
                            });
                            builder.show();

                        } catch (Exception e) {
                            Log.d(TAG, "goAntre-> " + e.getMessage());
                            PopupUtils.showPopup(context, context.getResources().getString(R.string.error_title), context.getResources().getString(R.string.error));
                        }
                    } else {
                        Log.d(TAG, "goAntre-> Body is null");
                        PopupUtils.showPopup(context, context.getResources().getString(R.string.error_title), context.getResources().getString(R.string.error));
                    }
                } else {
                    Log.d(TAG, "goAntre-> " + response.toString());
                    // Statuses equal to NetworkUtils.HTTP_FORBIDDEN and HTTP_TOO_MANY get the
                    // closed and limit-reached popups; any other failing status gets the generic
                    // error.
                    if (response.code() == NetworkUtils.HTTP_FORBIDDEN) {
                        PopupUtils.showPopup(context, context.getResources().getString(R.string.closed), context.getResources().getString(R.string.closed_for_the_day));
                    } else if (response.code() == NetworkUtils.HTTP_TOO_MANY) {
                        PopupUtils.showPopup(context, context.getResources().getString(R.string.limit_reached), context.getResources().getString(R.string.limit_reached_content));
                    } else {
                        PopupUtils.showPopup(context, context.getResources().getString(R.string.error_title), context.getResources().getString(R.string.error));
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // A network failure closes the progress dialog and says the connection failed.
                progressDialog.dismiss();
                Toast.makeText(context, context.getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public Button getServiceButton() {
        return button;
    }
}
