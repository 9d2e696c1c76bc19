/*
 * Wraps a spinner adapter so that every item view, closed or dropped down, is shown in one
 * typeface. All other calls, including data queries and observers, go straight to the wrapped
 * adapter.
 */
package com.solsadex.android.util;

import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * Shows another adapter's items in the given font.
 */
public class FontSpinnerAdapter implements SpinnerAdapter {
	private final Typeface font;
	private final SpinnerAdapter adapter;

	public FontSpinnerAdapter(Typeface font, SpinnerAdapter adapter) {
		this.font = font;
		this.adapter = adapter;
	}

	/**
	 * Only a TextView gets the font. Any other view, such as a layout that holds a text view, is
	 * returned unchanged. A recycled view gets the font set again.
	 */
	private View applyFont(View view) {
		if (view instanceof TextView) {
			((TextView) view).setTypeface(font);
		}
		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is passed through, so the wrapped adapter's recycling works as it did
		// before.
		return applyFont(adapter.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return applyFont(adapter.getDropDownView(position, convertView, parent));
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Observers register on the wrapped adapter, so its data changes reach the spinner
		// directly.
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		adapter.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return adapter.isEmpty();
	}
}
