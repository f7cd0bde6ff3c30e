/*
 * Lists the messages the user has sent, read from the local database into a public static list
 * that PpomSendedMsgDetail also reads and edits. Tapping a row opens the detail screen with the
 * row position as the index. onResume notifies the adapter so that entries removed on the detail
 * screen stop showing.
 */
package kr.co.welsafen.mergemasterv2.ppom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import kr.co.welsafen.mergemasterv2.R;
import kr.co.welsafen.mergemasterv2.common.AdControll;
import kr.co.welsafen.mergemasterv2.common.AusPref;
import kr.co.welsafen.mergemasterv2.common.DbAdapter;
import kr.co.welsafen.mergemasterv2.ppom.adapter.PpomMsgListAdapter;
import kr.co.welsafen.mergemasterv2.ppom.info.PpomMessageInfo;

public class PpomSendedMsgList extends Activity implements AdapterView.OnItemClickListener{

	/**
	 * Shared with PpomSendedMsgDetail, which reads entries by index, removes them on delete, and
	 * reloads the list itself when it finds it null.
	 */
	public static ArrayList<PpomMessageInfo> mListInfo_ArrayList;
	
	private AdControll mAdControl;
	private PpomMessageInfo mListInfo;
	private DbAdapter mDb;
	private ListView mMsgList;

	private PpomMsgListAdapter mAdapter;

	private AusPref mPref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merge_layout_ppom_sendmail);
		
		mDb = new DbAdapter(getApplicationContext());
		
		if(mDb != null)
			mListInfo_ArrayList = mDb.selectPpomSendMessage();
		
		init();
	}
	
	private void init(){
		mAdControl = new AdControll(this, 0);
		mPref = new AusPref(this);
		
		mMsgList = (ListView)findViewById(R.id.messagelist);
		mAdapter = new PpomMsgListAdapter(this, R.layout.message_row, mListInfo_ArrayList, 1);
		mMsgList.setAdapter(mAdapter);
		
		mMsgList.setOnItemClickListener(this);
	}
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on return from the detail screen, so a deletion made there shows up as soon as this
		// screen is visible again.
		if(mAdapter!=null)
			mAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		if(mAdControl!=null)
			mAdControl.destory();
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(this, PpomSendedMsgDetail.class);
		// The position is passed as the index that the detail screen reads from
		// mListInfo_ArrayList.
		i.putExtra("num", position);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
}
