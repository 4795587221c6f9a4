package com.dorvetor.inhouse.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.dorvetor.inhouse.Login;
import com.dorvetor.inhouse.models.PointModel;

/**
 * Stores the session in PreferenceUtils under keys prefixed with its file name.
 */
public class SessionUtils {
    public static final String TAG = SessionUtils.class.getSimpleName();

    public static final String PREF_API_TOKEN = PreferenceUtils.PREF_NAME + ".inhouse_token";
    public static final String PREF_USER = PreferenceUtils.PREF_NAME + ".inhouse_user";

    /**
     * Same as {@link PreferenceUtils#getData(Context, String, String)} with {@code PREF_API_TOKEN} as key.
     *
     * @param c
     * @see PreferenceUtils
     */
    public static String getApiToken(Context c) {
        return PreferenceUtils.getData(c, PREF_API_TOKEN, "");
    }

    /**
     * Same as {@link PreferenceUtils#setData(Context, String, String)} with {@code PREF_API_TOKEN} as key,
     * the token is stored with a "Bearer " prefix.
     *
     * @param c
     * @see PreferenceUtils
     */
    public static void setApiToken(Context c, String token) {
        // The prefix is added on every save, so pass the raw token only.
        PreferenceUtils.setData(c, PREF_API_TOKEN, "Bearer " + token);
    }

    /**
     * @param c
     * @param user the user to be saved in the preferences as json.
     * @see PreferenceUtils
     */
    public static void setUser(Context c, PointModel user) {
        PreferenceUtils.setData(c, PREF_USER, new Gson().toJson(user));
    }

    /**
     * @param c
     * @see PreferenceUtils
     */
    public static PointModel getUser(Context c) {
        // Gson returns null for an empty string, so this is null when no user has been saved.
        return new Gson().fromJson(PreferenceUtils.getData(c, PREF_USER, ""),
                PointModel.class);
    }

    /**
     * Sets the token and user to the android's preference.
     *
     * @param c
     * @param token
     * @param user
     * @see #getUser(Context)
     * @see #getApiToken(Context)
     */
    public static void setSession(Context c, String token, PointModel user) {
        setApiToken(c, token);
        setUser(c, user);
        // user must not be null. IDUSER takes the point id, not a user id.
        CONSTANTS.IDUSER = user.getIdPoint();
    }

    /**
     * Remove the saved user, open the login screen and finish the current activity.
     *
     * @param context
     */
    public static void removeSession(Context context) {
        // Only the user entry is cleared, and the stored token stays in place.
        PreferenceUtils.removeData(context, SessionUtils.PREF_USER);
        context.startActivity(new Intent(context, Login.class));
        // Finishing only works when the context is an Activity. Otherwise the failure is logged
        // and login still opens.
        try {
            ((Activity) context).finish();
        } catch (Exception e) {
            Log.e(TAG, "cannot finish activity", e);
        }
    }
}
