/*
 * Shows one notice taken from AtMain.mNoticelist at the index passed in the "listNum" extra,
 * filling the title, memo and registration views. A link button appears only when the notice has a
 * non-empty URL, and tapping it opens that URL in another app. An ad controller is created after
 * the views and destroyed in onDestroy.
 */
package kr.co.welsafen.mergemasterv2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import kr.co.welsafen.mergemasterv2.common.AdControll;
import kr.co.welsafen.mergemasterv2.info.NoticeInfo;

public class AtNoticeRead extends Activity implements View.OnClickListener{
    private NoticeInfo mInfo;
    AdControll mAdcontroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.at_notice_read);

        // A missing "listNum" extra falls back to 0, the first notice; the list must already be
        // filled by AtMain.
        mInfo = AtMain.mNoticelist.get(getIntent().getIntExtra("listNum", 0));
        init();

        mAdcontroll = new AdControll(this, 0);
    }
    
    private void init(){
        ((TextView)findViewById(R.id.at_notice_title)).setText("[ " + mInfo.getTitle() + " ]");
        ((TextView)findViewById(R.id.at_notice_memo)).setText(mInfo.getMemo());
        ((TextView)findViewById(R.id.at_notice_regedit)).setText(mInfo.getReg_edit());
        
        // The link stays as the layout left it, with no click listener, when the URL is null or
        // empty.
        if(mInfo.getUrl() != null && !mInfo.getUrl().equals("")){
            findViewById(R.id.at_notice_link).setVisibility(View.VISIBLE);
            findViewById(R.id.at_notice_link).setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        if(mAdcontroll != null){
            mAdcontroll.destory();
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.at_notice_link:
            
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mInfo.getUrl()));
            // The URL is opened in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            
            break;

        default:
            break;
        }
        
    }
}
