/*
 * Shows queue services as buttons and leads the user from a tap on one to a queue ticket.
 * onBindViewHolder colours each row by whether the service is open, and the row click listener in
 * the services holder picks a path. A closed point or closed service offers only a later day. An
 * open service asks whether to queue today or later, and a service with a link opens that link in
 * a browser instead. Popup form answers are kept in the shared popupAnswer field, member numbers
 * come from showInputAlert, and later-day requests fetch closed days in laterDayQueue before a
 * date is picked in showDatePicker. Each booking path ends in goAntre, which posts the request
 * through Retrofit and shows the returned number.
 */
package com.dorvetor.inhouse.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;
import com.dorvetor.inhouse.Networking.Interfaces.AntreanApi;
import com.dorvetor.inhouse.Networking.NetworkUtils;
import com.dorvetor.inhouse.Networking.RetrofitResponseHandler;
import com.dorvetor.inhouse.R;
import com.dorvetor.inhouse.Utils.CONSTANTS;
import com.dorvetor.inhouse.Utils.PopupUtils;
import com.dorvetor.inhouse.Utils.QueueInputDialog;
import com.dorvetor.inhouse.Utils.SessionUtils;
import com.dorvetor.inhouse.Utils.StringUtils;
import com.dorvetor.inhouse.models.NewServiceModel;
import com.dorvetor.inhouse.models.QueueModel;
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
import retrofit2.Response;

/**
 * Adapter with a single view type: every holder is a services instance, so the cast in
 * onBindViewHolder relies on onCreateViewHolder ignoring viewType. Two HTTP clients are used:
 * Retrofit through antreanApi for booking, and a Volley queue for the closed-days lookup.
 */
