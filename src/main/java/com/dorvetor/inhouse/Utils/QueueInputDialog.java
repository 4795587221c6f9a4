/*
 * Builds a full-screen dialog with one text field per popup form of the service's queue popup,
 * checks that every field is filled, and passes the answers to the QueueInputListener as a JSON
 * array string. The constructor builds everything, so showDialog only has to show it. Fields,
 * container children and popup forms stay in the same order, and getAnswer relies on that order to
 * pair each field with its form id. Without popup forms the dialog shows only the error title, and
 * the submit button does nothing.
 */
package com.dorvetor.inhouse.Utils;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dorvetor.inhouse.Interfaces.QueueInputListener;
import com.dorvetor.inhouse.R;
import com.dorvetor.inhouse.models.NewServiceModel;
import com.dorvetor.inhouse.models.PopupForm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueueInputDialog {
    private final String TAG = QueueInputDialog.class.getCanonicalName();
    private final Context context;
    private final NewServiceModel service;
    /**
     * Holds the input layouts in the same order as the popup forms and the container's children.
     */
    private final List<TextInputLayout> forms = new ArrayList<>();
    private final QueueInputListener listener;
    private Dialog queueInputDialog;
    private LinearLayout llFormContainer;
    private Button btnSubmit;
    private TextView tvTitle;

    public QueueInputDialog(Context context, NewServiceModel service, QueueInputListener listener) {
        this.service = service;
        this.context = context;
        this.listener = listener;
        initDialog();
    }

    private void initDialog() {
        queueInputDialog = new Dialog(context, R.style.FullScreenDialogStyle);
        View inputDialogView = View.inflate(context, R.layout.queue_input, null);

        tvTitle = inputDialogView.findViewById(R.id.tvAlertQueueInput);
        btnSubmit = inputDialogView.findViewById(R.id.btnSubmitQueueInput);
        llFormContainer = inputDialogView.findViewById(R.id.llFormsQueueInput);
        Toolbar toolbar = inputDialogView.findViewById(R.id.tbrQueueInput);
        toolbar.setTitle(context.getString(R.string.input_additional_data));
        toolbar.setNavigationIcon(R.drawable.ic_close);
        // Closing from the toolbar never calls the listener.
        toolbar.setNavigationOnClickListener(view -> queueInputDialog.dismiss());

        queueInputDialog.setContentView(inputDialogView);

        displayForms();
    }

    private void submitForms(String answers) {
        listener.onSubmit(answers);
    }

    private void displayForms() {
        // An empty form list still wires the button: validation passes and the listener receives
        // "[]".
        if (service.getQueuePopup() != null && service.getQueuePopup().getPopupForms() != null) {
            tvTitle.setText(service.getQueuePopup().getPopupText());
            for (PopupForm form : service.getQueuePopup().getPopupForms()) {
                TextInputLayout input = createInput(form);
                forms.add(input);
                llFormContainer.addView(input);
            }
            // Submitting does not dismiss the dialog; the caller has to call dismissDialog.
            btnSubmit.setOnClickListener(view -> {
                try {
                    if (validateInputs()) {
                        submitForms(getAnswer());
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "failed to parse json", e);
                }
            });

        } else {
            tvTitle.setText(context.getResources().getString(R.string.error));
        }
    }

    private boolean validateInputs() {
        // Every field is checked instead of stopping at the first empty one, so each empty field
        // shows its own error and filled ones lose earlier errors; a layout without an EditText
        // counts as valid.
        boolean validationResult = true;
        for (TextInputLayout form : forms) {
            EditText et = form.getEditText();
            if (et != null) {
                if (et.getText().toString().isEmpty()) {
                    form.setError(context.getResources().getString(R.string.please_fill));
                    validationResult = false;
                } else {
                    form.setError(null);
                }
            }
        }
        return validationResult;
    }

    private String getAnswer() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        // The same index picks the layout and its popup form. For two forms the result is
        // [{"idisian":id0,"hasil":text0},{"idisian":id1,"hasil":text1}], and an entry without an
        // EditText carries only idisian.
        for (int i = 0; i < llFormContainer.getChildCount(); i++) {
            JSONObject obj = new JSONObject();
            TextInputLayout form = forms.get(i);
            EditText et = form.getEditText();
            obj.put("idisian", service.getQueuePopup().getPopupForms().get(i).getId());
            if (et != null) {
                obj.put("hasil", et.getText());
            }
            jsonArray.put(obj);
        }
        return jsonArray.toString();
    }

    private TextInputLayout createInput(PopupForm form) {
        // One params object is shared by both the edit text and its layout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextInputEditText et = new TextInputEditText(context);
        et.setLayoutParams(params);
        et.setHint(form.getIsian());
        TextInputLayout inputLayout = new TextInputLayout(context);
        inputLayout.setLayoutParams(params);
        inputLayout.addView(et);
        return inputLayout;
    }

    public void showDialog() {
        queueInputDialog.show();
    }

    public void dismissDialog() {
        queueInputDialog.dismiss();
    }
}
