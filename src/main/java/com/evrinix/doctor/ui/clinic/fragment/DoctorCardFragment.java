/*
 * Shows a doctor's personal card, built from home data that GlobalParameters already holds: name,
 * department, title, hospital, a QR code drawn from the card URL, and a face image loaded from the
 * image host. No request is made here. The view is built and filled only on the first
 * onCreateView, and later calls return the same view, so home data that changes after that is not
 * shown until a new fragment is created.
 */
package com.evrinix.doctor.ui.clinic.fragment;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.evrinix.doctor.R;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.constant.GlobalParameters;
import com.evrinix.doctor.ui.home.bean.HomeDataBean;
import com.evrinix.doctor.utils.EncodingHandler;
import com.evrinix.doctor.utils.ImageLoaderUtils;
import com.evrinix.doctor.view.LoadingView;
import com.evrinix.doctor.view.RoundedImageView;

public class DoctorCardFragment extends Fragment {
    View convertView;
    LoadingView mLoaderView;
    HomeDataBean bean;
    HomeDataBean.Doctor doctor;
    TextView mName;
    TextView mTitle;
    TextView mDepart;
    TextView mHosp;
    String mCodeUrl;
    ImageView mQRCode;
    Bitmap mBitmap;
    RoundedImageView mFace;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_doctor_personal_qr, null);
            mName = (TextView) convertView.findViewById(R.id.doctor_name);
            mDepart = (TextView) convertView.findViewById(R.id.doctor_depart);
            mHosp = (TextView) convertView.findViewById(R.id.doctor_hospital);
            mTitle = (TextView) convertView.findViewById(R.id.doctor_title);
            mFace = (RoundedImageView) convertView.findViewById(R.id.face_img);
            mQRCode = (ImageView) convertView.findViewById(R.id.qr_code);
            // Filled once, here, because the cached view is returned as it is on later calls.
            getDoctorInfo();
        }
        return convertView;
    }

    private void getDoctorInfo() {
        bean = GlobalParameters.getInstance().getmHomeDataBean();
        // If the home data or its data block is missing, the text views and images keep their
        // layout defaults.
        if (bean != null && bean.getData() != null) {
            doctor = bean.getData().getDoctor();
            setDoctorInfo();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setDoctorInfo() {
        mName.setText(doctor.getDoctorName());
        mDepart.setText(doctor.getDepartment());
        mTitle.setText(doctor.getTitle());
        mHosp.setText(doctor.getHostpital());
        try {
            mCodeUrl = bean.getData().getCordUrl();
            // An empty or null card URL skips encoding, so the QR view keeps its layout image.
            if (!TextUtils.isEmpty(mCodeUrl)) {
                // The QR bitmap is encoded from the card URL; the 400 is passed as is to
                // EncodingHandler.createQRCode.
                mBitmap = EncodingHandler.createQRCode(mCodeUrl, 400);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), mBitmap);
                mQRCode.setImageDrawable(bitmapDrawable);
            }
        } catch (WriterException e) {
            // An encoding failure is only logged, and the name and face are still filled in below.
            e.printStackTrace();
        }
        // The image host and the face path are joined with no separator added, so any slash
        // between them has to come from the two values themselves.
        String faceUrl = ConfigNet.getInstance().imgHostUrl + doctor.getFace();
        // R.mipmap.face_icon is passed with the URL as the image to use in place of a face that
        // cannot be shown.
        ImageLoaderUtils.getImageLoaderUtils().displayImage(faceUrl, mFace, R.mipmap.face_icon);
    }

}
