/*
 * Holds one lazily built Volley queue and feeds requests into it. sendRequest either answers a
 * ConnectNetHelper from an asset file when simulation is on, or wraps it in a FamilyDoctorRequest
 * whose listeners forward the result to requestSuccess or requestNetDataFail. The other add
 * methods queue any prepared request with a tag and a cache flag. cancelPendingRequests drops
 * queued requests by tag.
 */
package com.evrinix.frame.net;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.evrinix.frame.net.util.FamilyDoctorHttpClient;
import com.evrinix.frame.utils.FileUtil;

import org.apache.http.client.HttpClient;

public class VolleyRequestController {

    public static final String TAG = "VolleyRequestController";
    /**
     * Shared instance from getInstance; because the constructor is public, other instances with
     * queues of their own can also exist.
     */
    private static volatile VolleyRequestController sInstance = null;
    private static HttpClient mHttpClient;
    private Context context = null;
    private RequestQueue mRequestQueue;
    private ConnectNetHelper connectNetHelper = null;

    public VolleyRequestController(Context context) {
        this.context = context;

    }

    /**
     * The first caller's Context is kept for the life of the singleton, and contexts passed by
     * later callers are ignored.
     */
    public static synchronized VolleyRequestController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VolleyRequestController(context);
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        // Built on first use, so no queue or HTTP client exists until something is sent; the
        // client is wrapped in a custom stack that Volley uses for transport.
        if (mRequestQueue == null) {
            mHttpClient = FamilyDoctorHttpClient
                    .createHttpClient(context);
            // Create a new request queue

            mRequestQueue = Volley.newRequestQueue(context,
                    new FamilyDoctorHttpClientStack(mHttpClient));
        }

        return mRequestQueue;
    }

    public void sendImageRequest(ImageRequest imageRequest) {
        getRequestQueue().add(imageRequest);
    }

    public void sendRequest(final ConnectNetHelper connectNetHelper,
                            Object tag) {
        this.connectNetHelper = connectNetHelper;
        // In simulation mode nothing is queued and requestSuccess runs on the calling thread; an
        // empty file path means neither callback runs.
        if (connectNetHelper.isUseSimulation()) {
            if (!TextUtils.isEmpty(connectNetHelper.getSimulationFilePath()))
                connectNetHelper.requestSuccess(FileUtil.readAssetsFile(context, connectNetHelper.getSimulationFilePath()));
        } else {

            FamilyDoctorRequest request = new FamilyDoctorRequest(connectNetHelper, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    connectNetHelper.requestSuccess(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    connectNetHelper.requestNetDataFail(error);
                }
            });
            request.setTag(tag);
            request.setShouldCache(false);
            // Replaces the 60-second policy set by FamilyDoctorRequest with 30 seconds and no
            // retries, so the 1.5 multiplier never applies.
            request.setRetryPolicy(new DefaultRetryPolicy(30000,
                    0, 1.5f));
            getRequestQueue().add(request);
        }

    }

    public <T> void addToRequestQueue(Request<T> req, Object tag,
                                      boolean shouldCache) {
        req.setTag(tag);
        req.setShouldCache(shouldCache);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueueWithoutCache(Request<T> req, Object tag) {
        addToRequestQueue(req, tag, false);
    }

    public <T> void addToRequestQueue(Request<T> req) {

        // Uses the class TAG, so cancelPendingRequests(TAG) cancels every request queued this way.
        addToRequestQueue(req, TAG, false);
    }

    public void cancelPendingRequests(Object tag) {
        // Before the first request no queue exists, so there is nothing to cancel.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
