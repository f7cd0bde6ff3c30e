/*
 * Binds PpomMessageInfo rows that show the memo, the "received" date and a profile picture. The
 * list type passed to the constructor picks the picture: 0 uses getMyPic(), and any other value
 * uses getSendPic(). Each bound row builds a new DownLoadImageCache rooted at member/profileimg/
 * to load it.
 */
package kr.co.welsafen.mergemasterv2.ppom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.welsafen.mergemasterv2.R;
import kr.co.welsafen.mergemasterv2.common.DownLoadImageCache;
import kr.co.welsafen.mergemasterv2.ppom.info.PpomMessageInfo;
import kr.co.welsafen.mergemasterv2.common.ConstantsServer;

public class PpomMsgListAdapter extends ArrayAdapter<PpomMessageInfo> {
	private Context mContext;
	private int mResource;
	private int mListType = 0;
	private ArrayList<PpomMessageInfo> mList;
	private LayoutInflater mInflater;
	public PpomMsgListAdapter(Context context, int resource,
			ArrayList<PpomMessageInfo> objects, int listType) {
		super(context, resource, objects);
		this.mContext = context;
		this.mResource = resource;
		this.mList = objects;
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mListType = listType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// There is no bounds check, and a null entry leaves the row as it was inflated or as it
		// was last bound.
		PpomMessageInfo info = mList.get(position);
		if(convertView == null) {
			// Inflated with no parent, so the row's root layout params from the XML are not
			// applied.
			convertView = mInflater.inflate(mResource, null);
		}
		if (info != null) {
			ImageView msgImage = (ImageView)convertView.findViewById(R.id.msg_img);
			TextView msgText = (TextView)convertView.findViewById(R.id.msg_text);
			TextView msgDate = (TextView)convertView.findViewById(R.id.msg_date);
			msgText.setText(info.getSendMemo());
			
			msgDate.setText("받은 날짜 : " + info.getSendDate());
			msgImage.setFocusable(false);
			// The list type is fixed at construction, so all rows in one adapter use the same
			// picture field.
			if(mListType == 0) {
				new DownLoadImageCache(ConstantsServer.URL_CLUB_HOST + "member/profileimg/").downLoad(msgImage, info.getMyPic());
			} else {
				new DownLoadImageCache(ConstantsServer.URL_CLUB_HOST + "member/profileimg/").downLoad(msgImage, info.getSendPic());
			}
		}
		return convertView;
	}
}
