/*
 * Shows clinic messages in a RecyclerView and opens the screen each message points to. Each row
 * shows the message text and the sender's nickname, with both marked selected while the message is
 * unread, plus the sender's face image when one is set. Tapping a row marks it read on screen, in
 * its group's message table and in the bean. It then parses the row's goto info JSON and picks a
 * destination by goto type 1 to 5. The constructor keeps the list it is given, so the activity's
 * inserts into that list appear once the adapter is notified.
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
import com.evrinix.doctor.utils.ImageLoaderUtils;
import com.evrinix.doctor.view.RoundedImageView;
import com.evrinix.frame.utils.LogUtils;

import java.util.ArrayList;

public class ClinicMessageAdapter extends RecyclerView.Adapter<ClinicMessageAdapter.ClinicMessageHolder>{

    private static final String TAG = "ClinicMessageAdapter";

    private ArrayList<MessageBean> messageBeanArrayList;
    private Context mContext;
    public ClinicMessageAdapter(Context context,ArrayList<MessageBean> list){
        messageBeanArrayList = list;
        mContext = context;
    }

    @Override
    public ClinicMessageAdapter.ClinicMessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout_* attributes on the row's root view in XML are not
        // applied.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_clinic_list_item, null);

        return new ClinicMessageHolder(view);
    }

    @Override
    public void onBindViewHolder(final ClinicMessageAdapter.ClinicMessageHolder holder,  int position) {
        final MessageBean bean = messageBeanArrayList.get(position);
        // The content view shows the nickname, and the title view shows the message text.
        holder.mClinicMessageContent.setText(bean.mNickName);
        holder.mClinicMessageTitle.setText(bean.mMsg);
        LogUtils.e(TAG,"click state= "+bean.mMsgClickState);
        // A read state of "1" clears selection on both texts; any other value sets it, which gives
        // unread rows the selected style. mMsgReadState must not be null here.
        if(bean.mMsgReadState.equals("1")){
            holder.mClinicMessageContent.setSelected(false);
            holder.mClinicMessageTitle.setSelected(false);
         }else{
            holder.mClinicMessageTitle.setSelected(true);
            holder.mClinicMessageContent.setSelected(true);
         }
        // When there is no face URL, no image is requested for the icon.
        if(!TextUtils.isEmpty(bean.mMsgFace)){
            ImageLoaderUtils.getImageLoaderUtils().displayImage(bean.mMsgFace, holder.mClinicIcon);
        }
        // The listener captures this position's bean and holder. Binding the holder again replaces
        // the listener with one for the new bean.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //change read state ,update data ;
                holder.mClinicMessageTitle.setSelected(false);
                holder.mClinicMessageContent.setSelected(false);
                // A message without a group id only loses its selected style: nothing is stored
                // and no screen opens.
                if(!TextUtils.isEmpty(bean.mGroupId)){
                    ContentValues contentValues = new ContentValues();
                    // The row is matched by its local id in the group's table, and its click and
                    // read states are both set to 1. The bean is updated as well, so a later
                    // rebind shows it as read.
                    contentValues.put("m_local_id", bean.mLocalId);
                    contentValues.put("m_click_state", 1);
                    contentValues.put("m_msg_read_state", 1);
                    LeanCloudMessageDB.updateMessageTable(LeanCloudDBConfig.getMessagesTableName(bean.mGroupId), contentValues);
                    bean.mMsgReadState = "1";
                    // Starts as an empty object so a message with no goto info still reaches the
                    // type checks. Every branch that reads gotoInfo also checks it for null after
                    // parsing.
                    MessageGotoInfo gotoInfo = new MessageGotoInfo();
                    if (!TextUtils.isEmpty(bean.mGotoInfo)) {
                        gotoInfo = JSON.parseObject(bean.mGotoInfo, MessageGotoInfo.class);
                    }
                    // Type 1 opens the url in the H5 screen with sharing turned off. mContext must
                    // be a FragmentActivity for the cast to succeed.
                    if("1".equals(bean.mGotoType)){
                        if(gotoInfo !=null && !TextUtils.isEmpty(gotoInfo.url)){
                            HomeH5ConfigBean homeBean = new HomeH5ConfigBean();
                            homeBean.isShowShare = false;
                            homeBean.loadUrl = gotoInfo.url;
                            ConfigH5Manager.getInstance().startH5Config((FragmentActivity) mContext,homeBean);
                        }
                    }else if("2".equals(bean.mGotoType)){
                        if(gotoInfo !=null && !TextUtils.isEmpty(gotoInfo.uid)){
                            Intent intent = new Intent(mContext, ClinicDetailActivity.class);
                            intent.putExtra("clinic_id", gotoInfo.clinicId);
                            intent.putExtra("doctor_id", gotoInfo.uid);
                            mContext.startActivity(intent);
                        }
                    }else if("3".equals(bean.mGotoType)){
                        if(gotoInfo !=null && !TextUtils.isEmpty(gotoInfo.uid)){
                            Intent intent = new Intent(mContext, DoctorInfoActivity.class);
                            intent.putExtra("clinic_id", gotoInfo.clinicId);
                            intent.putExtra("doctor_id", gotoInfo.uid);
                            mContext.startActivity(intent);
                        }
                     }else if("4".equals(bean.mGotoType)){
                        if(gotoInfo !=null && !TextUtils.isEmpty(gotoInfo.clinicId)){

                            Intent intent = new Intent(mContext, ClinicMemberListActivity.class);
                            String userId  = LeanCloudDBConfig.getDoctorId(null);
                            if(userId.equals(gotoInfo.clinicMasterId)){
                                intent.putExtra("is_oneself", "2");
                            }
                            intent.putExtra("clinic_id", gotoInfo.clinicId);
                            mContext.startActivity(intent);
                        }
                     }else  if("5".equals(bean.mGotoType)){
                        Intent intent = new Intent(mContext, MyClinicActivity.class);
                        mContext.startActivity(intent);
                     }else {
                        LogUtils.e(TAG,"---item gotoType="+bean.mGotoType);
                    }
                }

            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return messageBeanArrayList != null ? messageBeanArrayList.size() : 0;
    }

    public static class ClinicMessageHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.message_clinic_item)
        public View mView;
        @Bind(R.id.message_clinic_info)
        public TextView mClinicMessageTitle;
        @Bind(R.id.message_clinic_text)
        public TextView mClinicMessageContent;
        @Bind(R.id.message_clinic_icon)
        public RoundedImageView mClinicIcon;

        public ClinicMessageHolder(View view) {
            super(view);
            // Fills the fields above from this row's view.
            ButterKnife.bind(this, view);
        }
    }
}
