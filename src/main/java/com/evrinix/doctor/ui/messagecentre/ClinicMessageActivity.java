/*
 * Lists the stored messages of the clinic group and adds new ones as they arrive. onCreate loads
 * stored messages for the clinic cid into mClinicMessageList, gives that same list to the adapter,
 * and registers this activity as the message callback. leanMessage then puts matching messages at
 * the top. showEmpty switches between the list and the empty text after the load and after each
 * insert. onDestroy unbinds the views and unregisters the callback.
 */
package com.evrinix.doctor.ui.messagecentre;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evrinix.doctor.R;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.db.LeanCloudMessageDB;
import com.evrinix.doctor.leancloud.LeancloudManager;
import com.evrinix.doctor.ui.messagecentre.bean.MessageBean;
import com.evrinix.frame.base.BaseActivity;
import com.evrinix.frame.utils.LogUtils;

import java.util.ArrayList;

public class ClinicMessageActivity extends BaseActivity implements LeancloudManager.LeancloudMessageCallBack {

    private static final String TAG = "ClinicMessageActivity";
    @Bind(R.id.clinic_message_rcview)
    RecyclerView mMessageRecyclerView;
    @Bind(R.id.clinic_message_empty)
    TextView mMessageEmpty;

    ClinicMessageAdapter mAdapter;
    ArrayList<MessageBean> mClinicMessageList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_clinic_message);
        // Must run before the views are used below, because it fills mMessageRecyclerView and
        // mMessageEmpty.
        ButterKnife.bind(this);
        setHeaderTitle(getString(R.string.clinic_messgae_title));
        mMessageRecyclerView.setLayoutManager(new LinearLayoutManager(ClinicMessageActivity.this));
        mClinicMessageList = LeanCloudMessageDB.queryMessageTable(ConfigNet.getInstance().leancloudClinicCid);
        mAdapter = new ClinicMessageAdapter(ClinicMessageActivity.this,mClinicMessageList);
        mMessageRecyclerView.setAdapter(mAdapter);
        LeancloudManager.getInstance().setMessageCallBack(this);
        showEmpty();
    }

    public void showEmpty(){
        // The choice depends on the current size, so this must be called after every change.
        // mClinicMessageList must already be set, as onCreate does.
        if(mClinicMessageList.size()>0){
            mMessageRecyclerView.setVisibility(View.VISIBLE);
            mMessageEmpty.setVisibility(View.GONE);
        }else{
            mMessageRecyclerView.setVisibility(View.GONE);
            mMessageEmpty.setVisibility(View.VISIBLE);
        }
   }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        LeancloudManager.getInstance().removeMessageCallBack(this);
    }


    @Override
    public void leanMessage(MessageBean bean) {
        LogUtils.e(TAG,"leanMessage bean ="+bean.mGroupId);
        // A message from any other group id is logged and otherwise dropped.
        if(ConfigNet.getInstance().leancloudClinicCid.equals(bean.mGroupId)){
            // The adapter holds this same list. Inserting at index 0 keeps the newest message
            // first, and notifyItemInserted(0) adds only that row instead of rebinding them all.
            mClinicMessageList.add(0,bean);
            mAdapter.notifyItemInserted(0);
            showEmpty();
        }
    }
}
