/*
 * Shows the user's message list: on create it reads system messages from the local LeanCloud
 * message table, puts the latest clinic message in front, or a placeholder marked read carrying
 * the no-message text, and hands that list to MessageCenterAdapter. The list is shared with the
 * adapter, so each later change edits it in place and then notifies the adapter. onResume
 * refreshes the head item from the table and marks it unread when its group still has unread
 * messages, and incoming LeanCloud messages arrive through leanMessage while the activity is
 * registered, from onCreate until onDestroy.
 */
package com.evrinix.doctor.ui.messagecentre;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evrinix.doctor.R;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.db.LeanCloudMessageDB;
import com.evrinix.doctor.leancloud.LeancloudManager;
import com.evrinix.doctor.ui.messagecentre.bean.MessageBean;
import com.evrinix.frame.base.BaseActivity;
import com.evrinix.frame.utils.LogUtils;
import com.evrinix.frame.utils.ResUtil;

import java.util.ArrayList;

public class MyMessageActivity extends BaseActivity implements LeancloudManager.LeancloudMessageCallBack{
    private static final String TAG="MyMessageActivity";
    ArrayList<MessageBean> mSystemMessage;

    @Bind(R.id.message_center_rv)
    RecyclerView mRecyclerView;

    MessageCenterAdapter mMessageCenterAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_message_center);
        ButterKnife.bind(this);
        setHeaderTitle(ResUtil.getString(R.string.my_message_title));

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        ArrayList<MessageBean> clinicMessageList= LeanCloudMessageDB.queryMessageTable(ConfigNet.getInstance().leancloudClinicCid,1);
        mSystemMessage=LeanCloudMessageDB.queryMessageTable(ConfigNet.getInstance().leancloudSystemCid);
        // Index 0 must always hold a clinic item because the adapter draws position 0 as the
        // header.
        if(clinicMessageList.size() > 0) {
            mSystemMessage.add(0,clinicMessageList.get(0));
        } else {
            MessageBean bean = new MessageBean();
            bean.mMsg = ResUtil.getString(R.string.clinic_no_message);
            bean.mMsgReadState = "1";
            mSystemMessage.add(0,bean);
        }
        mMessageCenterAdapter=new MessageCenterAdapter(this,mSystemMessage);
        mRecyclerView.setAdapter(mMessageCenterAdapter);
        LeancloudManager.getInstance().setMessageCallBack(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<MessageBean> chatList = LeanCloudMessageDB.queryMessageTable(ConfigNet.getInstance().leancloudClinicCid, 1);
        if (chatList != null && chatList.size() > 0) {
            // Replacing rather than inserting keeps exactly one header item at index 0.
            mSystemMessage.remove(0);
            int unreadCount = LeanCloudMessageDB.queryMessageUnreadCount(chatList.get(0).mGroupId);
            if (unreadCount != 0) {
                chatList.get(0).mMsgReadState = "0";
            }
            mSystemMessage.add(0, chatList.get(0));
            mMessageCenterAdapter.notifyItemChanged(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        LeancloudManager.getInstance().removeMessageCallBack(this);
    }

    @Override
    public void leanMessage(MessageBean message) {
        LogUtils.e(TAG,"leanMessage ="+message.mGroupId);
        if(ConfigNet.getInstance().leancloudClinicCid.equals(message.mGroupId)){
            mSystemMessage.remove(0);
            mSystemMessage.add(0,message);
            mMessageCenterAdapter.notifyItemChanged(0);
        }else{
            // Messages from other groups go to index 1, so each new one appears right below the
            // header.
            mSystemMessage.add(1,message);
            mMessageCenterAdapter.notifyItemInserted(1);
        }
    }

}
