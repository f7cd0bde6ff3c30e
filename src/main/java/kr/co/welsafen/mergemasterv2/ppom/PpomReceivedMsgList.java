/*
 * Lists the logged-in user's received messages. onCreate binds the list view, then constructs a
 * PpomSmsListParser with mHandler and the stored ID and password. On NETWORK_OK the handler builds
 * a fresh adapter over the static message list. Tapping a row opens PpomRecievedMsgDetail with the
 * row position for result 100, and a RESULT_OK return repeats the request.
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
import kr.co.welsafen.mergemasterv2.common.Constants;
import kr.co.welsafen.mergemasterv2.ppom.adapter.PpomMsgListAdapter;
import kr.co.welsafen.mergemasterv2.ppom.info.PpomMessageInfo;
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomSmsListParser;

public class PpomReceivedMsgList extends Activity implements AdapterView.OnItemClickListener{
	
	private PpomMsgListAdapter mAdapter;
	
	private ListView mMsgList;
	private AdControll mAdControl;
	private PpomMessageInfo mListInfo;
	/**
	 * Static so PpomRecievedMsgDetail can read an entry by the row position it receives, which
	 * relies on the row order matching this list.
	 */
	public static ArrayList<PpomMessageInfo> mListInfo_ArrayList = new ArrayList<PpomMessageInfo>();
	private AusPref mPref;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merge_layout_ppom_receivemail);
		init();
		// Must follow init, which creates mPref.
		new PpomSmsListParser(mHandler, mPref.getPpomID(),
				mPref.getPpomPassWord());
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case Constants.NETWORK_OK:
				// A new adapter is set on every successful reply; other message codes change
				// nothing.
				mAdapter = new PpomMsgListAdapter(PpomReceivedMsgList.this, R.layout.message_row, mListInfo_ArrayList, 0);
				mMsgList.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void init() {
		mAdControl = new AdControll(this, 0);
		mPref = new AusPref(this);
		mMsgList =   (ListView) findViewById(R.id.messagelist);
		mMsgList.setOnItemClickListener(this);
	}
	

	protected void onDestroy() {
		if (mAdControl != null)
			mAdControl.destory();
		System.gc();
		super.onDestroy();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent(this, PpomRecievedMsgDetail.class);
		i.putExtra("num", position);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 100 is matched in onActivityResult.
		startActivityForResult(i, 100);

	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail screen returns RESULT_OK after a deletion, so the list is fetched again.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			new PpomSmsListParser(mHandler, mPref.getPpomID(),
					mPref.getPpomPassWord());
		}
	}
}
