/*
 * Flattens sections into one list in which each section takes an optional header slot followed by
 * its rows, with all counts and views supplied by the SectionListViewCallBack.
 * getSectionAndRowIndex writes the section and row fields, and getView and isEnabled read them
 * right after, so these calls must not interleave across threads.
 */
package com.selsario.cloudnote.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class SectionListViewAdapter extends BaseAdapter {

	public interface SectionListViewCallBack {

		int numberOfSectionsInListView();

		int numberOfRowsInSection(int section);

		boolean getSectionViewVisilble(int section);

		View getSectionView(int position, int section, View convertView,
				ViewGroup parent);

		View getView(int position, int section, int row, View convertView,
				ViewGroup parent);
	}

	private SectionListViewCallBack callback;

	int section, row;

	@Override
	public int getCount() {
		int count = 0, numberOfRows = 0, numberOfVisibleSection = 0;

		for (int i = 0; i < callback.numberOfSectionsInListView(); i++) {
			numberOfRows += callback.numberOfRowsInSection(i);
			numberOfVisibleSection += callback.getSectionViewVisilble(i) ? 1
					: 0;
		}

		// With no rows in any section the list is empty, even if some headers are visible.
		if (numberOfRows != 0) {
			count = numberOfRows + numberOfVisibleSection;
		}
		return count;
	}

	@Override
	public boolean isEnabled(int position) {
		getSectionAndRowIndex(position);

		// Without a visible header the first row sits at the section start, where row came out as
		// -1, so every row index moves up by one.
		if (!callback.getSectionViewVisilble(section)) {
			row++;
		}

		// Header slots (row -1) cannot be selected.
		return (row == -1 ? false : super.isEnabled(position));
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		getSectionAndRowIndex(position);

		if (!callback.getSectionViewVisilble(section)) {
			row++;
		}

		View result = row == -1 ? callback.getSectionView(position, section,
				convertView, parent) : callback.getView(position, section, row,
				convertView, parent);

		return result;
	}

	public SectionListViewAdapter(SectionListViewCallBack callback) {
		this.callback = callback;
	}

	/**
	 * 计算 position 所在的 section 和 row，找到返回 0，否则返回 -1
	 */
	int getSectionAndRowIndex(int position) {
		int preSection = 0, nextSection = 0;

		this.section = 0;
		this.row = 0;

		for (int i = 0; i < callback.numberOfSectionsInListView(); i++) {

			// Example: section 0 has a visible header and 2 rows, and section 1 is hidden with 3
			// rows; position 3 gives preSection 3, row -1 and nextSection 6, so it falls in
			// section 1, and getView turns that into row 0.
			this.row = position - preSection - 1;

			nextSection = preSection + callback.numberOfRowsInSection(i)
					+ (callback.getSectionViewVisilble(i) ? 1 : 0);
			if (position < nextSection) {
				this.section = i;
				return 0;
			}

			preSection = nextSection;
		}
		return -1;
	}

}
