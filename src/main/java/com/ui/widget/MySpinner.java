/*
 * Turns a Button into a picker: a click opens TipDialog's list over the current data, and the
 * index picked there goes to the one listener as an int. The button's label is never changed here.
 */
package com.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.ui.mydialog.TipDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Button that opens its item list in TipDialog and reports the picked index; the caller sets
 * the text.
 */
public class MySpinner extends Button {
	public interface OnItemSelectedListener {
		void onItemSelected(Context context, int index);
	}

	/**
	 * Starts as an empty list, so a click before setData opens an empty list; setData keeps the
	 * caller's list itself.
	 */
	private List<String> _data = new ArrayList<String>();
	private OnItemSelectedListener _listener = null;

	public MySpinner(Context context) {
		super(context);
		intil();
	}

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		intil();
	}

	private void intil() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TipDialog.showListYesCancelDialog(getContext(), _data, -1, -1, false, new TipDialog.OnSelectedListener() {
					@Override
					public void selected(String name1, long index) {
						// Narrows TipDialog's long index to int; with no listener set, a pick is
						// ignored.
						if (_listener != null)
							_listener.onItemSelected(getContext(), (int) index);
					}
				});
			}
		});
	}

	public void setBackImage(int id) {
		setBackgroundResource(id);
	}

	public void setData(List<String> data) {
		_data = data;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		_listener = listener;
	}
}
