/*
 * Base list adapter for DrawableBean rows that keeps two lists. allElements is the master copy set
 * by the constructor and setData, and elements is the subset currently displayed. The Filter
 * narrows elements by title and publishes the subset back, then notifies observers. While
 * showLoading is true the adapter reports one placeholder row and getItem returns null, so a
 * subclass's getView gets null items unless it checks the flag.
 */
package com.telrono.intafeen.utils.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.telrono.intafeen.R;
import com.telrono.intafeen.beans.DrawableBean;
import com.telrono.intafeen.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class EfficientListAdapter extends BaseAdapter implements Filterable {

	protected Filter filter;
	protected int loading_resource = R.layout.loading_row_item;
	protected boolean showLoading = false;
	protected Integer lastFilterTextLen = null; // cache last used filter
	public ImageLoader imageLoader; 
	
	/**
	 * This constructor sets only the imageLoader; the inflater, the lists and the resource stay
	 * unset.
	 */
	protected EfficientListAdapter(Context context)
	{
		imageLoader=new ImageLoader(context);
	}
	
	
	public EfficientListAdapter(Context context, int resource,
			List<? extends DrawableBean> elements) {
		mInflater = LayoutInflater.from(context);
		imageLoader=new ImageLoader(context);
		this.elements = elements;
		this.allElements = elements;
		this.resource = resource;
	}
	
	/**
	 * Both fields point at the same list, which also drops any filtered subset.
	 */
	public void setData(List<? extends DrawableBean> elements) {
		this.elements = elements;
		this.allElements = elements;
	}
	
	public void setShowLoading(boolean showLoading) {
		this.showLoading = showLoading;
		notifyDataSetChanged();
	}
	
	public int getCount() {
		// Example: with showLoading false and 5 elements the count is 5; with it true the count is
		// 1, whatever the list holds.
		return (showLoading) ? 1 : (elements == null) ? 0 : elements.size();
	}

	public Object getItem(int position) {
		return (elements == null || showLoading) ? null : elements.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public Filter getFilter() {
		if (filter == null)
			filter = new EfficientListFilter();
		return filter;
	}
	
	public boolean removeElement(DrawableBean element)
	{
		if(elements!=null && elements.contains(element))
			return elements.remove(element);
		else
			return false;
	}
	
	
	@SuppressWarnings("unchecked")
	private class EfficientListFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence filterText) {
			List<? extends DrawableBean> data;
			
			// if they deleted a letter then we should use the master list
			if (lastFilterTextLen == null || filterText.length() <= lastFilterTextLen) {
				data = allElements; 
			} else { // adding a letter still
				data = elements; // we can use the elements so it will search even less
			}
			
			
			CharSequence filterString = filterText.toString().toLowerCase();
			FilterResults results = new FilterResults();
			
			
			// An empty filter restores allElements. If that list is null, results.values stays
			// null and publishing leaves elements null, which gives a count of 0.
			if (filterString == null || filterString.toString().length() <= 0){
				if (allElements != null) {
					results.values = allElements;
					results.count = allElements.size();
				}
			}
			// we have a filter
			else {
				ArrayList<DrawableBean> filt = new ArrayList<DrawableBean>();
				for (Object o : data){
					String name = ((DrawableBean)o).getTitle();
					// Matching is a case-insensitive substring test: filter "CA" becomes "ca" and
					// matches the title "Cairo".
					if ( name.toLowerCase().contains(filterString) ) 
						filt.add((DrawableBean)o);
				}
				results.count = filt.size();
				results.values = filt;
			}
			return results;
		}
		
		@Override
		protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
			// Runs on the UI thread after the background filtering. Only elements changes, so
			// allElements survives for later, wider searches.
			elements = (List<? extends DrawableBean>) filterResults.values;
			notifyDataSetChanged();
		}
	};

	protected List<? extends DrawableBean> allElements;
	protected List<? extends DrawableBean> elements;
	protected LayoutInflater mInflater;
	protected int resource;
}
