/*
 * Shows the message centre as a RecyclerView list whose first item is a clinic summary row and
 * whose other items are system messages, all taken from one list of MessageBean objects owned by
 * the caller. getItemViewType picks the header type only for position 0, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills the row and attaches its click handler.
 * Tapping a content row marks it read on screen and in the LeanCloud message table, then parses
 * its goto info and opens the screen chosen by its goto type. Both holders get their views through
 * ButterKnife binding.
 */
package com.evrinix.doctor.ui.messagecentre;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.evrinix.doctor.R;
import com.evrinix.doctor.db.LeanCloudDBConfig;
import com.evrinix.doctor.db.LeanCloudMessageDB;
import com.evrinix.doctor.ui.clinic.ClinicDetailActivity;
import com.evrinix.doctor.ui.clinic.ClinicMemberListActivity;
import com.evrinix.doctor.ui.clinic.DoctorInfoActivity;
import com.evrinix.doctor.ui.clinic.MyClinicActivity;
import com.evrinix.doctor.ui.home.ConfigH5Manager;
import com.evrinix.doctor.ui.home.bean.HomeH5ConfigBean;
import com.evrinix.doctor.ui.messagecentre.bean.MessageBean;
import com.evrinix.doctor.ui.messagecentre.bean.MessageGotoInfo;
import com.evrinix.frame.utils.LogUtils;

import java.util.ArrayList;

