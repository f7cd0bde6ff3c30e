/*
 * Launch screen of the toy camera: two buttons open the gallery or camera activity, each only when
 * AdControll.getADCCNT returns true. The ad control is restarted on every resume and released in
 * onDestroy.
 */
package kr.co.welsafen.mergemasterv2.toycamera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import kr.co.welsafen.mergemasterv2.R;
import kr.co.welsafen.mergemasterv2.common.AdControll;

public class ActivityMain extends Activity implements View.OnClickListener {
    /* AD Control */
    AdControll mAdControll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toycam_activity_main);
        mAdControll = new AdControll(this, 0);
        findViewById(R.id.button_gallery).setOnClickListener(this);
        findViewById(R.id.button_camera).setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.button_gallery:
                if (mAdControll.getADCCNT(this)) {
                    startActivity(ActivityGallery.class);
                }
                break;
            case R.id.button_camera:
                if (mAdControll.getADCCNT(this)) {
                    startActivity(ActivityCamera.class);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to this screen, including after the gallery or camera activity
        // closes.
        mAdControll.destoryAndRestart();
    }

    private void startActivity(final Class<?> clz) {
        // Overload taking a class, so each button opens its target with an explicit Intent.
        startActivity(new Intent(this, clz));
    }

    @Override
    protected void onDestroy() {
        if (mAdControll != null) {
            mAdControll.destory();
        }
        System.gc();
        super.onDestroy();
    }
}
