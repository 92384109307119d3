/*
 * Dialog that shows a download's progress as a bar, a percentage and a megabyte count. initDialog
 * inflates the layout and binds the views, so it must run before any setter. setMaxProgress must
 * run before setPercent and setLoadSize, because both divide by the stored maximum, which is 0
 * until then.
 */
package com.evrinix.doctor.download;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrinix.doctor.R;

import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * 自定义dialog进度显示
 */
public class CustomProgressDialog extends Dialog {

	private TextView mTvPercent;
	
	private TextView mTvProgress;
	
	private ProgressBar mBar;
	
	/**
	 * Bytes per megabyte (1024 × 1024), used to turn byte counts into the "M" figures.
	 */
	private static final double M_SIZE = 1048576;
	
	private LinearLayout dialogView;
	/**
	 * 最大进度
	 */
	private int maxSize;
		    
    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    protected CustomProgressDialog(Context context) {
        super(context);
    }

    protected CustomProgressDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    
    /**
     * 初始化对话框
     * @param context
     */
    public void initDialog(Context context){
		dialogView  = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.download_progress, null);
		mTvPercent = (TextView) dialogView.findViewById(R.id.percent);
		mTvProgress = (TextView) dialogView.findViewById(R.id.progress);
		mBar = (ProgressBar) dialogView.findViewById(R.id.download_bar);
		setContentView(dialogView);
    }
    
    /**设置当前进度
     * 
     * @param progress
     */
    public void setCurProgress(int progress){
    	this.mBar.setProgress(progress);
    }
    
    /**
     * 加载的大小
     */
    public void setLoadSize(int mSize){
    	// Builds "loaded/total M" with both sides rounded half-up to two decimals. For example,
    	// 5242880 of 10485760 bytes gives 5.00M/10.00M. If formatting throws, the text still ends
    	// in "M".
    	StringBuffer progress = new StringBuffer();
    	try {
    	progress.append(new BigDecimal(mSize/M_SIZE).setScale(2,BigDecimal.ROUND_HALF_UP)).append("M/")
    	.append(new BigDecimal(maxSize/M_SIZE).setScale(2,BigDecimal.ROUND_HALF_UP));
    	}catch (Exception e) {
			e.printStackTrace();
		}
    	progress.append("M");
    	this.mTvProgress.setText(progress.toString());
    }
    
    /**设置最大进度
     * 
     * @param maxProgress
     */
    public void setMaxProgress(int maxProgress){
    	maxSize = maxProgress;
    	// The same value bounds the bar and is kept in maxSize for the percent and size text.
    	this.mBar.setMax(maxProgress);
    }
    
    /**
     * 设置currentProgress
     */
    public void setPercent(int currentProgress){
    	NumberFormat numberFormat = NumberFormat.getInstance();   
    	//设置精确到小数点后2位   
    	numberFormat.setMaximumFractionDigits(2);   
    	// Float division keeps the fraction. For example, 1 of 3 bytes gives 33.333…, which the
    	// formatter cuts to 33.33%, using the default locale's separators.
    	String progress = numberFormat.format((float) currentProgress / maxSize * 100)+ "%"; 
    	mTvPercent.setText(progress);
    }
    
}
