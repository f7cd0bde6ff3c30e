/*
 * Fills each cell of the effect grid. getView takes the EffectInfo at the position, sizes a new
 * cell once and keeps its views in a ViewHolder set as the cell's tag. It then either asks the
 * shared DownLoadImage for the picture or, while the public mIsScrolling flag is true, hides the
 * image and shows the progress text. A reused cell keeps its size and only repeats that
 * download-or-placeholder step.
 */
package kr.co.welsafen.mergemasterv2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.welsafen.mergemasterv2.R;
import kr.co.welsafen.mergemasterv2.common.ConstantsServer;
import kr.co.welsafen.mergemasterv2.common.DownLoadImage;
import kr.co.welsafen.mergemasterv2.info.EffectInfo;

/**
 * Grid of effect thumbnails, four per row, with cell size taken from the screen width. The
 * pictures are fetched by their pic_addr from the effect image folder of the merge host and kept
 * under merge/newthum/, where the face and frame screens read the chosen effect again.
 */
public class MergeKorGridAdapter extends ArrayAdapter<EffectInfo> {
	private Context mContext;
	private int mResource;
	private LayoutInflater mInflater;
	private ArrayList<EffectInfo> mList;
	private DownLoadImage mImageDown;
	private int mWidth;

	/**
	 * Read on every getView call and never changed in this class, so a cell drawn while it is true
	 * gets its picture only from a later getView.
	 */
	public boolean mIsScrolling = false;

	public MergeKorGridAdapter(Context context, int resource,
			ArrayList<EffectInfo> objects) {
		super(context, resource, objects);
		mContext = context;
		mResource = resource;
		mList = objects;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// One downloader, built with this adapter, serves every cell of the grid.
		mImageDown = new DownLoadImage(ConstantsServer.URL_MERGE_HOST + "MergeBoard/effectImg/", this);
		mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EffectInfo info = null;
		// A position past the end of the list returns the given convertView as it is, which is
		// null when no view was recycled.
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
			// Each cell is a square of a quarter of the screen width less 4 px: on a 1080 px wide
			// screen that is 1080/4 - 4 = 266 px. The progress text gets the same box so it can
			// take the image's place.
			holder.imgParams.width = (mWidth / 4) - 4;
			holder.imgParams.height = (mWidth / 4) - 4;
			holder.prog = (TextView) convertView.findViewById(R.id.merge_kor_grid_row_prog);
			holder.textParams = holder.prog.getLayoutParams();
			holder.textParams.width = (mWidth / 4) - 4;
			holder.textParams.height = (mWidth / 4) - 4;
			holder.gridimg.setFocusable(false);
			if (!mIsScrolling) {
				mImageDown.downLoad(holder.gridimg, holder.prog, info.getPicAddr());
				holder.gridimg.setVisibility(View.VISIBLE);
			} else {
				holder.gridimg.setVisibility(View.GONE);
				holder.prog.setVisibility(View.VISIBLE);
			}
			convertView.setTag(holder);
		} else {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (!mIsScrolling) {
				mImageDown.downLoad(holder.gridimg, holder.prog, info.getPicAddr());
			} else {
				holder.gridimg.setVisibility(View.GONE);
				holder.prog.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	public class ViewHolder {
		ImageView gridimg;
		ViewGroup.LayoutParams imgParams;
		TextView prog;
		ViewGroup.LayoutParams textParams;
	}
}
