/*
 * Holds the accumulated doctor rows of a clinic member search and binds each row to that doctor's
 * details and a status button. Tapping the button sends either an accept request or an add request
 * for the clinic id given at construction. Rows are appended by setData and removed by clearData;
 * the owner calls notifyDataSetChanged. The owner also reads the backing list through getList to
 * map tapped positions to doctors. Both requests are tagged with the adapter and show a progress
 * dialog that either listener dismisses.
 */
package com.evrinix.doctor.ui.clinic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.publicdialog.ProgressViewDialog;
import com.evrinix.doctor.ui.clinic.bean.ClinicMemberListBean;
import com.evrinix.doctor.utils.ImageLoaderUtils;
import com.evrinix.doctor.view.RoundedImageView;
import com.evrinix.frame.base.BaseActivity;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.ResUtil;
import com.evrinix.frame.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 界面管理者代表用来添加成员数据
 */
public class AddMemberListAdapter extends BaseAdapter {
    /**
     * The list is created here and only mutated, never replaced. getList and getData both return
     * this same instance, so changes made through them show up in the adapter.
     */
    ArrayList<ClinicMemberListBean.Doctor> list = new ArrayList<>();
    /**
     * Must be a BaseActivity, because both requests cast it to get the fragment manager for the
     * progress dialog.
     */
    Context mContext;
    LayoutInflater mInflater;
    String mClinicId;
    public ArrayList<ClinicMemberListBean.Doctor> getList() {
        return list;
    }
    public AddMemberListAdapter(Context c,String clinicId) {
        this.mContext = c;
        mInflater = LayoutInflater.from(c);
        mClinicId = clinicId;
    }
    /**
     * Appends rather than replaces; clearData must come first to start a new result set.
     */
    public void setData(ArrayList<ClinicMemberListBean.Doctor> data) {
        this.list.addAll(data);
    }
    public ArrayList<ClinicMemberListBean.Doctor> getData() {
        return this.list;
    }
    public void clearData() {
        this.list.clear();
    }
    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }
    @Override
    public Object getItem(int position) {
        // Rows are not exposed through getItem or getItemId; callers read getList instead.
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates its views once and stores them in the tag; a recycled row reuses the
        // stored holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_add_member, null);
            holder.doctor_img = (RoundedImageView) convertView.findViewById(R.id.face_img);
            holder.doctor_name = (TextView) convertView.findViewById(R.id.doctor_name);
            holder.doctor_title = (TextView) convertView.findViewById(R.id.doctor_title);
            holder.doctor_department = (TextView) convertView.findViewById(R.id.doctor_department);
            holder.doctor_hospital = (TextView) convertView.findViewById(R.id.doctor_hospital);
            holder.btn = (LinearLayout) convertView.findViewById(R.id.doctor_status);
            holder.doctor_status = (TextView) convertView.findViewById(R.id.btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Status mapping: an empty add_type or status shows the add button. Status "1" shows
        // accepted, with no action. Status "0" with add_type "0" shows accept. Status "0" with any
        // other add_type shows add. Any other status gives a blank button that does nothing.
        final ClinicMemberListBean.Doctor doctor = list.get(position);
        final TextView statusView = holder.doctor_status;
        String add_type = doctor.getAdd_type();
        String status = doctor.getStatus();
        // The flags are fixed when the row is bound, so the click listener acts on the state shown
        // at that moment.
        final boolean isAccept;//接受申请
        final boolean isAdd;//添加成员
        if (add_type.equals("") || status.equals("")) {
            isAdd = true;
            isAccept = false;
            statusView.setText(ResUtil.getString(R.string.doctor_not_applied));
            statusView.setTextColor(ResUtil.getColor(R.color.white));
            statusView.setBackgroundResource(R.drawable.add_btn);
        } else if (status.equals("1")) {//已接受
            isAdd = false;
            isAccept = false;
            statusView.setText(ResUtil.getString(R.string.doctor_applied));
            statusView.setTextColor(ResUtil.getColor(R.color.accepted_text_color));
            statusView.setBackgroundResource(R.color.white);
        } else if (status.equals("0")) {
            if (add_type.equals("0")) {//邀请未接受
                isAccept = true;
                isAdd = false;
                statusView.setText(ResUtil.getString(R.string.doctor_not_accepted));
                statusView.setTextColor(ResUtil.getColor(R.color.white));
                statusView.setBackgroundResource(R.drawable.add_btn);
            } else {
                isAccept = false;
                isAdd = true;
                statusView.setText(ResUtil.getString(R.string.doctor_not_applied));
                statusView.setTextColor(ResUtil.getColor(R.color.white));
                statusView.setBackgroundResource(R.drawable.add_btn);
            }
        }else{
            isAccept = false;
            isAdd = false;
            statusView.setText("");
            statusView.setBackgroundResource(R.color.white);
        }
        // Each bind sets a new listener, replacing the old one on a recycled view, so a tap acts
        // on the doctor currently shown.
        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAccept) {
                    // isAccept and isAdd are never both true, so a tap sends at most one request.
                    doRequestAccept(doctor, statusView);
                }
                if (isAdd) {
                    doRequestAdd(doctor);
                }
            }
        });
        holder.doctor_name.setText(doctor.getDoctor_name());
        holder.doctor_title.setText(doctor.getTitle());
        holder.doctor_department.setText(doctor.getDepartment());
        holder.doctor_hospital.setText(doctor.getHospital());
        String face = doctor.getFace();
        // face_icon is passed as the default image for the face view.
        ImageLoaderUtils.getImageLoaderUtils().displayImage(face,holder.doctor_img,R.mipmap.face_icon);
        return convertView;
    }

    static class ViewHolder {
        RoundedImageView doctor_img;
        TextView doctor_name;
        TextView doctor_title;
        TextView doctor_department;
        TextView doctor_hospital;
        LinearLayout btn;
        TextView doctor_status;
    }

    /**
     * 接受申请
     */
    private void doRequestAccept(final ClinicMemberListBean.Doctor doctor, final TextView doctor_status) {
        ProgressViewDialog.show(((BaseActivity) mContext).getSupportFragmentManager(), true);
        HashMap<String, Object> map = new HashMap<String, Object>();
        CommonNetHelper helper = new CommonNetHelper(ConfigNet.getInstance().confirmJoinClinUrl, new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean bean) {
                ProgressViewDialog.dismissDialog();
                // The server message is shown on every successful response; only ret 1 changes the
                // row.
                ToastUtil.showNetErrorMessage(bean.getMsg());
                if (bean.getRet() == 1) {
                    // The tapped view changes right away, before the list is rebound.
                    doctor_status.setText(ResUtil.getString(R.string.doctor_applied));
                    doctor_status.setTextColor(ResUtil.getColor(R.color.accepted_text_color));
                    doctor_status.setBackgroundResource(R.color.white);
                    // The row may show another doctor by now: the model keeps the status and the
                    // rows are bound again from it.
                    doctor.setStatus("1");
                    notifyDataSetChanged();
                }
            }
        }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object volleyErrorobject) {
                ProgressViewDialog.dismissDialog();
            }
        });
        map.put("clinic_id", mClinicId);
        map.put("doctor_id", doctor.getDoctor_id());
        helper.setMap(map);
        helper.setUseSimulation(false);
        // The adapter itself is the request tag.
        VolleyRequestController.getInstance(mContext).sendRequest(helper, this);
    }

    /**
     * 添加成员
     */
    private void doRequestAdd(final ClinicMemberListBean.Doctor doctor) {
        ProgressViewDialog.show(((BaseActivity) (mContext)).getSupportFragmentManager(), true);
        HashMap<String, Object> map = new HashMap<String, Object>();
        CommonNetHelper helper = new CommonNetHelper(ConfigNet.getInstance().addClicMemberUrl, new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean bean) {//添加成員列表
                ProgressViewDialog.dismissDialog();
                // An add response only shows the message. The doctor's status is unchanged, so the
                // row keeps its add button.
                ToastUtil.showNetErrorMessage(bean.getMsg());
            }
        }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object volleyErrorobject) {
                ProgressViewDialog.dismissDialog();
            }
        });
        map.put("clinic_id", mClinicId);
        map.put("add_doctor_id", doctor.getDoctor_id());
        // Always sends add_type "1", whatever the row's own add_type is.
        map.put("add_type", "1");
        helper.setMap(map);
        helper.setUseSimulation(false);
        VolleyRequestController.getInstance(mContext).sendRequest(helper, this);
    }
}
