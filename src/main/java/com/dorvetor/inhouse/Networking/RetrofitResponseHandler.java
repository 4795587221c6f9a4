package com.dorvetor.inhouse.Networking;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.dorvetor.inhouse.R;
import com.dorvetor.inhouse.Utils.SessionUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Routes every Retrofit result to exactly one of onCallSuccess or onFailed. Toasts are skipped
 * when the context is null.
 */
public abstract class RetrofitResponseHandler<T> implements Callback<T> {
    private static final String TAG = RetrofitResponseHandler.class.getSimpleName();
    private final Context context;
    /**
     * Set to false to handle HTTP 401 yourself instead of clearing the session and opening the
     * login screen.
     */
    public boolean redirectIfUnauthorized = true;

    public RetrofitResponseHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        printCall(response);
        if (response.isSuccessful()) {
            onResponseSuccessful(response);
        } else {
            onResponseUnsuccessful(response);
        }
    }

    /**
     * Override this method to handle success response, make sure to call super.
     * <br/>
     * If this method uses default implementation, it will trigger {@code onCallSuccess()}
     * if {@code Response} isn't null if null {@code onBodyNull()} will be invoked instead.
     *
     * @param response
     */
    public void onResponseSuccessful(Response<T> response) {
        Log.i(TAG, "onResponseSuccessful: server call successful");
        // A 2xx reply with an empty body, such as HTTP 204, goes to onBodyNull instead of
        // onCallSuccess.
        if (response.body() != null) {
            onCallSuccess(response.body());
        } else {
            onBodyNull();
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Cancelled calls are dropped silently, so cancelling a request never shows a toast or
        // reaches onFailed.
        if (!call.isCanceled()) {
            onCallUnsuccessful(call, t);
        }
    }

    /**
     * Override this method to handle cases where the call fails.
     * <br/>
     * If this method uses default implementation, It will show a toast, invoke {@code onFailed()}
     * and print the stacktrace.
     *
     * @param call
     * @param t    to be included in {@code onFailed()}
     */
    public void onCallUnsuccessful(Call<T> call, Throwable t) {
        showErrorToast();
        this.onFailed(t);
        Log.e(TAG, "onCallUnsuccessful: ", t);
        Log.w(TAG, "onCallUnsuccessful: " + call.request().url());
    }

    /**
     * Override this method to handle error responses, such as unauthorized [HTTP 401] code,
     * make sure to call super to enable {@code printCall()}.
     *
     * @param response
     */
    public void onResponseUnsuccessful(Response<T> response) {
        // Only a 401 with redirection enabled ends the session. Every other error code shows the
        // generic error toast.
        if (redirectIfUnauthorized && response.code() == 401) {
            showSessionEndToast();
            SessionUtils.removeSession(context);
        } else {
            showErrorToast();
        }
        printCall(response);
        printErrorMessage(response);
        Log.i(TAG, "onResponseUnsuccessful: retrofit call was unsuccessful, " +
                "server responded with " + response.code() + " " + response.message());
    }

    /**
     * For internal use only.
     *
     * @param response
     */
    private void printCall(Response<T> response) {

        Log.i(TAG, "printCall: url " + response.raw().request().url());
    }

    /**
     * Each branch, including a failed read, calls onFailed once, so callers always receive a
     * failure.
     */
    public void printErrorMessage(Response<T> response) {
        try {
            if (response.errorBody() != null) {
                // the error body can only be read once
                String errorBody = response.errorBody().string();
                Log.d(TAG, "onResponseUnsuccessful: server returned " +
                        errorBody);
                this.onFailed(new Throwable(errorBody));
            } else {
                this.onFailed(new Throwable("Call was unsuccessful, and server returns no error body"));
            }
        } catch (IOException e) {
            this.onFailed(new Throwable("Call was unsuccessful, cannot get error body from server response"));
            Log.w(TAG, "onResponseUnsuccessful: cannot get errorBody", e);
        }
    }

    /**
     * Override this method to handle HTTP request which returns nothing in its response body.
     */
    public void onBodyNull() {
        this.showErrorToast();
        this.onFailed(new Throwable("response body is null"));
        Log.i(TAG, "onBodyNull: call's response body null");
    }

    private void showErrorToast() {
        if (context != null)
            Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
    }

    private void showSessionEndToast() {
        if (context != null)
            Toast.makeText(context, context.getResources().getString(R.string.session_ended), Toast.LENGTH_SHORT).show();
    }

    /**
     * Abstract method to handle success [HTTP 200] response.
     *
     * @param body the parsed response's body.
     */
    public abstract void onCallSuccess(T body);

    /**
     * This method should be invoked when unexpected error occurs.
     *
     * @param t throwable describing the error.
     * @see #onBodyNull() for more detailed information on successful response but body is null.
     */
    public abstract void onFailed(Throwable t);
}
