package com.evrinix.doctor.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.evrinix.doctor.R;

import java.util.List;

/**
 * 单选滚轮弹窗: a popup at the bottom of the activity with a wheel over items. OK passes the
 * chosen position and text to the listener and closes it; cancel, back or a touch outside
 * close it without a call. The wheel starts at the first item.
 */
public class WheelviewPop {

    public interface WheelPopListener {
        void ok_click(int position, String content);
    }

    private Activity mActivity;
    private PopupWindow mPopupWindow;
    private NumberPicker mPicker;

    public WheelviewPop(Activity activity, final List<String> items, final WheelPopListener listener) {
        mActivity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.wheelview_pop, null);
        mPicker = (NumberPicker) view.findViewById(R.id.wheelview_pop_picker);
        mPicker.setDisplayedValues(null);
        mPicker.setMinValue(0);
        mPicker.setMaxValue(items.size() - 1);
        mPicker.setDisplayedValues(items.toArray(new String[items.size()]));
        mPicker.setValue(0);
        mPicker.setWrapSelectorWheel(false);

        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside or back close the popup.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mPopupWindow.setOutsideTouchable(true);

        view.findViewById(R.id.wheelview_pop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        view.findViewById(R.id.wheelview_pop_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = mPicker.getValue();
                mPopupWindow.dismiss();
                if (listener != null) {
                    listener.ok_click(position, items.get(position));
                }
            }
        });
    }

    public void show() {
        mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
