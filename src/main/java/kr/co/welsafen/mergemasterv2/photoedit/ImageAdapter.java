/*
 * Feeds a Gallery one 150x150 ImageView for each drawable resource id in an int array, which is
 * given at construction or swapped in with setImageIds.
 */
package kr.co.welsafen.mergemasterv2.photoedit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class ImageAdapter extends BaseAdapter {

	private Context mContext;
	private int[] mImageIds;

	public ImageAdapter(Context c)
	{
		mContext = c;
	}

	public ImageAdapter(Context c, int[] ids)
	{
		this(c);
		mImageIds = ids;
	}

	public void setImageIds(int[] ids)
	{
		mImageIds = ids;
	}

	@Override
	public int getCount() {
		// The array must be set by the two-argument constructor or by setImageIds before the
		// adapter is queried.
		return mImageIds.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is built on every call, and convertView is not reused.
		ImageView i = new ImageView(mContext);

		i.setImageResource(mImageIds[position]);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new Gallery.LayoutParams(150, 150));
		return i;
	}
}