public class MessageCenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    public static final String TAG="MessageCenterAdapter";
    /**
     * View type ids; position 0 always gets MESSAGE_HEADER and every other position
     * MESSAGE_CONTENT.
     */
    public static final int MESSAGE_HEADER=1;
    public static final int MESSAGE_CONTENT=2;

    private Context mContext;
    /**
     * Held by reference from the constructor, so edits the owner makes to this list show after it
     * notifies the adapter.
     */
    private ArrayList<MessageBean> mMessageBeanList;

    public MessageCenterAdapter(Context context, ArrayList<MessageBean> messageBeanList){
        mMessageBeanList=messageBeanList;
        mContext=context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LogUtils.d(TAG,"onCreateViewHolder");
        RecyclerView.ViewHolder viewHolder;
        // Any type other than MESSAGE_HEADER gets the content layout.
        if(viewType==MESSAGE_HEADER){
            viewHolder=new MessageHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_header,null));
        }else{
            viewHolder=new MessageContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item,null));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        LogUtils.d(TAG,"onBindViewHolder");
        // The click listeners below capture this bean, so a tap acts on the item bound now rather
        // than on whatever later fills the slot.
        final MessageBean bean=mMessageBeanList.get(position);
        if(getItemViewType(position)==MESSAGE_HEADER){
            final MessageHeaderViewHolder viewHolder=(MessageHeaderViewHolder) holder;
            LogUtils.e(TAG,"");
            if (mMessageBeanList != null && mMessageBeanList.size() > 0) {
                // Only a read state of exactly "1" hides the red dot; any other value shows it,
                // and a null state throws here.
                if(mMessageBeanList.get(position).mMsgReadState.equals("1")){
                    viewHolder.messagePointRed.setVisibility(View.GONE);
                } else {
                    viewHolder.messagePointRed.setVisibility(View.VISIBLE);
                }
                viewHolder.messageClinicInfo.setText(mMessageBeanList.get(position).mMsg);
            } else {
                viewHolder.messageClinicInfo.setText(R.string.clinic_no_message);
                viewHolder.messagePointRed.setVisibility(View.GONE);
            }
            // Tapping the header always opens the clinic message screen and leaves the read state
            // untouched.
            viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ClinicMessageActivity.class);
                    mContext.startActivity(intent);
                    if(!TextUtils.isEmpty(bean.mGroupId)) {
                        LogUtils.e(TAG,"----no updata localId="+bean.mLocalId);
                    }
                }
            });
        }else{
            final MessageContentViewHolder viewHolder=(MessageContentViewHolder) holder;
            viewHolder.messageTitle.setText(mMessageBeanList.get(position).mMsg);
            viewHolder.messageTime.setText(mMessageBeanList.get(position).mMsgTimeLine);
            LogUtils.e(TAG,"click state= "+bean.mMsgClickState);
            // Selected state styles unread rows: "1" clears selection on time, icon and title, and
            // any other value sets it.
            if(bean.mMsgReadState.equals("1")){
                viewHolder.messageTime.setSelected(false);
                viewHolder.messageTimeIcon.setSelected(false);
                viewHolder.messageTitle.setSelected(false);
            } else {
                viewHolder.messageTime.setSelected(true);
                viewHolder.messageTimeIcon.setSelected(true);
                viewHolder.messageTitle.setSelected(true);
            }
            viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is cleared before the group check, so even a row with no group id
                    // looks read after a tap.
                    viewHolder.messageTime.setSelected(false);
                    viewHolder.messageTimeIcon.setSelected(false);
                    viewHolder.messageTitle.setSelected(false);
                    // Only rows with a group id are written back and navigated; other rows stop
                    // here.
                    if(!TextUtils.isEmpty(bean.mGroupId)){
                        ContentValues contentValue = new ContentValues();
                        contentValue.put("m_click_state", 1);
                        contentValue.put("m_msg_read_state", 1);
                        contentValue.put("m_local_id", bean.mLocalId);
                        LogUtils.e(TAG,"---- localId="+bean.mLocalId);
                        // The table name is derived from the group id and m_local_id in the values
                        // picks the row; the bean is then set to "1" so a later rebind keeps it
                        // shown as read.
                        LeanCloudMessageDB.updateMessageTable(LeanCloudDBConfig.getMessagesTableName(bean.mGroupId),contentValue);
                        bean.mMsgReadState="1";

                        // Starting from an empty object lets an empty goto string still pass the
                        // checks below, which also cover a parse that yields null.
                        MessageGotoInfo gotoInfo=new MessageGotoInfo();
                        if (!TextUtils.isEmpty(bean.mGotoInfo)) {
                            gotoInfo=JSON.parseObject(bean.mGotoInfo,MessageGotoInfo.class);
                        }
                        // Type "1" opens the URL in the H5 page with sharing hidden, and only when
                        // a URL is present.
                        if("1".equals(bean.mGotoType)){
                            if(gotoInfo!=null&&!TextUtils.isEmpty(gotoInfo.url)) {
                                HomeH5ConfigBean configBean=new HomeH5ConfigBean();
                                configBean.isShowShare=false;
                                configBean.loadUrl=gotoInfo.url;
                                // mContext must be a FragmentActivity here or the cast throws.
                                ConfigH5Manager.getInstance().startH5Config((FragmentActivity)mContext, configBean);
                            }
                        }else if("2".equals(bean.mGotoType)){
                            if(gotoInfo!=null&&!TextUtils.isEmpty(gotoInfo.uid)) {
                                Intent intent = new Intent(mContext, ClinicDetailActivity.class);
                                intent.putExtra("clinic_id", gotoInfo.clinicId);
                                intent.putExtra("doctor_id", gotoInfo.uid);
                                mContext.startActivity(intent);
                            }
                        }else if("3".equals(bean.mGotoType)){
                            if(gotoInfo!=null&&!TextUtils.isEmpty(gotoInfo.uid)) {
                                Intent intent =new Intent(mContext, DoctorInfoActivity.class);
                                intent.putExtra("clinic_id",gotoInfo.clinicId);
                                intent.putExtra("doctor_id",gotoInfo.uid);
                                mContext.startActivity(intent);
                            }
                        }else if("4".equals(bean.mGotoType)){
                            // Type "4" needs a clinic id; is_oneself "2" is added only when the
                            // current doctor id equals the clinic master id.
                            if(gotoInfo!=null&&!TextUtils.isEmpty(gotoInfo.clinicId)) {
                                Intent intent = new Intent(mContext,ClinicMemberListActivity.class);
                                if (LeanCloudDBConfig.getDoctorId(null).equals(gotoInfo.clinicMasterId)){
                                    intent.putExtra("is_oneself", "2");
                                }
                                intent.putExtra("clinic_id", gotoInfo.clinicId);
                                mContext.startActivity(intent);
                            }
                        }else if("5".equals(bean.mGotoType)){
                            Intent intent =new Intent(mContext, MyClinicActivity.class);
                            mContext.startActivity(intent);
                        }else{
                            LogUtils.e(TAG,"---item gotoType="+bean.mGotoType);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        LogUtils.d(TAG,"getItemViewType");
        // Only the first position is the header, so the list must hold the clinic item at index 0.
        if (position == 0) {
            return MESSAGE_HEADER;
        } else {
            return MESSAGE_CONTENT;
        }
    }

    public static class MessageHeaderViewHolder extends RecyclerView.ViewHolder{

        @Bind(R.id.message_center_clinic)
        public View mView;
        @Bind(R.id.message_clinic_text)
        public TextView messageClinicText;
        @Bind(R.id.message_point_red)
        public ImageView messagePointRed;
        @Bind(R.id.message_clinic_info)
        public TextView messageClinicInfo;

        public MessageHeaderViewHolder(View itemView) {
            super(itemView);
            LogUtils.d(TAG,"MessageHeaderViewHolder");
            // Fills the annotated fields through the generated binder, so they are set before
            // onBindViewHolder reads them.
            ButterKnife.bind(this,itemView);
        }
    }

    public static class MessageContentViewHolder extends RecyclerView.ViewHolder{

        @Bind(R.id.message_center_system)
        public View mView;
        @Bind(R.id.message_time)
        public TextView messageTime;
        @Bind(R.id.message_time_icon)
        public ImageView messageTimeIcon;
        @Bind(R.id.message_title)
        public TextView messageTitle;

        public MessageContentViewHolder(View itemView) {
            super(itemView);
            LogUtils.d(TAG,"MessageContentViewHolder");
            ButterKnife.bind(this,itemView);
        }
    }

    @Override
    public int getItemCount() {
        LogUtils.d(TAG, "getItemCount");
        // A null list counts as empty, so no rows are created.
        return mMessageBeanList!=null?mMessageBeanList.size():0;
    }


}
