/*
 * Shows a list of cancellation reasons, each row with a check image marking the chosen one. The
 * caller supplies two parallel arrays through the setters before the list is attached: the reason
 * texts and their status flags. getView pairs them by position and reuses recycled rows through a
 * holder stored in each row's tag.
 */
package com.evrinix.doctor.ui.disposeorder.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinix.doctor.R;
import com.evrinix.doctor.ui.disposeorder.CancelDiagnosisActivity;

public class CancelDiagnosisAdapter extends BaseAdapter {

    private CancelDiagnosisActivity activity;
    /**
     * Scratch reference to the holder of the row being bound; each row view keeps its own holder
     * in its tag.
     */
    private ViewHolder viewHolder;
    /**
     * Parallel to radioBtnStatus. Its length sets the row count, so it must be set before getCount
     * is first called.
     */
    private String[] cancelCause;
    /**
     * One flag per reason, and only the value 1 shows the check image. It must be at least as long
     * as cancelCause. The array is held by reference, so the caller can change a flag in place and
     * then refresh the list.
     */
    private int[] radioBtnStatus;

    public CancelDiagnosisAdapter(CancelDiagnosisActivity activity){
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return cancelCause.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = activity.getLayoutInflater().inflate(R.layout.adapter_cancel_diagnosis_item, null);
            viewHolder = new ViewHolder();
            viewHolder.cancelCauseText = (TextView)convertView.findViewById(R.id.cancel_cause_text);
            viewHolder.radioImage = (ImageView) convertView.findViewById(R.id.radio_image);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.cancelCauseText.setText(cancelCause[position]);
        // Both branches set the visibility, so a recycled row never keeps the previous row's check
        // image.
        if (radioBtnStatus[position] == 1){
            viewHolder.radioImage.setVisibility(View.VISIBLE);
        }else {
            viewHolder.radioImage.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setCancelCause(String[] cancelCause){
        this.cancelCause = cancelCause;
    }

    public void setRadioBtnStatus(int[] radioBtnStatus){
        this.radioBtnStatus = radioBtnStatus;
    }

    class ViewHolder{
        TextView cancelCauseText;
        ImageView radioImage;
    }
}
