/*
 * Dialog built from a caller-given layout that holds a single confirm button, a two-button row, a
 * message view and a title view. The constructor chooses which button set is visible and sizes the
 * window to a fixed width in dp, centered. The setters then look views up by id to fill in text,
 * colors and click listeners. No listener dismisses the dialog on its own, so each listener
 * decides whether to close it.
 */
package com.evrinix.doctor.publicdialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evrinix.doctor.R;

public class PublicAlertDialog extends Dialog {
    String message;
    View.OnClickListener leftBtnListener;
    View.OnClickListener rightBtnListener;
    View.OnClickListener confirmBtnListener;
    /**
     * Width in dp, multiplied by screen density to get pixels.
     */
    private int default_width = 260;
    boolean hasTwoButton = false;


    public PublicAlertDialog(Context context, int layout_id, int style_id, boolean hasTwoButtons) {
        super(context, style_id);
        setContentView(layout_id);

        // Both button groups get a visibility in either branch, so the layout's own defaults do
        // not decide it.
        if (hasTwoButtons){
            findViewById(R.id.dialog_twobtn_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.dialog_affirm_btn).setVisibility(View.GONE);
        }else{
            findViewById(R.id.dialog_affirm_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.dialog_twobtn_layout).setVisibility(View.GONE);
        }

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        float density = getDensity(context);
        // For example, 260 dp at density 3.0 gives 780 px; the int cast drops any fractional part.
        lp.width = (int) (default_width * density);
        lp.gravity= Gravity.CENTER;
        window.setAttributes(lp);
    }

    private float getDensity(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.density;
    }

    /**
     * Takes dp, and the window width is recomputed at once from the current density.
     */
    public void setWidth(int width){
        default_width = width;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (default_width * getDensity(getContext()));
        getWindow().setAttributes(lp);
    }

    public void setHeight(int height){
    }

    public void setLeftButtonListener(View.OnClickListener listener ){
        findViewById(R.id.dialog_leftbtn).setOnClickListener(listener);
    }

    public void setRightButtonListener(View.OnClickListener listener ) {
        findViewById(R.id.dialog_rightbtn).setOnClickListener(listener);
    }

    public void setConfirmListener(View.OnClickListener listener ){
        findViewById(R.id.dialog_affirm_btn).setOnClickListener(listener);
    }

    /**
     * 单按钮时使用
     */
    public void setConfirmButtonText(String txt){
        ((Button)findViewById(R.id.dialog_affirm_btn)).setText(txt );
    }

    public void setLeftButtonText(String txt, int color){
        ((Button)findViewById(R.id.dialog_leftbtn)).setText(txt);
        // -1 keeps the button's existing text color, which is what the shorter
        // showTwoButtonAlertDialog overload passes.
        if(color!=-1){
            ((Button)findViewById(R.id.dialog_leftbtn)).setTextColor(color);
        }
    }

    public void setRightButtonText(String txt, int color){
        ((Button)findViewById(R.id.dialog_rightbtn)).setText(txt);
        if(color!=-1){
            ((Button)findViewById(R.id.dialog_rightbtn)).setTextColor(color);
        }
    }

    public void setMessage(String txt){
        ((TextView)findViewById(R.id.dialog_message_tv)).setText(txt);
    }

    public void setDialogTitle(String txt){
        ((TextView)findViewById(R.id.dialog_title)).setText(txt);
        // The title view becomes visible only through this call.
        findViewById(R.id.dialog_title).setVisibility(View.VISIBLE);
    }


}
