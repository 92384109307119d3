/*
 * Turns a Volley error object into a user-facing message read from app resources. getMessage tests
 * the error's type from most to least specific and falls back to a slow-network message.
 * isServerProblem and handleServerError classify server and authentication failures and put the
 * HTTP status code into a message.
 */
package com.evrinix.frame.net;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.evrinix.doctor.R;
import com.evrinix.frame.utils.ResUtil;

public class VolleyErrorHelper {

    private static final String TAG = "VolleyErrorHelper";

    /**
     * Returns appropriate message which is to be displayed to the user
     * against the specified error object.
     */
    public static String getMessage(Object error) {

        // Order matters: in Volley, NoConnectionError is a subclass of NetworkError, so it must be
        // tested first or it would get the generic network message.
        if (error instanceof TimeoutError) {
            return ResUtil.getString(R.string.familydoctor_netWorkTimeOut);

        } else if (error instanceof NoConnectionError) {

            return ResUtil.getString(R.string.familydoctor_no_internet);
        } else if (error instanceof NetworkError) {
            return ResUtil.getString(R.string.familydoctor_networkerror);
        } else if (error instanceof ParseError) {
            return ResUtil.getString(R.string.familydoctor_network_response_parse_error);
        } else if (isServerProblem(error)) {
        }
        // Every case not matched above ends here, including null, server errors and authentication
        // errors.
        return ResUtil.getString(R.string.familydoctor_slow_network_speed);
    }

    /**
     * Indicates if the error is a server error or any authentication error
     *
     * @param error
     * @return
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * 若果是服务器错误情况
     *
     * @param error
     * @param context
     * @return
     */
    private static String handleServerError(Object error, Context context) {

        // Callers must pass a VolleyError; any other type makes this cast throw
        // ClassCastException.
        final VolleyError verror = (VolleyError) error;

        NetworkResponse response = verror.networkResponse;

        // When no HTTP reply was received, the generic network message is used; otherwise the
        // status code, for example 500, fills the format placeholder.
        if (response != null) {
            return String.format(ResUtil.getString(R.string.familydoctor_generic_server_error), response.statusCode);
        }
        return ResUtil.getString(R.string.familydoctor_networkerror);
    }
}
