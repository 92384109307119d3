/*
 * Runs a camera preview and reads it one frame at a time. Each frame is asked for with a one-shot
 * preview callback, decoded on a background HandlerThread, and the result is posted back to the
 * main thread. The camera opens only when the surface exists and the camera permission is granted,
 * whichever of onResume, surfaceCreated or the permission result comes last. It is released in
 * onPause. A decoded text sets the handling flag and starts the clinic search; the flag stops new
 * frame requests until the search fails or finds nothing.
 */
package com.evrinix.doctor.zxing;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.publicdialog.ProgressViewDialog;
import com.evrinix.doctor.ui.clinic.ClinicDetailActivity;
import com.evrinix.doctor.ui.clinic.bean.ClinicSearchListBean;
import com.evrinix.frame.base.BaseActivity;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.ToastUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.HashMap;

/**
 * 扫描诊所二维码：相机预览帧交给 zxing 识别，识别出的内容作为 key_word 用 searchClinicList
 * （req_type 1，二维码搜索）查询，找到诊所就打开 ClinicDetailActivity 并关闭本页；
 * 没找到则提示后继续扫描。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final int REQUEST_CAMERA_PERMISSION = 1;

    private SurfaceView surfaceView;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; onResume uses it to decide whether to
     * open the camera at once or wait for the surface callback.
     */
    private boolean hasSurface;
    /**
     * Non-null only between a successful open and stopCamera; the main-thread result check treats
     * null as paused and drops a late decode result.
     */
    private Camera camera;
    private Camera.Size previewSize;
    /**
     * 识别出内容后到查询返回之前为 true，这段时间不再取预览帧。
     */
    private boolean handling;

    /**
     * Only the single decode thread uses the reader, and decode resets it after every frame.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * Created on the main thread, so it posts to the main looper; decode results come back through
     * it, and the camera and the handling flag are only touched there.
     */
    private Handler mainHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_capture);
        setHeaderTitle("扫一扫");
        surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
        // 解码放在后台线程，不卡预览
        decodeThread = new HandlerThread("qr_decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = surfaceView.getHolder();
        if (hasSurface) {
            startCamera(holder);
        } else {
            // The camera is opened later, from surfaceCreated.
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        stopCamera();
        // If the surface never appeared, the callback is removed so the next onResume does not add
        // it a second time; if the surface exists, the callback stays so surfaceDestroyed can
        // still clear hasSurface.
        if (!hasSurface) {
            surfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Quitting the looper drops any frame still queued for decoding.
        decodeThread.quit();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            startCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        // An empty grantResults, as from an interrupted request, counts as a refusal and closes
        // the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Without a surface yet, surfaceCreated opens the camera instead.
            if (hasSurface) {
                startCamera(surfaceView.getHolder());
            }
        } else {
            ToastUtil.showMessage("需要相机权限才能扫描二维码");
            finish();
        }
    }

    /**
     * 打开后置相机并开始预览；没有相机权限时先申请。已打开或正在关闭页面时什么都不做。
     */
    private void startCamera(SurfaceHolder holder) {
        // The null check stops a second open when onResume, surfaceCreated and the permission
        // result all reach here.
        if (camera != null || isFinishing()) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Stops here; onRequestPermissionsResult calls back in once the permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        // Camera 0 is used when no back-facing camera is found.
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        try {
            camera = Camera.open(cameraId);
            camera.setPreviewDisplay(holder);
        } catch (IOException | RuntimeException e) {
            // Releases the camera when open succeeded but setPreviewDisplay threw.
            stopCamera();
            ToastUtil.showMessage("无法打开相机");
            finish();
            return;
        }
        // The search loop left info describing the last camera it checked, so info is read again
        // for the chosen id.
        Camera.getCameraInfo(cameraId, info);
        camera.setDisplayOrientation(getDisplayOrientation(info));
        Camera.Parameters parameters = camera.getParameters();
        // Continuous focus is set only when the device lists it; otherwise the default focus mode
        // stays.
        if (parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // Read after setParameters, so it matches the frames the preview will deliver.
        previewSize = camera.getParameters().getPreviewSize();
        camera.startPreview();
        requestFrame();
    }

    /**
     * 预览画面相对屏幕要转的角度。
     */
    private int getDisplayOrientation(Camera.CameraInfo info) {
        int degrees = 0;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // Adding 360 keeps the value non-negative before the modulo. Example: sensor 90 and screen
        // rotation 0 give 90; sensor 0 and rotation 270 give (0 - 270 + 360) % 360 = 90.
        return (info.orientation - degrees + 360) % 360;
    }

    private void stopCamera() {
        if (camera != null) {
            // Clears the one-shot callback first, so no frame is delivered for a released camera.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 要下一帧预览来识别。
     */
    private void requestFrame() {
        // A one-shot callback delivers a single frame and must then be set again, so at most one
        // frame is ever in flight, and none while a search runs.
        if (camera != null && !handling) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // A frame without data or size is skipped by asking for the next one.
        if (data == null || previewSize == null) {
            requestFrame();
            return;
        }
        final int width = previewSize.width;
        final int height = previewSize.height;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                // Decoding runs on the decode thread; only the text crosses back to the main
                // thread.
                final String text = decode(data, width, height);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 页面已暂停或已有查询在进行
                        if (camera == null || handling) {
                            return;
                        }
                        // Null or empty text means no code was found in this frame.
                        if (TextUtils.isEmpty(text)) {
                            requestFrame();
                        } else {
                            // Set before the search starts, so requestFrame arms no further frames
                            // until the answer arrives.
                            handling = true;
                            searchClinic(text);
                        }
                    }
                });
            }
        });
    }

    /**
     * 在 NV21 预览帧的亮度数据中找二维码，找不到返回 null。
     */
    private String decode(byte[] data, int width, int height) {
        // The crop covers the whole frame from (0, 0) and is not mirrored; the source reads the
        // first width × height bytes, which form the NV21 luminance plane.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            // ReaderException covers codes that are not found, fail their checksum or have a bad
            // format; all of them give null.
            return reader.decode(bitmap).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Runs on success and on failure, so the next frame starts from a fresh reader.
            reader.reset();
        }
    }

    /**
     * 用二维码内容查诊所，参数与 JoinClinicActivity 的列表请求相同，req_type 为 1（二维码）。
     */
    private void searchClinic(String qrText) {
        // Dismissed in both the success and the error listener.
        ProgressViewDialog.show(getSupportFragmentManager(), true);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("req_type", "1");//搜索类型 0 关键字  1 二维码  2 筛选
        map.put("key_word", qrText);
        map.put("department_id", "");
        map.put("title_id", "");
        map.put("province", "");
        map.put("city", "");
        // Only the first clinic of the first page is ever used.
        map.put("page_index", "1");
        map.put("page_size", "15");
        CommonNetHelper helper = new CommonNetHelper(this, ConfigNet.getInstance().searchClinicList,
                new CommonNetHelper.SuccessListener() {
                    @Override
                    public void responseData(FamilyDoctorBean bean) {
                        ProgressViewDialog.dismissDialog();
                        ClinicSearchListBean result = null;
                        // The cast relies on the model class set with setModel below.
                        if (bean != null && bean.getBean() != null) {
                            result = (ClinicSearchListBean) bean.getBean();
                        }
                        // Success needs ret 1 and a non-empty clinic list; the first entry's id is
                        // opened.
                        if (result != null && result.getRet() == 1 && result.getData() != null
                                && result.getData().getClinicList() != null && result.getData().getClinicList().size() > 0) {
                            Intent intent = new Intent(CaptureActivity.this, ClinicDetailActivity.class);
                            intent.putExtra("clinic_id", result.getData().getClinicList().get(0).getClinicId());
                            startActivity(intent);
                            // Closes the scanner so that Back from the detail page does not return
                            // to it.
                            finish();
                        } else {
                            // The server's message is shown only for a ret other than 1 with a
                            // non-empty message; every other miss shows the generic not-found
                            // text.
                            if (result != null && result.getRet() != 1 && !TextUtils.isEmpty(result.getMsg())) {
                                ToastUtil.showMessage(result.getMsg());
                            } else {
                                ToastUtil.showMessage("没有找到二维码对应的诊所");
                            }
                            // Must come before requestFrame, which does nothing while handling is
                            // true.
                            handling = false;
                            requestFrame();
                        }
                    }
                }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object obj) {
                ProgressViewDialog.dismissDialog();
                // A failed request resumes scanning the same way a miss does.
                handling = false;
                requestFrame();
            }
        });
        helper.setMap(map);
        helper.setModel(ClinicSearchListBean.class);
        VolleyRequestController.getInstance(getApplicationContext()).sendRequest(helper, this);
    }
}
