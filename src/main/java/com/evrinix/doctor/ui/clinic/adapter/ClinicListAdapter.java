/*
 * Shows clinic search results, one row per clinic, with photo, name, an optional follower count,
 * title, department, hospital and a join button whose look follows the row's join status string.
 * setClinicLists must be called before the list view asks for a count. Tapping the button either
 * sends a join request (addClinic) or confirms an invitation (memberAddConfirmNet), depending on
 * the status. On a response with ret 1, the callback writes the new status into the shared list
 * item and calls notifyDataSetChanged, which redraws the button. Both requests show a progress
 * dialog, and both the success and error callbacks dismiss it.
 */
package com.evrinix.doctor.ui.clinic.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.constant.GlobalParameters;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.publicdialog.ProgressViewDialog;
import com.evrinix.doctor.ui.clinic.bean.ClinicSearchListBean;
import com.evrinix.doctor.utils.ImageLoaderUtils;
import com.evrinix.doctor.view.RoundedImageView;
import com.evrinix.frame.base.BaseActivity;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.ResUtil;
import com.evrinix.frame.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;

public class ClinicListAdapter extends BaseAdapter {

    /**
     * The activity supplies the layout inflater, the fragment manager for the progress dialog, and
     * the application context for the request queue.
     */
    private BaseActivity baseActivity;
    /**
     * The setter stores the caller's list by reference, so status changes written by the network
     * callbacks are visible to the caller through the same items.
     */
    private List<ClinicSearchListBean.ClinicList> clinicLists;

    /**
     * Holds the holder of the row bound most recently; getView reassigns it on every call, either
     * with a new holder or from the recycled view's tag.
     */
    private ViewHolder viewHolder;
    /**
     * Read once from GlobalParameters at construction and sent by addClinic, while
     * memberAddConfirmNet reads the doctor id again when it sends its request.
     */
    private String add_doctor_id;

    public ClinicListAdapter(BaseActivity baseActivity){
        this.baseActivity = baseActivity;
        this.add_doctor_id = GlobalParameters.getInstance().getDoctorId();
    }

