/*
 * Shows one card per clinic QR entry, with clinic and doctor details, the doctor's photo, and a QR
 * code bitmap generated on the device from the entry's URL through EncodingHandler. setData only
 * stores the list, and getCount treats a null list as empty, so the adapter can be attached before
 * the data arrives. The list view must be notified after setData before new cards appear.
 */
package com.evrinix.doctor.ui.clinic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.evrinix.doctor.R;
import com.evrinix.doctor.ui.clinic.bean.ClinicQRBean;
import com.evrinix.doctor.utils.EncodingHandler;
import com.evrinix.doctor.utils.ImageLoaderUtils;

import java.util.ArrayList;

public class ClinicQRAdapter extends BaseAdapter {

    Context mContext;

    LayoutInflater mInflater;

    /**
     * Stays null until setData is called; getView reads it without a check and relies on being
     * asked only for positions below getCount.
     */
    ArrayList<ClinicQRBean.QRInfo> mList;

    public ClinicQRAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<ClinicQRBean.QRInfo> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids do not tell rows apart and rows are identified by
        // position only.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The holder is a local variable, so each bind works only with the holder belonging to the
        // view being filled.
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.adapter_clinic_qr, null);
            holder.clinicName = (TextView) view.findViewById(R.id.clinic_name);
            holder.directorName = (TextView) view.findViewById(R.id.doctor_name);
            holder.face = (ImageView) view.findViewById(R.id.face_img);
            holder.qrImg = (ImageView) view.findViewById(R.id.qr_code);
            holder.department = (TextView) view.findViewById(R.id.doctor_depart);
            holder.title = (TextView) view.findViewById(R.id.doctor_title);
            holder.hospital = (TextView) view.findViewById(R.id.doctor_hospital);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ClinicQRBean.QRInfo qr = mList.get(i);
        ImageLoaderUtils.getImageLoaderUtils().displayImage(qr.getFace(), holder.face, R.mipmap.face_icon);

        holder.clinicName.setText(qr.getClinic_name());
        holder.directorName.setText(qr.getDoctor_name());
        holder.department.setText(qr.getDepartment());
        holder.title.setText(qr.getTitle());
        holder.hospital.setText(qr.getHospital());
        // The QR bitmap is encoded again every time a row is bound, with 400 passed as the size. The
        // image view is cleared first, so a null URL, which skips encoding, or a WriterException,
        // which is only logged, leaves it empty rather than showing another clinic's code.
        holder.qrImg.setImageDrawable(null);
        try {
            String url = qr.getQrcode_url();
            if (url != null) {
                Bitmap qrbitmap = EncodingHandler.createQRCode(url, 400);
                // Passing the context's resources lets the drawable take the display's density
                // instead of the default.
                BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), qrbitmap);
                holder.qrImg.setImageDrawable(bd);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    static class ViewHolder {
        TextView clinicName;
        TextView directorName;
        ImageView face;
        ImageView qrImg;
        TextView department;
        TextView title;
        TextView hospital;
    }
}
