/*
 * Shows the chat for one consultation, identified by an inquiry id, and lets the doctor send text
 * and pictures, write advice or end the consultation. On view creation the fragment restores that
 * inquiry's cached chat data from SharedPreferences and hands it to the inner ChatAdapter. It then
 * requests server history from the cached max id, and appends whatever comes back. Each outgoing
 * message is appended at once under a millisecond-based unsent id, and the send response replaces
 * that id with the server's read id as the message's chat id. Pictures come from camera or gallery
 * through PicSelectDialog callbacks; they are downscaled into a shared DCIM temp.jpg, uploaded as
 * multipart, then sent as a picture message. An instant-messaging handler reloads history for this
 * room between onResume and onPause, and onPause caches the adapter's data; a global layout
 * listener hides the operation panel while the soft keyboard is up.
 */
package com.evrinix.doctor.ui.chat;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.google.gson.Gson;
import com.evrinix.doctor.DoctorApplication;
import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.bean.ServiceTypeBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.constant.GlobalParameters;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.publicdialog.ProgressViewDialog;
import com.evrinix.doctor.publicdialog.PublicDialogUtils;
import com.evrinix.doctor.ui.ElectronicPrescriptionActivity;
import com.evrinix.doctor.ui.account.fileupload.MultipartDoctorRequest;
import com.evrinix.doctor.ui.account.fileupload.MultipartRequestParams;
import com.evrinix.doctor.ui.account.utils.ParseJson;
import com.evrinix.doctor.ui.chat.bean.ChatMsg;
import com.evrinix.doctor.ui.chat.bean.EventBean;
import com.evrinix.doctor.ui.chat.bean.EventRootBean;
import com.evrinix.doctor.ui.chat.bean.HistoryMsgBean;
import com.evrinix.doctor.ui.chat.bean.SendMsgBean;
import com.evrinix.doctor.ui.chat.bean.SimpleEventBean;
import com.evrinix.doctor.ui.disposeorder.WriteDoctorAdviceActivity;
import com.evrinix.doctor.ui.disposeorder.bean.FillDoctorAdviceBean;
import com.evrinix.doctor.ui.mine.activity.PatientCaseActivity;
import com.evrinix.doctor.utils.ImageLoaderUtils;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.DeviceInfoUtil;
import com.evrinix.frame.utils.PackageUtils;
import com.evrinix.frame.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChatFragment extends Fragment  implements PicSelectDialog.NoticeDialogListener {

    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_ZHENDAN_ID = "param1";
    private static final String ARG_ROOM_ID = "param2";
    private static final String ARG_SHOW_INPUT = "param3";

    /**
     * Inquiry id sent as inquery_id in every request and used in the SharedPreferences cache key;
     * it falls back to "123" only when arguments exist but lack this key.
     */
    private String mZhenDanID;
    /**
     * Compared with the conversation id of each incoming instant message to decide whether history
     * must be reloaded.
     */
    private String mRoomID;
    /**
     * When false, onCreateView hides both the input row and the operation panel.
     */
    private boolean mShowInput=true;

    private OnFragmentInteractionListener mListener;
    private RecyclerView mRecViewChat;
    private EditText mEditInput;
    private TextView mTextSend;
    private View mLayoutOpr;
    private View mLayoutSelPic;
    private View mLayoutWriteAdv;
    private View mLayoutOver;

    /**
     * Packs the three values into the argument bundle so they survive fragment re-creation;
     * onCreate unpacks them.
     */
    public static ChatFragment newInstance(String zhendanID,String roomID,boolean showInput) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ZHENDAN_ID, zhendanID);
        args.putString(ARG_ROOM_ID, roomID);
        args.putBoolean(ARG_SHOW_INPUT, showInput);
        fragment.setArguments(args);
        return fragment;
    }

    public ChatFragment() {
    }

    /**
     * With no argument bundle at all, mZhenDanID and mRoomID stay null and mShowInput keeps its
     * true default.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mZhenDanID = getArguments().getString(ARG_ZHENDAN_ID, "123");
            mRoomID=getArguments().getString(ARG_ROOM_ID,"0");
            mShowInput=getArguments().getBoolean(ARG_SHOW_INPUT,true);
        }

    }

    /**
     * Set only when onKeyBoardShow itself hid the panel, so onKeyBoardHide restores just that case
     * and never reveals a panel hidden because mShowInput is false.
     */
    boolean keyboardshow=false;
    /**
     * Runs on every layout pass while the keyboard is detected, but the GONE check makes only the
     * first pass act; with mShowInput false it always returns early. The scroll target is the item
     * count, one past the last index.
     */
    public void onKeyBoardShow(){

        if(mLayoutOpr.getVisibility()==View.GONE)
            return;

        mRecViewChat.smoothScrollToPosition(mRecViewChat.getAdapter().getItemCount());
        mLayoutOpr.setVisibility(View.GONE);
        keyboardshow=true;
    }

    /**
     * Called on every layout pass without a keyboard, not only when the keyboard closes, so both
     * steps must be harmless to repeat.
     */
    public void onKeyBoardHide(){

        if(mLayoutOpr.getVisibility()==View.GONE&&keyboardshow){
            keyboardshow=false;
            mLayoutOpr.setVisibility(View.VISIBLE);
        }

        // If the last fully visible row is the second-to-last item, scrolls by the panel's height
        // so the final row is not covered by the panel. For example, with 10 items and row 8 last
        // fully visible, the list moves up by the panel height.
        if(((LinearLayoutManager)mRecViewChat.getLayoutManager()).findLastCompletelyVisibleItemPosition()==mAdapter.getItemCount()-2)
        mRecViewChat.smoothScrollBy(0,(mLayoutOpr.getBottom()-mLayoutOpr.getTop()));
    }

    /**
     * Built in onViewCreated and removed in onDetach; removal needs this same instance.
     */
    ViewTreeObserver.OnGlobalLayoutListener listener;
    /**
     * Requires rootView and listener to be assigned first, which onViewCreated does before calling
     * it.
     */
    private void setListenerToRootView(){
       rootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);

    }

    /**
     * The host window's decor view, measured by isKeyboardShown and used to register and remove
     * the layout listener.
     */
    View rootView;
    /**
     * Treats the gap between the root's bottom and the visible frame's bottom as keyboard height.
     * At density 3 the threshold is 300 px: a root bottom of 2340 with a visible bottom of 1400
     * gives 940, so the keyboard counts as shown.
     */
    private boolean isKeyboardShown(View rootView) {
        final int SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD = 100;

        final Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);

        final DisplayMetrics metrics = rootView.getResources().getDisplayMetrics();
        final int heightDiff = rootView.getBottom() - r.bottom;
        /* Threshold size: dp to pixels, multiply with display density */
        return heightDiff > SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD * metrics.density;
    }

    /**
     * Binds the views the rest of the fragment uses; these fields must be set before onViewCreated
     * attaches listeners to them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_chat, container, false);
        mRecViewChat=(RecyclerView) view.findViewById(R.id.recViewChat);
        mEditInput=(EditText) view.findViewById(R.id.editInput);
        mTextSend=(TextView) view.findViewById(R.id.textSend);
        mLayoutOpr=view.findViewById(R.id.layoutOpr);
        mLayoutSelPic=view.findViewById(R.id.layoutSelPic);
        mLayoutWriteAdv=view.findViewById(R.id.layoutWriteAdv);
        mLayoutOver=view.findViewById(R.id.layoutOver);

        // Hiding layoutOpr here is also what makes onKeyBoardShow return early for read-only
        // chats.
        if(mShowInput){
            view.findViewById(R.id.layoutInput).setVisibility(View.VISIBLE);
            view.findViewById(R.id.layoutOpr).setVisibility(View.VISIBLE);
        }else{
            view.findViewById(R.id.layoutInput).setVisibility(View.GONE);
            view.findViewById(R.id.layoutOpr).setVisibility(View.GONE);
        }
        return view;
    }


    /**
     * Posts the inquiry id to the fill-advice endpoint behind a progress dialog. When ret is 1, it
     * opens WriteDoctorAdviceActivity with the returned recipe status and display flags; any other
     * ret shows the server message. A null result or bean, or a network error, only dismisses the
     * dialog.
     */
    public void writeCheckNet() {
        ProgressViewDialog.show(getChildFragmentManager(), false);
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("inquery_id",mZhenDanID);
                    CommonNetHelper helper = new CommonNetHelper(ConfigNet.getInstance().fillDoctorAdviceUrl, new CommonNetHelper.SuccessListener() {

                        @Override
                        public void responseData(FamilyDoctorBean results) {

                            ProgressViewDialog.dismissDialog();
                            if(results!=null&&results.getBean()!=null){
                                FillDoctorAdviceBean bean=(FillDoctorAdviceBean )results.getBean();
                                if(1==bean.getRet()){
                                    // Both branches start the same activity with the same extras;
                                    // the else branch first supplies an empty Data when none came
                                    // back, so the getters have an object to read.
                                    if(bean.getData()!=null&&"Y".equals(bean.getData().getHas_record())){
                                        //直接跳到写病历
                                        Intent intent = new Intent(getActivity(), WriteDoctorAdviceActivity.class);
                                        intent.putExtra("inquery_id",mZhenDanID);
                                        intent.putExtra("isCanMakeRecipe",bean.getData().getRecipe_status());
                                        intent.putExtra("complaints_show",bean.getData().getComplaints_show());
                                        intent.putExtra("diagnosis_show",bean.getData().getDiagnosis_show());
                                        intent.putExtra("proposal_show",bean.getData().getProposal_show());
                                        intent.putExtra("service_type", ServiceTypeBean.SERVICE_P);
                                        startActivity(intent);
                                    }else{
                                        if(bean.getData()==null) bean.setData(new FillDoctorAdviceBean.Data());
                                        //直接跳到写病历
                                        Intent intent = new Intent(getActivity(), WriteDoctorAdviceActivity.class);
                                        intent.putExtra("inquery_id",mZhenDanID);
                                        intent.putExtra("isCanMakeRecipe",bean.getData().getRecipe_status());
                                        intent.putExtra("complaints_show",bean.getData().getComplaints_show());
                                        intent.putExtra("diagnosis_show",bean.getData().getDiagnosis_show());
                                        intent.putExtra("proposal_show",bean.getData().getProposal_show());
                                        intent.putExtra("service_type", ServiceTypeBean.SERVICE_P);
                                        startActivity(intent);
                                    }
                                }else{
                                    ToastUtil.showMessage(bean.getMsg());
                                }
                            }
                        }
                    }, new CommonNetHelper.ErrorListener() {

                        @Override
                        public void responseErrorData(Object error) {
                            ProgressViewDialog.dismissDialog();

                        }
                    });
                    helper.setMap(map);
                    helper.setModel(FillDoctorAdviceBean.class);
                    VolleyRequestController.getInstance(DoctorApplication.getApp()).sendRequest(helper, this);

    }

    /**
     * Posts the inquiry id to the exit endpoint and finishes the host activity on success; on
     * error nothing happens and the chat stays open. It is reached only through the confirm button
     * of the end-consultation dialog.
     */
    public void exitChat(){
        HashMap<String, Object> map = new HashMap<>();
        map.put("inquery_id",mZhenDanID);

        CommonNetHelper helper = new CommonNetHelper(ConfigNet.getInstance().exitChat, new CommonNetHelper.SuccessListener() {

            @Override
            public void responseData(FamilyDoctorBean results) {
                Log.d("WF",results.getMsg());

                getActivity().finish();
            }
        }, new CommonNetHelper.ErrorListener() {

            @Override
            public void responseErrorData(Object error) {

            }
        });
        helper.setModel(SendMsgBean.class);
        helper.setMap(map);
        VolleyRequestController.getInstance(DoctorApplication.getApp()).sendRequest(helper, this);

    }

    /**
     * The order of steps matters: rootView is set before the layout listener is registered, and
     * mAdapter is created before loadHistoryMsg, whose callbacks use it.
     */
    @Override
    public void onViewCreated(View view,@Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    rootView = getActivity().getWindow().getDecorView();

        // Only the second button of the two-button dialog leads to exitChat; the first just closes
        // the dialog.
        mLayoutOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicDialogUtils.getInstance().showTwoButtonAlertDialog("", "确认结束问诊？",
                        getActivity(), "取消", "确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PublicDialogUtils.getInstance().dismissDialog();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PublicDialogUtils.getInstance().dismissDialog();
                                exitChat();
                            }
                        });
            }
        });

        mLayoutWriteAdv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeCheckNet();
            }
        });



        // PicSelectDialog reports the choice back through onCameraClick or onGalleryClick on this
        // fragment, which starts the matching activity for a result.
        mLayoutSelPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getChildFragmentManager();
                    PicSelectDialog dialog = new PicSelectDialog();
                dialog.setmListener(ChatFragment.this);
                dialog.show(fragmentManager, "sd");
            }
        });

        // Re-checks the keyboard on every global layout pass, so show and hide handling run often
        // and depend on their own guards.
        listener=new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if(isKeyboardShown(rootView))
                    onKeyBoardShow();
                else
                    onKeyBoardHide();

            }
        };
        setListenerToRootView();

        // Builds the outgoing message from the input, appends it with an unsent id, and then
        // clears the input. The text is then read back from chatMsg, because the input field is
        // already empty by the time sendMsg is called.
        View.OnClickListener textSendClick=new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ChatMsg chatMsg=new ChatMsg();
                chatMsg.setAct_type(ChatMsg.TYPE_ME);
                chatMsg.setChat_content(mEditInput.getText().toString());
                chatMsg.setDoctorName(GlobalParameters.getInstance().getmHomeDataBean().getData().getDoctor().getDoctorName());
                chatMsg.setFace(GlobalParameters.getInstance().getmHomeDataBean().getData().getDoctor().getFace());
                mAdapter.unSendAdd(chatMsg);
                mEditInput.getText().clear();
                mRecViewChat.scrollToPosition(mAdapter.getItemCount() - 1);
                sendMsg(chatMsg.getChat_content(), ChatMsg.MT_TEXT, chatMsg.getUnSendId());
            }
        };

        // The send button gets its click listener only while the input is non-empty, so empty text
        // cannot be sent; the color switch reflects that state. Until the first text change, this
        // code attaches no listener.
        mEditInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(mEditInput.getText().length()==0){
                    mTextSend.setTextColor(Color.parseColor("#B6B6B6"));
                    mTextSend.setOnClickListener(null);
                }else{
                    mTextSend.setTextColor(Color.parseColor("#0095EB"));
                    mTextSend.setOnClickListener(textSendClick);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mRecViewChat.setLayoutManager(new LinearLayoutManager(getContext()));
        makeData();

        //restore chat
        HistoryMsgBean.Data restoreData=restoreChatData(mZhenDanID);

        //pass data to adapter save chat;
        mAdapter=new ChatAdapter(restoreData);
        mRecViewChat.setAdapter(mAdapter);
        mRecViewChat.addItemDecoration(new ChatItemDecoration());
        mRecViewChat.scrollToPosition(mAdapter.getItemCount() - 1);
        // Uses the cached max id as read_id when a cache exists, otherwise "0".
        if(restoreData!=null){

            loadHistoryMsg(restoreData.getMax_id());
        }else{
            loadHistoryMsg("0");
        }
    }

    /**
     * Assigned in onViewCreated and read by the send, history, upload, cache-saving and
     * instant-message paths, all of which assume it already exists.
     */
    ChatAdapter mAdapter;
    private List<ChatMsg>  makeData(){
        List<ChatMsg> list=new ArrayList<>();
        for(int i=0;i<4;i++){
            ChatMsg chatMsg=new ChatMsg();
            if(i%2==0){
                chatMsg.setAct_type(ChatMsg.TYPE_OTHER);
            }else{
                chatMsg.setAct_type(ChatMsg.TYPE_ME);
            }
            chatMsg.setChat_content("hahaha");
            list.add(chatMsg);
        }
        return list;
    }

    /**
     * Posts the message with read_id "0". On success it looks up the list index that unSendAdd
     * recorded for unSendId, stores the returned read id there as chat_id, and drops the map
     * entry. For example, index 5 with read id 812 gives item 5 the chat_id "812". On error, the
     * entry stays in the map and the message keeps no chat_id.
     */
    public void sendMsg(final String content, String type, final long unSendId){
        HashMap<String, Object> map = new HashMap<>();
        map.put("inquery_id",mZhenDanID);
        map.put("chat_type",type);
        map.put("read_id","0");
        map.put("chat_content",content);

        CommonNetHelper helper = new CommonNetHelper(ConfigNet.getInstance().sendMsg, new CommonNetHelper.SuccessListener() {

            @Override
            public void responseData(FamilyDoctorBean results) {
                Log.d("WF",results.getMsg());
                long readID=((SendMsgBean) results.getBean()).getData().getRead_id();
                int index=mAdapter.mChatData.unSendIndexMap.get(unSendId);
                // Relies on getChat_list() returning the same list the adapter appends to, since
                // the index was taken from the adapter's list size.
                mAdapter.mChatData.getChat_list().get(index).setChat_id(String.valueOf(readID));
                mAdapter.mChatData.unSendIndexMap.remove(unSendId);
            }
        }, new CommonNetHelper.ErrorListener() {

            @Override
            public void responseErrorData(Object error) {

            }
        });
        helper.setModel(SendMsgBean.class);
        helper.setMap(map);
        VolleyRequestController.getInstance(DoctorApplication.getApp()).sendRequest(helper, this);

    }

    /**
     * Requests the inquiry's messages with allDocMsg "Y" from the given read id. Success appends
     * the returned list to the end of the adapter and scrolls to the bottom; failure only scrolls.
     */
    public void loadHistoryMsg(String readId){
        HashMap<String, Object> map = new HashMap<>();
        map.put("inquery_id",mZhenDanID);
        map.put("allDocMsg","Y");
        map.put("read_id",readId);


        CommonNetHelper helper = new CommonNetHelper(ConfigNet.getInstance().getHistoryMsg, new CommonNetHelper.SuccessListener() {

            @Override
            public void responseData(FamilyDoctorBean results) {
                Log.d("WF",results.getMsg());

                HistoryMsgBean historyMsgBean=(HistoryMsgBean)results.getBean();
                mAdapter.addAll(historyMsgBean.getData().getChat_list());
                mRecViewChat.scrollToPosition(mAdapter.getItemCount() - 1);
            }
        }, new CommonNetHelper.ErrorListener() {

            @Override
            public void responseErrorData(Object error) {
                mRecViewChat.scrollToPosition(mAdapter.getItemCount() - 1);
            }
        });
        helper.setModel(HistoryMsgBean.class);
        helper.setMap(map);
        VolleyRequestController.getInstance(DoctorApplication.getApp()).sendRequest(helper, this);

    }

    /**
     * Forwards the uri to the host only while attached; mListener is null before onAttach and
     * after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The host must implement OnFragmentInteractionListener, or attaching the fragment throws.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Removes the layout listener with the method available on the running API level. This needs
     * rootView, which onViewCreated sets.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        else
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
    }

    /**
     * Request codes that let onActivityResult tell a camera capture from a gallery pick.
     */
    private static int CAPTURE_IMAGE_CODE=1;
    private static int LOAD_IMAGE_CODE=0;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==CAPTURE_IMAGE_CODE){
            if(resultCode==Activity.RESULT_OK){
                try{
                    picOutput(getPicTempFile());
                    uploadPic(getPicTempFile());

                }catch (Exception e){

                }
            }
        }else if(requestCode==LOAD_IMAGE_CODE){
            if(resultCode==Activity.RESULT_OK){
                try{
                    picOutput(data.getData());
                    uploadPic(getPicTempFile());
                }catch (Exception e){

                }
            }
        }
    }

    /**
     * Builds a picture message whose content is the server-relative URL, appends it as unsent, and
     * sends it with type MT_PIC the same way text is sent.
     */
    public void onUploadSuccess(String imgUrl){
        ChatMsg chatMsg=new ChatMsg();
        chatMsg.setAct_type(ChatMsg.TYPE_ME);
        chatMsg.setChat_type(ChatMsg.MT_PIC);
        chatMsg.setChat_content(imgUrl);
        chatMsg.setDoctorName(GlobalParameters.getInstance().getmHomeDataBean().getData().getDoctor().getDoctorName());
        chatMsg.setFace(GlobalParameters.getInstance().getmHomeDataBean().getData().getDoctor().getFace());
        mAdapter.unSendAdd(chatMsg);
        mRecViewChat.scrollToPosition(mAdapter.getItemCount() - 1);
        sendMsg(imgUrl,ChatMsg.MT_PIC,chatMsg.getUnSendId());
    }

    /**
     * Uploads the file with type "hc", the access token (empty when no home data is loaded) and
     * app and device fields. The response is read as JSON: ret "1" passes data.image_url to
     * onUploadSuccess, another ret shows msg, and a null response shows the network error. If ret
     * is absent, nothing is shown.
     */
    private void uploadPic(File file){

        MultipartRequestParams params = new MultipartRequestParams();
        params.put("file", file);
        params.put("type", "hc");
        if(GlobalParameters.getInstance().getmHomeDataBean()!=null){
            params.put("access_token", GlobalParameters.getInstance().getmHomeDataBean().getData().getAccessToken());
        }else{
            params.put("access_token","");
        }
        params.put("app_version", PackageUtils.getVersionCode()+"");
        params.put("system", "android");
        params.put("system_version", DeviceInfoUtil.getVersionRELEASE()+"");
        params.put("phone_model", DeviceInfoUtil.getBrand()+"");
        params.put("meid", DeviceInfoUtil.getDeviceId()+"");
        params.put("p_version", PackageUtils.getVersionName()+"");
        MultipartDoctorRequest multipartDoctorRequest = new MultipartDoctorRequest(ConfigNet.getInstance().domainUrl+ConfigNet.getInstance().uploadImg, params, new Response.Listener() {

            @Override
            public void onResponse(Object o) {
                ProgressViewDialog.dismissDialog();
                ParseJson parseJson = new ParseJson();
                if(o!=null){
                    String ret = parseJson.getStrFromJson(o.toString(), "ret");
                    if (ret != null) {
                        if (ret.equals("1")) {
                            String data = parseJson.getStrFromJson(o.toString(), "data");
                            String imgUrl = parseJson.getStrFromJson(data, "image_url");

                            onUploadSuccess(imgUrl);
                        } else {
                            String message = parseJson.getStrFromJson(o.toString(), "msg");
                            ToastUtil.showMessage(message);
                        }
                    }
                }else{
                    ToastUtil.showMessage(R.string.network_error);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressViewDialog.dismissDialog();
                ToastUtil.showMessage(R.string.network_error);
            }
        });
        VolleyRequestController.getInstance(DoctorApplication.getApp()).addToRequestQueueWithoutCache(multipartDoctorRequest,this);
    }


    /**
     * Bounding box for uploaded pictures; the longer side is scaled to 800.
     */
    private static final int DST_PIC_THUMB_HEIGHT = 800;
    private static final int DST_PIC_THUMB_WIDTH = 800;
    /**
     * Overwrites src with a downscaled JPEG at quality 70. For 3200x2400, inSampleSize is
     * 3200/800 = 4 and the output is 800x600. For 2400x3200, wh is 0.75 and the output is
     * 600x800. Images under 800 give inSampleSize 0, which BitmapFactory treats as 1.
     */
    private void picOutput(File src){
        BitmapFactory.Options op=new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight; the bitmap it returns is null.
        op.inJustDecodeBounds=true;
        Bitmap bitmap=BitmapFactory.decodeFile(src.getPath(), op);
        int picWidth=op.outWidth;
        int picHeight=op.outHeight;
        float wh=(float) picWidth/picHeight;
        op.inSampleSize=picWidth>picHeight?picWidth/DST_PIC_THUMB_WIDTH:picHeight/DST_PIC_THUMB_WIDTH;
        op.inJustDecodeBounds=false;
        bitmap=BitmapFactory.decodeFile(src.getPath(), op);
        // inSampleSize shrinks only in coarse steps, so the exact size is set here. For 2000x1000,
        // a sample of 2 decodes 1000x500, which is then scaled to 800x400. A square image takes
        // the else branches and becomes 800x800.
        bitmap=Bitmap.createScaledBitmap(bitmap,picWidth>picHeight?DST_PIC_THUMB_WIDTH:(int)(DST_PIC_THUMB_HEIGHT*wh),picWidth>picHeight?(int)(DST_PIC_THUMB_WIDTH/wh):DST_PIC_THUMB_HEIGHT,false);
        try {
            // The stream opens the file that was just decoded, so the original capture is replaced
            // by the smaller JPEG.
            FileOutputStream out = new FileOutputStream(src);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70 , out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call yields the same DCIM/temp.jpg path, which is why the capture, the gallery copy and
     * the upload can each call it separately and still meet at one file. It returns null if
     * creating the directory or the File throws.
     */
    private File getPicTempFile(){
        File parentDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        String fileName = "temp.jpg";
        File out=null;
        try {
            parentDir.mkdirs();
            out=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + fileName);

        }catch (Exception e){
            return null;
        }
        return out;
    }

    /**
     * Uses the same sizing as the file version, but the content stream is read twice, because the
     * bounds pass consumes the first stream. The result goes into temp.jpg instead of over the
     * source. A missing uri is rethrown as RuntimeException, which the catch in onActivityResult
     * absorbs.
     */
    private void picOutput(Uri src){
        ContentResolver resolver=getActivity().getContentResolver();
        try {
            InputStream inputStream=resolver.openInputStream(src);
            File outputFile=getPicTempFile();
            BitmapFactory.Options op=new BitmapFactory.Options();
            op.inJustDecodeBounds=true;
            Bitmap bitmap=BitmapFactory.decodeStream(inputStream, null, op);
            int picWidth=op.outWidth;
            int picHeight=op.outHeight;

            float wh=(float) picWidth/picHeight;
            op.inSampleSize=picWidth>picHeight?picWidth/DST_PIC_THUMB_WIDTH:picHeight/DST_PIC_THUMB_WIDTH;
            op.inJustDecodeBounds=false;
            bitmap=BitmapFactory.decodeStream(resolver.openInputStream(src), null, op);
            bitmap=Bitmap.createScaledBitmap(bitmap,picWidth>picHeight?DST_PIC_THUMB_WIDTH:(int)(DST_PIC_THUMB_HEIGHT*wh),picWidth>picHeight?(int)(DST_PIC_THUMB_WIDTH/wh):DST_PIC_THUMB_HEIGHT,false);
            try {
                FileOutputStream out = new FileOutputStream(outputFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70 , out);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The camera app saves the full-size photo to the temp uri, and the result comes back under
     * CAPTURE_IMAGE_CODE.
     */
    @Override
    public void onCameraClick(DialogFragment dg) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getPicTempUri());
        startActivityForResult(intent,CAPTURE_IMAGE_CODE);
    }

    /**
     * Gives the same DCIM/temp.jpg path as getPicTempFile, but as a file uri for the camera
     * intent; it returns null on any exception.
     */
    private Uri getPicTempUri(){
        File parentDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        String fileName = "temp.jpg";
        File out=null;
        try {
            parentDir.mkdirs();
            out=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + fileName);
            return Uri.fromFile(out);
        }catch (Exception e){
            return null;
        }
    }


    /**
     * Opens the external image picker; the chosen image's uri comes back in data.getData() under
     * LOAD_IMAGE_CODE.
     */
    @Override
    public void onGalleryClick(DialogFragment dg) {
        Intent intent=new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, LOAD_IMAGE_CODE);
    }

    /**
     * Adapter over the chat list held in mChatData. Alongside it, it keeps the full URLs of all
     * picture messages in order, plus a map from each picture's relative URL to its position, so a
     * tapped picture opens the browser at the right page.
     */
    class ChatAdapter extends RecyclerView.Adapter<ChatViewHolder>{
        private HistoryMsgBean.Data mChatData;
        /**
         * A null argument becomes an empty Data, so a first visit with no cache still has a list;
         * pictures already in restored data are indexed up front.
         */
        public ChatAdapter(HistoryMsgBean.Data chatData) {
            if(chatData!=null)
                mChatData=chatData;
            else {
                mChatData=new HistoryMsgBean.Data();
            }
            mData =mChatData.getChat_list();
            for(ChatMsg msg:mData){
                updatePicIndex(msg);
            }
        }

        /**
         * add runs first, so size()-1 is this message's index. For example, with 7 messages before
         * the call the recorded index is 7, keyed by the current time in milliseconds.
         */
        public void unSendAdd(ChatMsg msg){
            add(msg);
            msg.setUnSendId(new Date().getTime());
            mChatData.unSendIndexMap.put(msg.getUnSendId(),mData.size()-1);
        }

        /**
         * The picture index is updated before the append, and notifyDataSetChanged redraws the
         * whole list.
         */
        public void add(ChatMsg msg){

            updatePicIndex(msg);
            mData.add(msg);
            notifyDataSetChanged();
        }
        private ArrayList<ProductImgVO> mPics=new ArrayList<>();
        /**
         * Keyed by relative URL, so two messages with the same URL share one entry holding the
         * later position.
         */
        private HashMap<String,Integer>mPicIndex=new HashMap<>();
        /**
         * Only MT_PIC messages add an entry; the browser URL is imgHostUrl followed by the chat
         * content.
         */
        private void updatePicIndex(ChatMsg msg){
            if(msg.getChat_type().equals(ChatMsg.MT_PIC)){

                ProductImgVO vo=new ProductImgVO();
                vo.image1=ConfigNet.getInstance().imgHostUrl+msg.getChat_content();
                mPics.add(vo);
                mPicIndex.put(msg.getChat_content(),mPics.indexOf(vo));
            }
        }
        private List<ChatMsg> mData;
        /**
         * Returned messages always go after the existing ones, whatever their ids.
         */
        public void addAll(List<ChatMsg> msgs){
            mData.addAll(msgs);
            notifyDataSetChanged();
            for(ChatMsg msg:msgs){
                updatePicIndex(msg);
            }
        }
        /**
         * viewType is the integer from getItemViewType, turned back into a string to match
         * ChatMsg's type constants. Me and other rows use different layouts with the same view
         * ids. Tip rows fill only textContent, leaving textName null, which onBindViewHolder uses
         * to spot them. Hidden rows get a HideViewHolder.
         */
        @Override
        public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ChatViewHolder chatViewHolder=null;
            switch (String.valueOf(viewType)){
                case ChatMsg.TYPE_ME:{
                    View view=getActivity().getLayoutInflater().inflate(R.layout.list_item_chat_me,parent,false);
                    chatViewHolder=new ChatViewHolder(view);
                    chatViewHolder.textContent=(TextView)view.findViewById(R.id.textContent);
                    chatViewHolder.imgPic=(ImageView)view.findViewById(R.id.imgPic);
                    chatViewHolder.imgFace=(ImageView)view.findViewById(R.id.imgFace);
                    chatViewHolder.textName=(TextView)view.findViewById(R.id.textName);
                    return  chatViewHolder;
                }

                case ChatMsg.TYPE_OTHER:{
                    View view=getActivity().getLayoutInflater().inflate(R.layout.list_item_chat_other,parent,false);
                    chatViewHolder=new ChatViewHolder(view);
                    chatViewHolder.textContent=(TextView)view.findViewById(R.id.textContent);
                    chatViewHolder.imgPic=(ImageView)view.findViewById(R.id.imgPic);
                    chatViewHolder.imgFace=(ImageView)view.findViewById(R.id.imgFace);
                    chatViewHolder.textName=(TextView)view.findViewById(R.id.textName);
                    return  chatViewHolder;
                }
                case ChatMsg.TYPE_TIP:{
                    View view=getActivity().getLayoutInflater().inflate(R.layout.list_item_chat_tip,parent,false);
                    chatViewHolder=new ChatViewHolder(view);
                    chatViewHolder.textContent=(TextView)view.findViewById(R.id.textTip);
                    return  chatViewHolder;
                }
                case ChatMsg.TYPE_HIDE:{
                    View view=getActivity().getLayoutInflater().inflate(R.layout.list_item_hide,parent,false);
                    return new HideViewHolder(view);
                }
            }
            return new ChatViewHolder(null);
        }

        /**
         * Skips hidden rows. Tip rows show the formatted send time followed by the event content.
         * Bubble rows set avatar and name by sender, then picture or text, then the optional
         * prescription link.
         */
        @Override
        public void onBindViewHolder(ChatViewHolder holder, final int position) {
            if(holder instanceof HideViewHolder)
                return;
            if(holder.textName==null){
                final EventBean eventBean=getEventBean(mData.get(position).getChat_content());
                String dateString = (String) DateFormat.format("yyyy-MM-dd hh:mm:ss", mData.get(position).getChat_send_time());
                holder.textContent.setText(dateString+eventBean.event_data.content);
                return;
            }
            String strFace=mData.get(position).getFace();
            String strName=mData.get(position).getDoctorName();
            // Own messages show the doctor's face from imgHostUrl plus the face path, or the
            // default drawable, and the stored name or a fixed fallback. Other messages show the
            // user name, and a tap on the face opens PatientCaseActivity with the patient id under
            // the "inquiry_id" key.
            if (mData.get(position).getAct_type().equals(ChatMsg.TYPE_ME)){
                if(!strFace.equals("")){
                    ImageLoaderUtils.getImageLoaderUtils().displayImage(ConfigNet.getInstance().imgHostUrl+mData.get(position).getFace(),holder.imgFace);
                }else{
                    holder.imgFace.setImageResource(R.drawable.doctor_image);
                }

                if(!Strings.isNullOrEmpty(strName)){
                    holder.textName.setText(strName);
                }else{
                    holder.textName.setText("医生小助手");
                }

            }else{
                holder.textName.setText(mData.get(position).getUser_name());
                holder.imgFace.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(getActivity(),PatientCaseActivity.class);
                        intent.putExtra("inquiry_id",mData.get(position).getPatient_id());
                        startActivity(intent);
                    }
                });
            }

            // Both visibilities are set in each branch because holders are recycled, and a holder
            // last used for a picture may now show text, or the reverse. A tap opens
            // ImageBrowserActivity with every picture and this picture's index.
            if (mData.get(position).getChat_type().equals(ChatMsg.MT_PIC)){
                holder.imgPic.setVisibility(View.VISIBLE);
                holder.textContent.setVisibility(View.GONE);
                ImageLoaderUtils.getImageLoaderUtils().displayImage(ConfigNet.getInstance().imgHostUrl+mData.get(position).getChat_content(),holder.imgPic);
                holder.imgPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent=new Intent(getActivity(), ImageBrowserActivity.class);
                        intent.putExtra(ImageBrowserActivity.LOAD_IMG,mPics);
                        intent.putExtra("position",mPicIndex.get(mData.get(position).getChat_content()));
                        startActivity(intent);
                    }
                });
            }else {
                holder.imgPic.setVisibility(View.GONE);
                holder.textContent.setVisibility(View.VISIBLE);
                holder.textContent.setText(mData.get(position).getChat_content());
            }

            // For event 2002, the text set above is replaced by the event content plus a fixed
            // link line. The span runs from the end of the content over the 10 appended
            // characters, the newline and the label. LinkMovementMethod is needed so the
            // ClickableSpan receives taps, which open ElectronicPrescriptionActivity with the
            // event's recipe id.
            if (mData.get(position).getChat_type().equals(ChatMsg.MT_EVENT)) {
                final EventBean eventBean = getEventBean(mData.get(position).getChat_content());
                if (eventBean.event_id == 2002) {
                    SpannableString ss=new SpannableString(eventBean.event_data.content+"\n查看诊断及处方详情");
                    int clickLen=eventBean.event_data.content.length();
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent=new Intent(getActivity(),ElectronicPrescriptionActivity.class);
                            intent.putExtra(ElectronicPrescriptionActivity.RECIPE_ID,String.valueOf(eventBean.event_data.recipe_id));
                            startActivity(intent);
                        }
                    };
                    ss.setSpan(clickableSpan, clickLen, clickLen+10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#0095eb")),clickLen,clickLen+10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.textContent.setText(ss);
                    holder.textContent.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        }

        /**
         * Event messages that fail to parse, or whose id is neither 1001 nor 2002, become hidden
         * rows. Event 1001 becomes a tip row, and event 2002 is drawn as an ordinary bubble of its
         * sender. Every other message uses its act type directly.
         */
        @Override
        public int getItemViewType(int position) {
            Integer.valueOf(mData.get(position).getAct_type());
            if(mData.get(position).getChat_type().equals(ChatMsg.MT_EVENT)){
                EventBean eventBean=getEventBean(mData.get(position).getChat_content());
                if(eventBean==null){
                    return Integer.valueOf(ChatMsg.TYPE_HIDE);
                }

                if(eventBean.event_id==1001){
                    return Integer.valueOf(ChatMsg.TYPE_TIP);
                }else if(eventBean.event_id==2002){
                    return Integer.valueOf(mData.get(position).getAct_type());
                }else {
                    return Integer.valueOf(ChatMsg.TYPE_HIDE);
                }

            }

            return Integer.valueOf(mData.get(position).getAct_type());
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }

    /**
     * Its fields are filled in onCreateViewHolder rather than here; tip holders set only
     * textContent.
     */
    class ChatViewHolder extends RecyclerView.ViewHolder{

        public ChatViewHolder(View itemView) {
            super(itemView);
        }

        TextView textName;
        TextView textContent;
        ImageView imgFace;
        ImageView imgPic;
    }

    /**
     * Marker type: onBindViewHolder returns immediately for it, so hidden rows bind nothing.
     */
    class HideViewHolder extends ChatViewHolder{
        public HideViewHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Reads event_id first, then parses again by shape. Events other than 1001 map straight to
     * EventBean. For 1001, event_data is a plain string, which is wrapped as the content of a new
     * EventBean. A null input or any parse exception yields null, which getItemViewType turns into
     * a hidden row.
     */
    public EventBean getEventBean(String strEventData){
        if(strEventData==null)
            return null;
        EventBean eventBean=null;
        try {
            Gson gson=new Gson();
            EventRootBean rootBean=gson.fromJson(strEventData,EventRootBean.class);
            if(rootBean.event_id!=1001){
                eventBean=gson.fromJson(strEventData,EventBean.class);
            }else{
                SimpleEventBean simpleEventBean=gson.fromJson(strEventData,SimpleEventBean.class);
                eventBean=new EventBean();
                eventBean.event_id=rootBean.event_id;
                eventBean.event_data=new EventBean.EventData();
                eventBean.event_data.content=simpleEventBean.event_data;
            }
        }catch (Exception e){
            return null;
        }
        return  eventBean;
    }

    /**
     * Unregisters first, so no history reload can start while paused, then caches the current chat
     * data.
     */
    @Override
    public void onPause() {
        AVIMMessageManager.unregisterMessageHandler(AVIMMessage.class,customMsgHandle);
        super.onPause();
        saveChatData(mZhenDanID);
    }

    /**
     * Stores the adapter's whole Data object as JSON in the private "chat" preferences under
     * "chatCache_" plus the inquiry id; for inquiry 42 the key is chatCache_42. apply writes
     * asynchronously.
     */
    public void saveChatData(String zhenDanId){
        Gson gson=new Gson();
        String strChatData=gson.toJson(mAdapter.mChatData);
        SharedPreferences sp=getActivity().getSharedPreferences("chat", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString("chatCache_"+zhenDanId,strChatData);
        editor.apply();
    }

    /**
     * Returns null when nothing is cached for this inquiry, which sends the history request from
     * read id "0".
     */
    public HistoryMsgBean.Data restoreChatData(String zhenDanId){

        SharedPreferences sp=getActivity().getSharedPreferences("chat", Context.MODE_PRIVATE);
        String strChatData=sp.getString("chatCache_"+zhenDanId,null);
        if(strChatData!=null){
            Gson gson=new Gson();
            return gson.fromJson(strChatData,HistoryMsgBean.Data.class);
        }
        return null;
    }

    /**
     * One instance is kept, so onPause unregisters exactly the handler onResume registered.
     */
    CustomMsgHandle customMsgHandle=new CustomMsgHandle();
    /**
     * Registration is paired with the unregister in onPause, so live messages trigger reloads only
     * while the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        AVIMMessageManager.registerMessageHandler(AVIMMessage.class,customMsgHandle);
    }

    /**
     * Reacts only to messages whose conversation id equals mRoomID, by reloading history from the
     * current max id; any exception is dropped. Receipts and events only pass to the base handler.
     */
    class CustomMsgHandle extends AVIMMessageHandler {
        @Override
        public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
            super.onMessage(message, conversation, client);
            try {
                if(mRoomID!=null&&mRoomID.equals(message.getConversationId())){
                    loadHistoryMsg(mAdapter.mChatData.getMax_id());
                }
            }catch (Exception e){

            }
        }

        @Override
        public void onMessageReceipt(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
            super.onMessageReceipt(message, conversation, client);
        }

        @Override
        public void processEvent(int eventCode, Object subject, Object extra, Object eventObject) {
            super.processEvent(eventCode, subject, extra, eventObject);
        }
    }
}