@SuppressWarnings("ALL")
@Deprecated
public class RecyclerServicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String TAG = RecyclerServicesAdapter.class.getSimpleName();
    private final Context context;
    /**
     * Shown only inside the attention popup of the "today" path, placed between the two attention
     * strings.
     */
    private final String limitQueue;
    private final List<NewServiceModel> service;
    private final AntreanApi antreanApi;
    /**
     * Volley queue created once per adapter; only laterDayQueue adds requests to it.
     */
    private final RequestQueue rq;
    /**
     * Point id passed to every goAntre call, both directly and via the date picker.
     */
    private final String idpoint;
    /**
     * Form answers from QueueInputDialog, shared between the click handlers and goAntre. Each row
     * tap resets it to null, so a path that shows no form sends no "forms" parameter.
     */
    private String popupAnswer;

    public RecyclerServicesAdapter(Context context,
                                   String idpoint,
                                   String limitQueue,
                                   List<NewServiceModel> service) {
        this.context = context;
        this.idpoint = idpoint;
        this.limitQueue = limitQueue;
        this.service = service;
        // Retrofit service built from the shared network instance; goAntre calls goAntre2 on it.
        antreanApi = NetworkUtils.getNetworkInstance().create(AntreanApi.class);
        rq = Volley.newRequestQueue(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Always inflates the same row layout and wraps it in services, whatever viewType is
        // passed.
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_services, parent, false);
        return new services(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        //rendering
        NewServiceModel srvc = service.get(position);
        services sv = (services) holder;
        // Button text is the service name; its colour below is orange when isOpen() is true and
        // grey otherwise. Grey rows stay clickable and lead to the later-day offer.
        sv.btnService.setText(srvc.getNama());

        if (srvc.isOpen()) {
            sv.btnService.setBackgroundColor(ContextCompat.getColor(context, R.color.colorOrange));
        } else {
            sv.btnService.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGrey));
        }
    }

    @Override
    public int getItemCount() {
        return service.size();
    }

    public class services extends RecyclerView.ViewHolder {
        Button btnService;

        /**
         * Sets up the click routing and the slide-in animation once per created holder. Recycled
         * holders keep their listener and are not animated again when rebound.
         */
        services(View itemView) {
            //item click
            super(itemView);
            itemView.setOnClickListener(v -> {
                // Position is read at click time, not at bind time, so the item matches the row's
                // current adapter position.
                int pos = getAdapterPosition();
                NewServiceModel mItem = service.get(pos);
                popupAnswer = null;

                // The point check comes first, so a closed point shows the point message even when
                // the service itself is open.
                if (!mItem.isPointOpen()) {
                    showClosedServiceOption(pos, true);
                } else if (!mItem.isOpen()) {
                    showClosedServiceOption(pos, false);
                } else {
                    // With popup forms present, the forms are asked later inside showQueueAlert.
                    // With a popup but no forms, the popup text is shown first and showQueueAlert
                    // runs only when that popup's button is pressed.
                    if (mItem.getQueuePopup() != null) {
                        //if has queue popup && forms array length != 0
                        if (mItem.getQueuePopup().getPopupForms().size() > 0) {
                            showQueueAlert(mItem, pos);
                        } else {
                            PopupUtils.showPopup(context, context.getResources().getString(R.string.attention), mItem.getQueuePopup().getPopupText(),
                                    (dialog, which) -> showQueueAlert(mItem, pos));
                        }
                    } else {
                        showQueueAlert(mItem, pos);
                    }
                }
            });


            btnService = itemView.findViewById(R.id.btnService);
            //animate list view items
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            itemView.startAnimation(animation);
        }

        /**
         * A service with a non-empty link never queues: it opens the link instead. Otherwise the
         * user chooses between queuing today (positive button) and a later day (neutral button).
         */
        private void showQueueAlert(NewServiceModel mService, int pos) {
            if (mService.getLink() != null && !mService.getLink().isEmpty()) {
                String link = mService.getLink();
                if (!mService.getLink().isEmpty()) {
                    if (!mService.getLink().startsWith("http://") && !mService.getLink().startsWith("https://")) {
                        link = "https://" + link;
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(link));
                    context.startActivity(i);
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.queue_when));

                // Today path: an attention popup quoting limitQueue must be confirmed with OK
                // before any form or member prompt. Cancel does nothing.
                builder.setPositiveButton(context.getResources().getString(R.string.today), (dialog, which) -> {
                    AlertDialog.Builder popup = new AlertDialog.Builder(context);
                    popup.setTitle(context.getResources().getString(R.string.attention));
                    popup.setMessage(context.getResources().getString(R.string.attention_content_1) + " " + limitQueue + " " + context.getResources().getString(R.string.attention_content_2));
                    popup.setPositiveButton(context.getResources().getString(R.string.ok), (dialog1, which1) -> {
                        //check if has queue popup
                        if (mService.getQueuePopup() != null && mService.getQueuePopup().getPopupForms().size() > 0) {
                            // A tap on a row clears popupAnswer, so goAntre sends only these answers.
                            new QueueInputDialog(context, mService, answer -> {
                                popupAnswer = answer;
                                if (!mService.getMember())
                                    goAntre(mService.getId(), idpoint, null, null);
                                else {
                                    //show alert
                                    showInputAlert(pos, false, idpoint, mService.getId());
                                }
                            }).showDialog();
                        } else {
                            // Non-members book at once with no date and no member number. Members
                            // are first asked for their number with isLaterDays false, so goAntre
                            // still receives no date.
                            if (!mService.getMember())
                                goAntre(mService.getId(), idpoint, null, null);
                            else {
                                //show alert
                                showInputAlert(pos, false, idpoint, mService.getId());
                            }
                        }
                    });
                    popup.setNegativeButton(context.getResources().getString(R.string.cancel), (dialog2, which2) -> {

                    });
                    popup.show();

                });
                // Later-day path: the same form and member checks as for today, but it ends in
                // laterDayQueue, which needs a date picked before booking.
                builder.setNeutralButton(context.getResources().getString(R.string.later_days), (dialog, which) -> {
                    //check if has queue popup
                    if (mService.getQueuePopup() != null && mService.getQueuePopup().getPopupForms().size() > 0) {
                        new QueueInputDialog(context, mService, answer -> {
                            popupAnswer = answer;
                            if (!mService.getMember()) {
                                laterDayQueue(mService.getId(), null);
                            } else {
                                //show alert
                                showInputAlert(pos, true, idpoint, mService.getId());
                            }
                        }).showDialog();
                    } else {
                        if (!mService.getMember()) {
                            laterDayQueue(mService.getId(), null);
                        } else {
                            //show alert
                            showInputAlert(pos, true, idpoint, mService.getId());
                        }
                    }

                });
                builder.show();
            }
        }

        /**
         * The point flag only chooses the message: true gives the point-closed text, false the
         * service-closed text. Both add the later-days question. Yes goes straight to the
         * later-day flow without showing any queue popup forms.
         */
        private void showClosedServiceOption(final int pos, boolean point) {
            NewServiceModel mItem = service.get(pos);
            String message = !point ? context.getResources().getString(R.string.service_closed) : context.getString(R.string.point_closed);
            message += "\n" + context.getString(R.string.queue_for_later_days);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.closed));
            builder.setMessage(message);

            builder.setPositiveButton(context.getString(R.string.yes), (dialog, which) -> {
                if (!mItem.getMember()) {
                    laterDayQueue(mItem.getId(), null);
                } else {
                    //show alert
                    showInputAlert(pos, true, idpoint, mItem.getId());
                }
            });
            builder.setNegativeButton(context.getString(R.string.no), (dialog, which) -> {

            });

            builder.show();
        }
    }

    /**
     * Asks a member for their number using only the first input of view_input_alert; the other
     * four inputs are hidden. The idpoint parameter shadows the field, and callers pass the
     * field's value.
     */
    private void showInputAlert(final int position, final Boolean isLaterDays, final String idpoint, final String idservice) {
        final NewServiceModel mItem = service.get(position);
        final View v = View.inflate(context, R.layout.view_input_alert, null);
        final TextInputLayout inputLayout = v.findViewById(R.id.txtInputViewAlert);
        final TextInputLayout inputLayout2 = v.findViewById(R.id.txtInputViewAlert2);
        final TextInputLayout inputLayout3 = v.findViewById(R.id.txtInputViewAlert3);
        final TextInputLayout inputLayout4 = v.findViewById(R.id.txtInputViewAlert4);
        final TextInputLayout inputLayout5 = v.findViewById(R.id.txtInputViewAlert5);

        inputLayout2.setVisibility(View.GONE);
        inputLayout3.setVisibility(View.GONE);
        inputLayout4.setVisibility(View.GONE);
        inputLayout5.setVisibility(View.GONE);

        TextView title = v.findViewById(R.id.tvTitleViewAlert);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Dialog title is the service's getReq() text, so the prompt wording comes from the
        // service data.
        title.setText(mItem.getReq());

        builder.setView(v);
        builder.setPositiveButton(context.getString(R.string.ok), (dialogInterface, i) -> {
            // Empty text counts as missing. In that case an error dialog is shown, and its OK
            // reopens this same prompt with the same arguments. The prompt keeps returning until a
            // number is entered or the dialogs are dismissed some other way.
            if (inputLayout.getEditText() != null && !inputLayout.getEditText().getText().toString().isEmpty()) {
                String noanggota = inputLayout.getEditText().getText().toString();
                // isLaterDays decides the next step: false books now through goAntre, and true
                // fetches closed days first through laterDayQueue, carrying the member number
                // along.
                if (!isLaterDays) {
                    goAntre(idservice, idpoint, null, noanggota);
                } else {
                    laterDayQueue(idservice, noanggota);
                }
            } else {
                AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                builder2.setMessage(context.getString(R.string.please_fill));
                builder2.setTitle(context.getString(R.string.error_title));
                builder2.setPositiveButton(context.getString(R.string.ok), (dialogInterface1, i1) ->
                        showInputAlert(position, isLaterDays, idpoint, idservice));
                builder2.show();
            }
        });
        builder.show();
    }

    /**
     * Posts action getcloseddays for the service, plus the member number when there is one. The
     * reply is turned into two lists of disabled calendar days that are handed to showDatePicker.
     * The loading dialog is dismissed first in both the success and the error callback.
     */
    private void laterDayQueue(final String idBagian, final String member) {
        final ProgressDialog loading = new ProgressDialog(context);
        loading.setMessage(context.getResources().getString(R.string.processing));
        loading.show();

        StringRequest sr = new StringRequest(Request.Method.POST, CONSTANTS.APIURL, response -> {
            loading.dismiss();
            try {
                JSONObject jObj = new JSONObject(response);

                System.out.println("response getcloseddays " + response);

                // Expected reply: a boolean "error", a "today" string, a "result" array of
                // specific closed dates, and a "closeddays" array of weekday names. When error is
                // true, the server's "msg" is shown in a toast and no picker opens.
                if (!jObj.getBoolean("error")) {
                    String today = jObj.getString("today");
                    JSONArray result = jObj.getJSONArray("result");
                    JSONArray closedDaysArr = jObj.getJSONArray("closeddays");

                    List<Calendar> disableDaysSpecific = new ArrayList<>();
                    List<Calendar> disableDaysWeekly = new ArrayList<>();

                    // Specific closed dates must be in yyyy-MM-dd form. A single unparsable date
                    // raises ParseException, which aborts the whole picker and shows the PARSE
                    // toast.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject obj = result.getJSONObject(i);
                        String sTgl = obj.getString("tgltutupservis");
                        Date tgl;

                        tgl = sdf.parse(sTgl);

                        Calendar c = Calendar.getInstance();
                        c.setTime(tgl);
                        disableDaysSpecific.add(c);
                    }

                    for (int i = 0; i < closedDaysArr.length(); i++) {
                        JSONObject obj = closedDaysArr.getJSONObject(i);
                        // Day names are lower-cased before matching, so "Monday" and "MONDAY" both
                        // hit the monday case. A name outside the seven cases adds nothing.
                        String day = obj.getString("haritutup").toLowerCase();

                        switch (day) {
                            case "monday":
                                // Each weekly case adds 99 dates (wks runs 0, 7, … 686). Setting
                                // DAY_OF_YEAR to -7 on the lenient calendar moves to a day about a
                                // week before January 1. The add then moves forward to the next
                                // matching weekday, 2 to 8 days on for Monday, so the first date
                                // falls in the last days of the previous year or on January 1.
                                // Each later date is one week on, about 99 weeks in all, which
                                // covers the picker's one-year range.
                                for (int wks = 0; wks < 693; wks += 7) {
                                    Calendar mon = Calendar.getInstance();
                                    mon.set(Calendar.DAY_OF_YEAR, -7);
                                    int dayOfWeek = mon.get(Calendar.DAY_OF_WEEK);
                                    // Example: if the anchor day is a Wednesday (DAY_OF_WEEK 4),
                                    // then MONDAY (2) - 4 + 7 = 5, and the first entry is the
                                    // Monday five days later.
                                    mon.add(Calendar.DAY_OF_YEAR, Calendar.MONDAY - dayOfWeek + 7 + wks);

                                    disableDaysWeekly.add(mon);
                                }
                                break;
                            case "tuesday":
                                for (int wks = 0; wks < 693; wks += 7) {
                                    Calendar tue = Calendar.getInstance();
                                    tue.set(Calendar.DAY_OF_YEAR, -7);
                                    int dayOfWeek = tue.get(Calendar.DAY_OF_WEEK);
                                    tue.add(Calendar.DAY_OF_YEAR, Calendar.TUESDAY - dayOfWeek + 7 + wks);

                                    disableDaysWeekly.add(tue);
                                }
                                break;
                            case "wednesday":
                                for (int wks = 0; wks < 693; wks += 7) {
                                    Calendar wed = Calendar.getInstance();
                                    wed.set(Calendar.DAY_OF_YEAR, -7);
                                    int dayOfWeek = wed.get(Calendar.DAY_OF_WEEK);
                                    wed.add(Calendar.DAY_OF_YEAR, Calendar.WEDNESDAY - dayOfWeek + 7 + wks);

                                    disableDaysWeekly.add(wed);
                                }
                                break;
                            case "thursday":
                                for (int wks = 0; wks < 693; wks += 7) {
                                    Calendar thu = Calendar.getInstance();
                                    thu.set(Calendar.DAY_OF_YEAR, -7);
                                    int dayOfWeek = thu.get(Calendar.DAY_OF_WEEK);
                                    thu.add(Calendar.DAY_OF_YEAR, Calendar.THURSDAY - dayOfWeek + 7 + wks);

                                    disableDaysWeekly.add(thu);
                                }
                                break;
                            case "friday":
                                for (int wks = 0; wks < 693; wks += 7) {
                                    Calendar fri = Calendar.getInstance();
                                    fri.set(Calendar.DAY_OF_YEAR, -7);
                                    int dayOfWeek = fri.get(Calendar.DAY_OF_WEEK);
                                    fri.add(Calendar.DAY_OF_YEAR, Calendar.FRIDAY - dayOfWeek + 7 + wks);

                                    disableDaysWeekly.add(fri);
                                }
                                break;
                            case "saturday":
                                for (int wks = 0; wks < 693; wks += 7) {
                                    Calendar sat = Calendar.getInstance();
                                    sat.set(Calendar.DAY_OF_YEAR, -7);
                                    int dayOfWeek = sat.get(Calendar.DAY_OF_WEEK);
                                    sat.add(Calendar.DAY_OF_YEAR, Calendar.SATURDAY - dayOfWeek + 7 + wks);
                                    disableDaysWeekly.add(sat);
                                }
                                break;
                            case "sunday":
                                for (int wks = 0; wks < 693; wks += 7) {
                                    Calendar sun = Calendar.getInstance();
                                    sun.set(Calendar.DAY_OF_YEAR, -7);
                                    int dayOfWeek = sun.get(Calendar.DAY_OF_WEEK);
                                    sun.add(Calendar.DAY_OF_YEAR, Calendar.SUNDAY - dayOfWeek + 7 + wks);
                                    disableDaysWeekly.add(sun);
                                }
                                break;
                        }
                    }

                    // member is passed on so that the date chosen in the picker is booked with the
                    // same member number.
                    showDatePicker(disableDaysSpecific, today, idBagian, member, disableDaysWeekly);

                } else {
                    Toast.makeText(context, context.getString(R.string.error) + " " + jObj.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // Any missing or mistyped JSON field ends up here with a JSON toast, and no picker
                // is shown.
                Toast.makeText(context, context.getString(R.string.error) + " JSON", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (ParseException e) {
                Toast.makeText(context, context.getString(R.string.error) + " PARSE", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }, error -> {
            loading.dismiss();
            Toast.makeText(context, context.getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "getcloseddays");
                // idBagian is sent as idservis; the same value becomes idservis again in goAntre
                // after a date is chosen.
                params.put("idservis", idBagian);
                if (member != null)
                    params.put("member", member);

                return params;
            }
        };
        rq.add(sr);
    }

    /**
     * Selectable dates run from the day after the server's "today" to one year after it, excluding
     * the disabled days. The chosen date is booked through goAntre with the stored idpoint. The
     * context must be an AppCompatActivity, because the dialog is shown through its support
     * fragment manager.
     */
    private void showDatePicker(List<Calendar> disableDaysSpecific, String today, final String idBagian, final String member, List<Calendar> disableDaysWeekly) {
        DatePickerDialog dpd = new DatePickerDialog();
        dpd.setVersion(DatePickerDialog.Version.VERSION_2);

        // The range is based on the server's "today" string, not on the device clock.
        Date tdy = StringUtils.stringToDate(today);
        Calendar[] disabledDays = disableDaysSpecific.toArray(new Calendar[0]);

        dpd.setDisabledDays(disableDaysWeekly.toArray(new Calendar[0]));
        dpd.setDisabledDays(disabledDays);

        Calendar minDate = Calendar.getInstance();
        minDate.setTime(tdy);
        minDate.add(Calendar.DAY_OF_MONTH, 1);

        Calendar max = Calendar.getInstance();
        max.setTime(tdy);
        max.add(Calendar.YEAR, 1);

        dpd.setMaxDate(max);
        dpd.setMinDate(minDate);

        dpd.setOnDateSetListener((view, year, monthOfYear, dayOfMonth) -> {
            // Only the month is zero-padded. For example, monthOfYear 2 gives "03", and dayOfMonth
            // 5 stays "5" in the date string sent as tgl.
            String m = "" + (monthOfYear + 1);
            if ((monthOfYear + 1) < 10)
                m = "0" + (monthOfYear + 1);

            String date = year + "-" + m + "-" + dayOfMonth;

            goAntre(idBagian, idpoint, date, member);
        });
        dpd.show(((AppCompatActivity) context).getSupportFragmentManager(), "DATE PICKERS");
    }

    /**
     * Builds the booking parameters, sends them with the session API token, and handles the reply.
     * A null date means booking for today: no tgl is sent. A null member means no noanggota is
     * sent. popupAnswer is read from the shared field at call time.
     */
    private void goAntre(final String idservis, final String idpoint,
                         final String date, final String member) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("idpoint", idpoint);
        params.put("idservis", idservis);
        // idorang is filled from the session user's getIdPoint() value.
        params.put("idorang", SessionUtils.getUser(context).getIdPoint());

        if (date != null)
            params.put("tgl", date);
        if (member != null)
            params.put("noanggota", member);
        if (popupAnswer != null && !popupAnswer.isEmpty())
            params.put("forms", popupAnswer);

        Log.d(TAG, "goAntre-> Params : " + params);

        antreanApi.goAntre2(SessionUtils.getApiToken(context), params)
                .enqueue(new RetrofitResponseHandler<QueueModel>(context) {
                    @Override
                    public void onResponse(Call<QueueModel> call, Response<QueueModel> response) {
                        progressDialog.dismiss();

                        // Only a 200 reply goes on to the base handler. The forbidden and too-many
                        // codes get their own closed and limit popups here, and any other code
                        // goes to onResponseUnsuccessful.
                        if (response.code() == 200) {
                            super.onResponse(call, response);
                        } else if (response.code() == NetworkUtils.HTTP_FORBIDDEN) {
                            PopupUtils.showPopup(context, context.getResources().getString(R.string.closed), context.getResources().getString(R.string.closed_for_the_day));
                        } else if (response.code() == NetworkUtils.HTTP_TOO_MANY) {
                            PopupUtils.showPopup(context, context.getResources().getString(R.string.limit_reached), context.getResources().getString(R.string.limit_reached_content));
                        } else {
                            onResponseUnsuccessful(response);
                        }
                    }

                    @Override
                    public void onCallSuccess(QueueModel response) {
                        progressDialog.dismiss();
                        Log.d(TAG, response.toString());

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(context.getString(R.string.in_queque));

                        // The ticket text joins the service code and the queue number with no
                        // space between them, so code A with number 12 reads A12, followed by the
                        // service name.
                        String num = context.getResources().getString(R.string.your_number) + "\n"
                                + response.getService().getKode() +
                                response.getNo() + " " + context.getResources().getString(R.string.at) + " " +
                                response.getService().getNama();
                        builder.setMessage(num);
                        builder.setPositiveButton(context.getResources().getString(R.string.ok), (dialog, which) -> {
                        });
                        builder.show();
                    }

                    @Override
                    public void onFailed(Throwable error) {
                        error.printStackTrace();
                        Log.d(TAG, "error " + error.getMessage());
                        progressDialog.dismiss();
                    }
                });
    }

}
