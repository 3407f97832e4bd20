/*
 * One list made of titled sections, each section an adapter of its own. Every section that has
 * rows shows a header row (R.layout.list_separator, whose root is a TextView) with its title, then
 * its rows. Positions and ids count the header rows, so getItem(position) gives the section's
 * element at that row and a header's title for a header row; header rows are not clickable. All
 * sections share this adapter's image loader, and the filter narrows every section at once.
 */
package com.telrono.intafeen.utils.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.telrono.intafeen.R;
import com.telrono.intafeen.utils.ArabicStyle;

import java.util.ArrayList;
import java.util.List;

public class SectionedListAdapter extends EfficientListAdapter {

	private static final int TYPE_SECTION_HEADER = 0;

	private final List<String> titles = new ArrayList<String>();
	private final List<EfficientListAdapter> sections = new ArrayList<EfficientListAdapter>();

	private final DataSetObserver sectionObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public SectionedListAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}

	public void addSection(String title, EfficientListAdapter section) {
		section.imageLoader = imageLoader;
		section.registerDataSetObserver(sectionObserver);
		titles.add(title);
		sections.add(section);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		for (EfficientListAdapter section : sections) {
			int size = section.getCount();
			if (size > 0)
				count += size + 1;
		}
		return count;
	}

	/**
	 * Finds the section that holds the row: returns its index and sets row[0] to the position
	 * within it, -1 for its header row.
	 */
	private int findSection(int position, int[] row) {
		for (int s = 0; s < sections.size(); s++) {
			int size = sections.get(s).getCount();
			if (size == 0)
				continue;
			if (position <= size) {
				row[0] = position - 1;
				return s;
			}
			position -= size + 1;
		}
		throw new IndexOutOfBoundsException("No row at " + position);
	}

	@Override
	public Object getItem(int position) {
		int[] row = new int[1];
		int s = findSection(position, row);
		return row[0] < 0 ? titles.get(s) : sections.get(s).getItem(row[0]);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int[] row = new int[1];
		int s = findSection(position, row);
		return row[0] >= 0 && sections.get(s).isEnabled(row[0]);
	}

	@Override
	public int getViewTypeCount() {
		int count = 1;
		for (EfficientListAdapter section : sections)
			count += section.getViewTypeCount();
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		int[] row = new int[1];
		int s = findSection(position, row);
		if (row[0] < 0)
			return TYPE_SECTION_HEADER;
		// each section's view types come after those of the sections before it
		int type = 1;
		for (int i = 0; i < s; i++)
			type += sections.get(i).getViewTypeCount();
		return type + sections.get(s).getItemViewType(row[0]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] row = new int[1];
		int s = findSection(position, row);
		if (row[0] >= 0)
			return sections.get(s).getView(row[0], convertView, parent);

		TextView header = (TextView) convertView;
		if (header == null) {
			header = (TextView) mInflater.inflate(R.layout.list_separator, parent, false);
			header.setTypeface(ArabicStyle.getTypeface());
		}
		header.setText(titles.get(s));
		return header;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					return new FilterResults();
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// each section filters its own rows and tells this adapter through the observer
					for (EfficientListAdapter section : sections)
						section.getFilter().filter(constraint);
				}
			};
		}
		return filter;
	}
}
