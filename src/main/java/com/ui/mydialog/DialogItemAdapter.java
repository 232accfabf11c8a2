/*
 * Lists strings in a list view, one row per string: each row is inflated from dialog_item and its
 * typeTextview is set to the string at that position. The adapter keeps the caller's list itself,
 * not a copy, so the count and rows always follow that list.
 */
package com.ui.mydialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ui.aty.R;

import java.util.List;

/**
 * Rows of TipDialog's list; the row id is the position, which TipDialog reports as the index.
 */
public class DialogItemAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> _list;

	public DialogItemAdapter(Context context, List<String> list) {
		inflater = LayoutInflater.from(context);
		_list = list;
	}

	@Override
	public int getCount() {
		return _list.size();
	}

	@Override
	public String getItem(int i) {
		return _list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// A row handed back for reuse is filled again instead of inflating a new one; attachToRoot
		// is false because the list view adds the row itself.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.dialog_item, viewGroup, false);
		TextView txt = (TextView) convertView.findViewById(R.id.typeTextview);
		txt.setText(getItem(position));
		return convertView;
	}
}
