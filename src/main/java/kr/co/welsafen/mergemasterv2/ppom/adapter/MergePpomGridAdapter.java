/*
 * Fills a grid with square image cells for PpomBoardInfo posts, each a quarter of the screen width
 * wide and tall. One DownLoadImage, rooted at boardImage/ and given this adapter, loads every
 * cell's image into the ImageView and progress TextView kept in the cell's ViewHolder. While the
 * public mIsScrolling flag is true, getView skips the download and shows the text view instead.
 * Cells bound during scrolling get their images only when getView runs again with the flag false.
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
import kr.co.welsafen.mergemasterv2.common.DownLoadImage;
import kr.co.welsafen.mergemasterv2.ppom.info.PpomBoardInfo;
import kr.co.welsafen.mergemasterv2.common.ConstantsServer;

public class MergePpomGridAdapter extends ArrayAdapter<PpomBoardInfo> {
	private Context mContext;
	private int mResource;
	private LayoutInflater mInflater;
	private ArrayList<PpomBoardInfo> mList;
	private DownLoadImage mImageDown;
	private int mWidth;

	
	/**
	 * Written by the owner of the grid; it is read on every getView call.
	 */
	public boolean mIsScrolling = false;	

	public MergePpomGridAdapter(Context context, int resource,
			ArrayList<PpomBoardInfo> objects) {
		super(context, resource, objects);
		mContext = context;
		mResource = resource;
		mList = objects;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageDown = new DownLoadImage(ConstantsServer.URL_CLUB_HOST + "boardImage/", this);
		// The screen width is read once here, so all cell sizes are fixed when the adapter is
		// built.
		mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PpomBoardInfo info = null;
		// An out-of-range position returns convertView as passed in, possibly null, instead of
		// throwing.
		try {
			info = mList.get(position);
		} catch (Exception e) {
			return convertView;
		}

		if (convertView == null) {
			convertView = mInflater.inflate(mResource, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.gridimg = (ImageView) convertView.findViewById(R.id.grid_img);
			holder.imgParams = holder.gridimg.getLayoutParams();
			// Integer math gives the size: on a 1080-pixel-wide screen each side is 1080 / 4 - 4 =
			// 266 pixels, and the text view gets the same size.
			holder.imgParams.width = (mWidth / 4) - 4;
			holder.imgParams.height = (mWidth / 4) - 4;
			holder.prog = (TextView) convertView.findViewById(R.id.merge_kor_grid_row_prog);
			holder.textParams = holder.prog.getLayoutParams();
			holder.textParams.width = (mWidth / 4) - 4;
			holder.textParams.height = (mWidth / 4) - 4;
			// Keeps the image from taking focus, so item clicks stay with the grid.
			holder.gridimg.setFocusable(false);
			if (!mIsScrolling) {
				mImageDown.downLoad(holder.gridimg, holder.prog, info.getP_imgUrl());
				holder.gridimg.setVisibility(View.VISIBLE);
			} else {
				holder.gridimg.setVisibility(View.GONE);
				holder.prog.setVisibility(View.VISIBLE);
			}
			convertView.setTag(holder);
		} else {
			// A recycled cell keeps the sizes set when it was inflated; only its image is loaded
			// again.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (!mIsScrolling) {
				mImageDown.downLoad(holder.gridimg, holder.prog, info.getP_imgUrl());
			} else {
				holder.gridimg.setVisibility(View.GONE);
				holder.prog.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
	
	/**
	 * Caches the cell's views and their layout params, so recycled cells skip findViewById.
	 */
	public class ViewHolder {
		ImageView gridimg;
		ViewGroup.LayoutParams imgParams;
		TextView prog;
		ViewGroup.LayoutParams textParams;
	}
}
