/*
 * Builds one colored Android button for a service and runs the queue-taking flow when it is
 * tapped. init must run before getButton returns anything but null; it picks the color from the
 * point and service open flags and wires the click listener. A tap on an open service may pass
 * through an attention popup, a link, a form dialog or a member-number prompt. Most paths end in
 * goAntre, which posts the queue request and, on success, hands the ticket to the print callback
 * and shows the number. popupAnswer is state shared between the form dialog callback and goAntre.
 */
package com.dorvetor.inhouse.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.dorvetor.inhouse.Interfaces.PrintCallback;
import com.dorvetor.inhouse.Networking.Interfaces.AntreanApi;
import com.dorvetor.inhouse.Networking.NetworkUtils;
import com.dorvetor.inhouse.Networking.RetrofitResponseHandler;
import com.dorvetor.inhouse.R;
import com.dorvetor.inhouse.Utils.PopupUtils;
import com.dorvetor.inhouse.Utils.QueueInputDialog;
import com.dorvetor.inhouse.Utils.SessionUtils;
import com.dorvetor.inhouse.models.NewServiceModel;
import com.dorvetor.inhouse.models.PointModel;
import com.dorvetor.inhouse.models.QueueModel;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class ButtonService {

    private final String TAG = ButtonService.class.getSimpleName();

    private final Context context;
    private final NewServiceModel service;
    private final AntreanApi antreanApi;
    private Button button;
    private final PrintCallback printCallback;
    /**
     * Last answer from the form dialog; it keeps its value until a later form answer replaces it,
     * and goAntre sends it whenever it is non-empty.
     */
    private String popupAnswer;
    /**
     * Kept as a field so the success handler in goAntre can close the form dialog once a ticket is
     * issued.
     */
    private QueueInputDialog queueInputDialog;

    public ButtonService(Context context, NewServiceModel service, PrintCallback printCallback) {
        this.context = context;
        this.service = service;
        this.printCallback = printCallback;
        // Each instance builds its own API client from the shared base URL.
        antreanApi = NetworkUtils.getNetworkInstance(NetworkUtils.API_BASE_URL).create(AntreanApi.class);
    }

    /**
     * Returns null until init has been called.
     */
    public Button getButton() {
        return button;
    }

    public void init() {

        button = new Button(context);
        button.setText(service.getNama());
        button.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));

        // Orange only when both the point and the service are open; if either is closed the button
        // is grey.
        if (service.isPointOpen()) {

            if (service.isOpen()) {
                button.setBackgroundColor(ContextCompat.getColor(context, R.color.colorOrange));
            } else {
                button.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGrey));
            }

        } else {
            button.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGrey));
        }

        button.setOnClickListener(view -> {

            // The point check comes first, so when both the point and the service are closed the
            // point-closed message is the one shown.
            if (!service.isPointOpen()) {
                showClosedServiceOption(true);
            }
            else if (!service.isOpen()) {
                showClosedServiceOption(false);
            }
            else {
                // A popup with form fields goes straight to showQueueAlert, which opens the form;
                // a popup without fields shows its text first and continues only from the dialog's
                // button.
                if (service.getQueuePopup() != null) {
                    if (service.getQueuePopup().getPopupForms().size() > 0) {
                        showQueueAlert(service);
                    } else {
                        PopupUtils.showPopup(
                                context,
                                context.getResources().getString(R.string.attention),
                                service.getQueuePopup().getPopupText(),
                                (dialog, which) -> showQueueAlert(service));
                    }
                } else {
                    showQueueAlert(service);
                }
            }
        });
    }

    private void showQueueAlert(NewServiceModel mService) {
        // A service link takes priority over forms and the member prompt: the browser is opened
        // and no queue request is made.
        if (mService.getLink() != null && !mService.getLink().isEmpty()) {

            String link = mService.getLink();
            if(!mService.getLink().isEmpty()){
                if (!(mService.getLink().startsWith("http://") || mService.getLink().startsWith("https://"))){
                    link = "https://" + link;
                }
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(link));
                context.startActivity(intent);
            }

        } else if (mService.getQueuePopup() != null && mService.getQueuePopup().getPopupForms().size() > 0) {
            // The answer is stored before goAntre runs so that it is sent as the forms parameter.
            queueInputDialog = new QueueInputDialog(context, mService, popupAnswer -> {
                this.popupAnswer = popupAnswer;
                // Services that do not need membership queue at once with no member number; the
                // others first ask for one through showInputAlert.
                if (!mService.getMember()) {
                    goAntre(mService.getId(), SessionUtils.getUser(context).getIdPoint(), null);
                } else {
                    showInputAlert(SessionUtils.getUser(context).getIdPoint(), mService.getId());
                }
            });
            queueInputDialog.showDialog();
        } else {
            if (!mService.getMember()) {
                goAntre(mService.getId(), SessionUtils.getUser(context).getIdPoint(), null);
            } else {
                showInputAlert(SessionUtils.getUser(context).getIdPoint(), mService.getId());
            }
        }
    }

    /**
     * point is true when the whole point is closed and false when only this service is closed;
     * both show the same titled dialog with a different message.
     */
    private void showClosedServiceOption(boolean point) {
        String content;

        if (!point) {
            content = context.getResources().getString(R.string.service_closed);
        } else {
            content = context.getString(R.string.point_closed);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.closed));

        builder.setMessage(content);
        builder.setPositiveButton(context.getString(R.string.ok), (dialog, which) -> {

        });
        builder.show();
    }

    private void showInputAlert(final String idpoint, final String idservice) {
        // The layout holds five input fields, but only the first is used here; the title shows the
        // service's requirement text.
        View v = View.inflate(context, R.layout.view_input_alert, null);
        TextInputLayout txtInput1 = v.findViewById(R.id.txtInputViewAlert);
        TextInputLayout txtInput2 = v.findViewById(R.id.txtInputViewAlert2);
        TextInputLayout txtInput3 = v.findViewById(R.id.txtInputViewAlert3);
        TextInputLayout txtInput4 = v.findViewById(R.id.txtInputViewAlert4);
        TextInputLayout txtInput5 = v.findViewById(R.id.txtInputViewAlert5);

        txtInput2.setVisibility(View.GONE);
        txtInput3.setVisibility(View.GONE);
        txtInput4.setVisibility(View.GONE);
        txtInput5.setVisibility(View.GONE);

        TextView tvTitle = v.findViewById(R.id.tvTitleViewAlert);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        tvTitle.setText(service.getReq());
        builder.setView(v);
        builder.setPositiveButton(context.getString(R.string.ok), (dialog, which) -> {

            // An empty or missing input opens an error whose OK button reopens this prompt, so the
            // user is asked again until a value is entered or the dialog is left.
            if (txtInput1.getEditText() != null
                    && !txtInput1.getEditText().getText().toString().isEmpty()) {
                goAntre(idservice, idpoint, txtInput1.getEditText().getText().toString());
            } else {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                builder1.setMessage(context.getString(R.string.please_fill));
                builder1.setTitle(context.getString(R.string.error_title));
                builder1.setPositiveButton(context.getString(R.string.ok),
                        (dialog1, which1) -> showInputAlert(idpoint, idservice)
                );
                builder1.show();
            }
        });

        builder.show();
    }

    private void goAntre(final String idservis, final String idpoint, final String member) {

        // The progress dialog is shown before the request and dismissed in every callback path.
        final ProgressDialog pd = new ProgressDialog(context);
        pd.show();
        Map<String, String> params = new HashMap<>();
        params.put("idpoint", idpoint);
        params.put("idservis", idservis);
        // idorang is always sent as "1".
        params.put("idorang", "1");

        // noanggota is sent only when a member number came from showInputAlert; the direct path
        // passes null.
        if (member != null) {
            params.put("noanggota", member);
        }

        // An empty form answer is left out, so the server gets no forms key rather than an empty
        // one.
        if (popupAnswer != null && !popupAnswer.isEmpty()) {
            params.put("forms", popupAnswer);
        }

        Log.d(TAG, "goAntre-> Params : " + params);
        RetrofitResponseHandler<QueueModel> goAntreCallback =
                new RetrofitResponseHandler<QueueModel>(context) {
                    @Override
                    public void onResponse(Call<QueueModel> call, Response<QueueModel> response) {
                        pd.dismiss();
                        // Only status 200 goes to the base handler; every other code is logged,
                        // and the forbidden and too-many codes get their own popups before falling
                        // back to the generic unsuccessful handling.
                        if (response.code() == 200) {
                            super.onResponse(call, response);
                        } else {
                            printErrorMessage(response);
                            if (response.code() == NetworkUtils.HTTP_FORBIDDEN) {
                                PopupUtils.showPopup(context,
                                        context.getResources().getString(R.string.closed),
                                        context.getResources().getString(R.string.closed_for_the_day));
                            } else if (response.code() == NetworkUtils.HTTP_TOO_MANY) {
                                PopupUtils.showPopup(context,
                                        context.getResources().getString(R.string.limit_reached),
                                        context.getResources().getString(R.string.limit_reached_content));
                            } else {
                                onResponseUnsuccessful(response);
                            }
                        }
                    }

                    @Override
                    public void onCallSuccess(QueueModel response) {
                        pd.dismiss();
                        if (queueInputDialog != null) {
                            queueInputDialog.dismissDialog();
                        }
                        Log.d(TAG, new Gson().toJson(response));
                        // The response's point is replaced with a fresh, empty PointModel before
                        // the ticket is printed.
                        PointModel pointModel = new PointModel();
                        response.setPoint(pointModel);
                        printCallback.print(response);
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(context.getString(R.string.in_queque));
                        // The ticket number is the service code joined to the queue number, so
                        // code "A" and number 12 show as "A12" followed by the localized "at" and
                        // the service name.
                        builder.setMessage(context.getResources().getString(R.string.your_number) + "\n" + response.getService().getKode() + response.getNo() + " " + context.getResources().getString(R.string.at) + " " + response.getService().getNama());
                        builder.setPositiveButton(context.getResources().getString(R.string.ok), (dialog, which) -> {

                        });

                        builder.show();
                    }

                    @Override
                    public void onFailed(Throwable error) {
                        // A network failure only logs and closes the progress dialog; the user
                        // sees no message.
                        error.printStackTrace();
                        Log.d(TAG, "error " + error.getMessage());
                        pd.dismiss();
                    }
                };

        // The session API token goes with the request, and enqueue runs it asynchronously, so the
        // callbacks above fire later on the callback thread.
        antreanApi.goAntre2(SessionUtils.getApiToken(context), params).enqueue(goAntreCallback);
    }
}
