/*
 * A NetDataHelper subclass that sends two form-encoded POST requests through Volley. Each request
 * reports a parsed FamilyDoctorBean to its own listener, or null on any Volley error, so callers
 * treat null as failure. Set the listeners before a response arrives, since results are dropped
 * while a listener is null. Both requests go to the queue that VolleyRequestController builds from
 * EvriNixVideoManager's context, so a context must already be stored there.
 */
package com.evrinix.yizhenvideo;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrinix.yizhenvideo.constants.ConfigSDK;
import com.evrinix.yizhenvideo.core.FamilyDoctorBean;
import com.evrinix.yizhenvideo.core.FamilyDoctorRequest;
import com.evrinix.frame.net.NetDataHelper;
import com.evrinix.yizhenvideo.core.NetDataListener;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.yizhenvideo.utils.VideoLogUtils;

import java.util.HashMap;

public class NetTestHelper extends NetDataHelper {
	private static final String TAG= "NetTestHelper"; 
	private NetDataListener<FamilyDoctorBean> mTestDataListener=null;
	private NetDataListener<FamilyDoctorBean> mEnterRoomListener=null;
	public void setmEnterRoomListener(NetDataListener<FamilyDoctorBean> listener){
		this.mEnterRoomListener=listener;
	}
	public void setmTestDataListener(NetDataListener<FamilyDoctorBean> listener){
		this.mTestDataListener=listener;
	}


	/**
	 * The parameter order mixes names and ids (toName, then fromName, then fromID), so callers
	 * must pass arguments in exactly this order.
	 */
	public void sendTestDataRequest(final String toID,final String toName,
									final String fromName,final String fromID,final String inqueryID) {

		StringBuffer url = new StringBuffer("http://provider.int.example/provider/group/v1");
		// This request starts from an empty map, unlike sendEnterRoomRequest, which starts from
		// the inherited publicParameters.
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("toID",toID);
		params.put("toName",toName);
		params.put("fromID",fromID);
		params.put("fromName",fromName);

		params.put("inqueryID",inqueryID);
		// HashMap iteration order is unspecified, so the order of keys in the body string is not
		// fixed.
		String post = paramstoString(params); 
		VideoLogUtils.e(TAG, url+post);

		FamilyDoctorRequest request = new FamilyDoctorRequest(Request.Method.POST, url.toString(),
				post, new Response.Listener<FamilyDoctorBean>() {

			@Override
			public void onResponse(FamilyDoctorBean response) {
				VideoLogUtils.e(TAG, "sendTestDataRequest===success");
				// The listener field is read when the response arrives, so a listener set after
				// sending still gets the result.
				if(mTestDataListener!=null)
					mTestDataListener.onUpdate(response);

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				VideoLogUtils.e(TAG, "sendTestDataRequest===fail");
				if(mTestDataListener!=null)
					mTestDataListener.onUpdate(null);
			}
		});

	
		VolleyRequestController.getInstance(EvriNixVideoManager.getInstance().getContext()).addToRequestQueueWithoutCache(request,this);
	}
	public void sendEnterRoomRequest(final String inqueryID,final String access_token) {

		// The path is appended directly to the configured domain, so the domain must end with a
		// slash to form a valid path.
		StringBuffer url =new StringBuffer(ConfigSDK.getInstance().domain+"doctor/v1/push_video_prompt");
		HashMap<String, Object> params = publicParameters();
		// These puts overwrite any same-named keys that publicParameters already supplied.
		params.put("access_token",access_token);
		params.put("inquery_id",inqueryID);

		String post = paramstoString(params);
		VideoLogUtils.e(TAG, url.toString());

		FamilyDoctorRequest request = new FamilyDoctorRequest(Request.Method.POST, url.toString(),
				post, new Response.Listener<FamilyDoctorBean>() {

			@Override
			public void onResponse(FamilyDoctorBean response) {
				VideoLogUtils.e(TAG, "sendEnterRoomRequest===success");
				if(mEnterRoomListener!=null)
					mEnterRoomListener.onUpdate(response);

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				VideoLogUtils.e(TAG, "sendEnterRoomRequest===fail");
				// As with the test request, a failed call is reported as onUpdate(null) rather
				// than through a separate error callback.
				if(mEnterRoomListener!=null)
					mEnterRoomListener.onUpdate(null);
			}
		});


		VolleyRequestController.getInstance(EvriNixVideoManager.getInstance().getContext()).addToRequestQueueWithoutCache(request,this);

	}
}
