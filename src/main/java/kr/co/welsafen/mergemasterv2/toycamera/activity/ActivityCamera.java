package kr.co.welsafen.mergemasterv2.toycamera.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import kr.co.welsafen.mergemasterv2.R;
import kr.co.welsafen.mergemasterv2.common.AdControll;

/**
 * The camera counterpart of ActivityGallery: the device camera's preview is shown through a
 * GPUImageView, and the capture button saves what the view shows to the same pictures folder.
 * The camera is opened in onResume and released in onPause.
 */
public class ActivityCamera extends Activity implements View.OnClickListener, GPUImageView.OnPictureSavedListener {

    private static final int CAMERA_ID = 0;
    private GPUImageView mGPUImageView;
    private Camera mCamera;
    AdControll mAdControll;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        mAdControll = new AdControll(this, 0);
        mGPUImageView = (GPUImageView) findViewById(R.id.surfaceView);
        findViewById(R.id.button_capture).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCamera = Camera.open(CAMERA_ID);
        // The preview is turned by the sensor's mounting angle, and a front camera is mirrored.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(CAMERA_ID, info);
        boolean flipHorizontal = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        mGPUImageView.setUpCamera(mCamera, info.orientation, flipHorizontal, false);
    }

    @Override
    protected void onPause() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mAdControll != null) {
            mAdControll.destory();
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.button_capture:
                if (mAdControll.getADCCNT(this)) {
                    saveImage();
                    Toast.makeText(this, "sd카드의 토이카메라 폴더에 저장하였습니다.", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPictureSaved(final Uri uri) {
        Toast.makeText(this, "Saved: " + uri.toString(), Toast.LENGTH_SHORT).show();
    }

    private void saveImage() {
        final String fileName = System.currentTimeMillis() + ".jpg";
        mGPUImageView.saveToPictures("토이카메라", fileName, this);
    }
}
