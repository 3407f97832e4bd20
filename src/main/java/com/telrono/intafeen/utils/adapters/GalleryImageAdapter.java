/*
 * Grid adapter that shows PhotoBean images as square cells, creating ImageViews in code instead of
 * inflating the stored resource. setData sorts the list in place and shares it as both elements
 * and allElements. Images are loaded through the adapter's own ImageLoader, and each view is
 * tagged with its bean.
 */
package com.telrono.intafeen.utils.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telrono.intafeen.R;
import com.telrono.intafeen.beans.DrawableBean;
import com.telrono.intafeen.beans.PhotoBean;
import com.telrono.intafeen.utils.ImageLoader;

import java.util.Collections;
import java.util.List;

public class GalleryImageAdapter extends BaseAdapter {
	
	private Context mContext =null;
	public ImageLoader imageLoader;
	
	public GalleryImageAdapter(Context context) {
		mContext = context;
		imageLoader = new ImageLoader(context); 
	}
	

	public GalleryImageAdapter(Context context, int resource,
			List<PhotoBean> elements) {
		mContext = context;
		imageLoader = new ImageLoader(context); 
		setData(elements);
		this.resource = resource;
	}

	public void setData(List<PhotoBean> elements) {
		this.elements = elements;
		this.allElements = elements;
		// Sorting uses PhotoBean's natural order and changes the caller's own list; a null list
		// throws here.
		Collections.sort(elements);
	}
	
	public void setShowLoading(boolean showLoading) {
		this.showLoading = showLoading;
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return (showLoading) ? 1 : (elements == null) ? 0 : elements.size();
	}

	public Object getItem(int position) {
		return (elements == null || showLoading) ? null : elements
				.get(position);
	}
	
	/**
	 * Replaces the bean in place without notifying observers.
	 */
	public void setItem(int position,PhotoBean bean) {
		elements.set(position, bean);
	}
	
	
	public long getItemId(int position) {
		return position;
	}

	public boolean removeElement(DrawableBean element) {
		if (elements != null && elements.contains(element)) {
			boolean result = elements.remove(element);
			// Unlike the list adapters, removal here notifies observers, so the grid redraws at
			// once.
			this.notifyDataSetChanged();
			return result;
		} else {
			return false;
		}
	}

	public View getView(int index, View convertView, ViewGroup parent) {
		DrawableBean element = (DrawableBean) getItem(index);
		
		// Create a View to show an image
		ImageView imageView = new ImageView(mContext);
		
		// non assigned
		if (convertView == null) 
		{
			imageView.setImageResource(R.drawable.icon);
			// Converts 64dp to pixels, rounding to the nearest whole pixel. At density 2.0,
			// 64*2+0.5 = 128.5 truncates to 128; at density 1.5 it gives 96.
			float logicalDensity = mContext.getResources().getDisplayMetrics().density;
			int px = (int) (64.0F * logicalDensity + 0.5F);
			// 64dp square cell
			imageView.setLayoutParams(new AbsListView.LayoutParams(px, px));
		}
		else 
		{
			// A recycled cell is reused as it is, so the ImageView created above is discarded. The
			// placeholder and size set at first creation carry over.
			imageView =(ImageView)convertView;
		}
		
		imageView.setTag(element);
		imageLoader.displayImage(element, imageView);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		return imageView;
	}

	
	public PhotoBean getItemById(String id)
	{
		// Builds a probe bean holding only the id and finds it with indexOf, which relies on
		// PhotoBean.equals. The id must be present, because a missing one gives index -1 and get
		// throws.
		int pos=elements.indexOf(new PhotoBean(id, null, null, null, null));
		
		return elements.get(pos);
	}
	
	
	/******************************************************/
	protected boolean showLoading = false;
	protected List<PhotoBean> allElements;
	protected List<PhotoBean> elements;
	protected int resource;
}