    @Override
    public int getCount() {
        // Requires setClinicLists to have been called first, because the list is read without a
        // null check.
        return clinicLists.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers reach the items through getClinicLists
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered; its holder is stored as the
        // view's tag so that reused rows skip the findViewById lookups.
        if(convertView == null){
            convertView = baseActivity.getLayoutInflater().inflate(R.layout.adapter_cliniclist_item, null);
            viewHolder = new ViewHolder();
            viewHolder.faceImg = (RoundedImageView)convertView.findViewById(R.id.face_img);
            viewHolder.clinicNameTv = (TextView)convertView.findViewById(R.id.clinic_name_tv);
            viewHolder.valuedNumTv = (TextView)convertView.findViewById(R.id.valued_num_tv);
            viewHolder.doctorTitleTv = (TextView)convertView.findViewById(R.id.doctor_title_tv);
            viewHolder.departmentTv = (TextView)convertView.findViewById(R.id.department_tv);
            viewHolder.hospitalTv = (TextView)convertView.findViewById(R.id.hospital_tv);
            viewHolder.addTv = (TextView)convertView.findViewById(R.id.add_tv);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        ImageLoaderUtils.getImageLoaderUtils().displayImage(clinicLists.get(position).getFace(), viewHolder.faceImg,R.mipmap.face_icon);
        viewHolder.clinicNameTv.setText(clinicLists.get(position).getClinicName());
        viewHolder.doctorTitleTv.setText(clinicLists.get(position).getTitle());
        viewHolder.departmentTv.setText(clinicLists.get(position).getDepartment());
        viewHolder.hospitalTv.setText(clinicLists.get(position).getHospital());
        // An empty count hides the view with GONE, and a non-empty one sets it back to VISIBLE, so
        // a recycled row that was hidden shows again for the next item that has a count.
        if(!TextUtils.isEmpty(clinicLists.get(position).getValuedNum())){
            viewHolder.valuedNumTv.setVisibility(View.VISIBLE);
            viewHolder.valuedNumTv.setText(clinicLists.get(position).getValuedNum());
        }else{
            viewHolder.valuedNumTv.setVisibility(View.GONE);
        }
        // The current position is stored on the button on every bind, so after recycling the click
        // handler reads the row the button now shows.
        viewHolder.addTv.setTag(position);
        // The two finished states get a transparent background and gray text, and the two
        // actionable states get the add_btn drawable and white text; only "接受邀请" uses text size
        // 12. A null or unknown status falls through to the last branch and is drawn like "加入".
        // Every branch sets text, background, colour and size, so no style carries over from a
        // recycled row.
        if("已申请".equals(clinicLists.get(position).getJoinStatus())){
            viewHolder.addTv.setText("已申请");
            viewHolder.addTv.setBackgroundColor(ResUtil.getColor(R.color.transparent));
            viewHolder.addTv.setTextColor(ResUtil.getColor(R.color.gray_b0b0b0));
            viewHolder.addTv.setTextSize(14);
        }else if("已加入".equals(clinicLists.get(position).getJoinStatus())){
            viewHolder.addTv.setText("已加入");
            viewHolder.addTv.setBackgroundColor(ResUtil.getColor(R.color.transparent));
            viewHolder.addTv.setTextColor(ResUtil.getColor(R.color.gray_b0b0b0));
            viewHolder.addTv.setTextSize(14);
        }else if("加入".equals(clinicLists.get(position).getJoinStatus())){
            viewHolder.addTv.setText("加入");
            viewHolder.addTv.setBackgroundResource(R.drawable.add_btn);
            viewHolder.addTv.setTextColor(ResUtil.getColor(R.color.white));
            viewHolder.addTv.setTextSize(14);
        }else if("接受邀请".equals(clinicLists.get(position).getJoinStatus())){
            viewHolder.addTv.setText("接受邀请");
            viewHolder.addTv.setBackgroundResource(R.drawable.add_btn);
            viewHolder.addTv.setTextColor(ResUtil.getColor(R.color.white));
            viewHolder.addTv.setTextSize(12);
        }else{
            viewHolder.addTv.setText("加入");
            viewHolder.addTv.setBackgroundResource(R.drawable.add_btn);
            viewHolder.addTv.setTextColor(ResUtil.getColor(R.color.white));
            viewHolder.addTv.setTextSize(14);
        }
        // Only "加入" and "接受邀请" start a request. A tap on a finished row, or on an unknown status
        // that is only drawn like "加入", does nothing.
        viewHolder.addTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the Integer from setTag(position), and toString followed by
                // parseInt gives back that same number.
                int pos = Integer.parseInt(v.getTag().toString());
                if("加入".equals(clinicLists.get(pos).getJoinStatus())){
                    addClinic(pos,clinicLists.get(pos).getClinicId());
                }else if("接受邀请".equals(clinicLists.get(pos).getJoinStatus())){
                    memberAddConfirmNet(pos,clinicLists.get(pos).getClinicId());
                }

            }
        });
        return convertView;
    }

    /**
     * Stores the reference only and does not call notifyDataSetChanged, so the list view shows the
     * new data only once that is called.
     */
    public void setClinicLists(List<ClinicSearchListBean.ClinicList> clinicLists) {
        this.clinicLists = clinicLists;
    }

    public List<ClinicSearchListBean.ClinicList> getClinicLists() {
        return clinicLists;
    }

    class ViewHolder{
        RoundedImageView faceImg;
        TextView clinicNameTv;//诊所名称
        TextView valuedNumTv;//多少人关注
        TextView doctorTitleTv;//医生职称
        TextView departmentTv;//科室
        TextView hospitalTv;//医院
        TextView addTv;//加入
    }

    /**
     * Posts clinic_id, the stored doctor id and add_type "2" to the add-member URL. Example: a tap
     * on row 3 with status "加入" calls addClinic(3, id), and ret 1 sets row 3 to "已申请", so the
     * redraw turns its button gray and tapping it does nothing. Any other ret shows the response's
     * msg as a toast, and a null bean only closes the dialog.
     */
    public void addClinic(final int pos,String clinic_id){
        ProgressViewDialog.show(baseActivity.getSupportFragmentManager(), false);
        HashMap<String,Object> map = new HashMap<>();
        map.put("clinic_id",clinic_id);
        map.put("add_doctor_id",add_doctor_id);
        map.put("add_type","2");
        CommonNetHelper commonNetHelper = new CommonNetHelper(baseActivity, ConfigNet.getInstance().addClicMemberUrl, new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean familyDoctorBean) {
                ProgressViewDialog.dismissDialog();
                if(familyDoctorBean != null){
                    if(1 == familyDoctorBean.getRet()){
                        clinicLists.get(pos).setJoinStatus("已申请");
                        notifyDataSetChanged();
                    }else{
                        ToastUtil.showNetErrorMessage(familyDoctorBean.getMsg());
                    }
                }
            }
        }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object errorData) {
                // Only the dialog is closed and the status is left as it was, so the button still
                // sends the request when tapped again.
                ProgressViewDialog.dismissDialog();
            }
        });
        commonNetHelper.setMap(map);
        VolleyRequestController.getInstance(baseActivity.getApplicationContext()).sendRequest(commonNetHelper, this);
    }

    /**
     * Works like addClinic but posts clinic_id and doctor_id to the confirm-join URL, and on ret 1
     * marks the row "已加入", after which its button is gray and inactive.
     */
    public void memberAddConfirmNet(final int pos,String clinic_id){
        ProgressViewDialog.show(baseActivity.getSupportFragmentManager(), false);
        HashMap<String,Object> map = new HashMap<>();
        map.put("clinic_id",clinic_id);
        map.put("doctor_id", GlobalParameters.getInstance().getDoctorId());
        CommonNetHelper commonNetHelper = new CommonNetHelper(baseActivity, ConfigNet.getInstance().confirmJoinClinUrl, new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean familyDoctorBean) {
                ProgressViewDialog.dismissDialog();
                if(familyDoctorBean != null){
                    if(1 == familyDoctorBean.getRet()){
                        clinicLists.get(pos).setJoinStatus("已加入");
                        notifyDataSetChanged();
                    }else{
                        ToastUtil.showNetErrorMessage(familyDoctorBean.getMsg());
                    }
                }
            }
        }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object errorData) {
                // On failure the row stays "接受邀请", so the user can tap the button again.
                ProgressViewDialog.dismissDialog();
            }
        });
        commonNetHelper.setMap(map);
        VolleyRequestController.getInstance(baseActivity.getApplicationContext()).sendRequest(commonNetHelper, this);
    }

}
