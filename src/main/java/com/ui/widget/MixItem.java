/*
 * A mix-level cell with a caption label and a value button. setVal stores an integer level and
 * restyles the cell: 0 shows a red "OFF" on the normal background, any other value shows the
 * number in white on the selected background. Tapping the button reports a click, then opens a
 * value dialog through inClick; the chosen value is applied with setVal and reported through
 * MyValueChanged. The channel string from setIch is only stored and returned.
 */
package com.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ui.aty.R;

public class MixItem extends RelativeLayout {

	MyValueChanged valueChanged = null;
	IMyClick iMyClick = null;
	private String _ichn;
	View rootView = null;
	/**
	 * Starts at 0, but the button text and background keep their layout defaults until setVal is
	 * called.
	 */
	private int _val;

	public MixItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		_val = 0;
		rootView = LayoutInflater.from(context).inflate(R.layout.mix_item,
				this, true);
		TextView tv = (TextView) rootView.findViewById(R.id.lbl_text);
		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (iMyClick != null)
					iMyClick.onMyClick(rootView);
			}
		});

		Button btn = (Button) rootView.findViewById(R.id.btn);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (iMyClick != null)
					iMyClick.onMyClick(rootView);
				// The click callback fires before the dialog opens, so listeners see the tap even
				// if the dialog is dismissed.
				inClick(v, context);
				return;
			}
		});
	}
	
	public MixItem(Context context) {
		super(context);
		_val = 0;
		rootView = LayoutInflater.from(context).inflate(R.layout.mix_item,
				this, true);
		TextView tv = (TextView) rootView.findViewById(R.id.lbl_text);
		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (iMyClick != null)
					iMyClick.onMyClick(rootView);
			}
		});

		Button btn = (Button) rootView.findViewById(R.id.btn);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (iMyClick != null)
					iMyClick.onMyClick(rootView);
				inClick(v, context);
				return;
			}
		});
	}

	public void setOnMyValueChanged(MyValueChanged Changed) {
		valueChanged = Changed;
	}

	public void setOnMyClickListener(IMyClick _iMyClick) {
		iMyClick = _iMyClick;
	}

	public void setIch(String ich) {
		_ichn = ich;
	}

	public String getChn() {
		return _ichn;
	}

	public void setText(String text) {
		TextView tv = (TextView) rootView.findViewById(R.id.lbl_text);
		tv.setText(text);
	}

	/**
	 * No listener is notified here; only a dialog result triggers valueChanged.
	 */
	public void setVal(int val) {
		_val = val;
		Button btn = (Button) rootView.findViewById(R.id.btn);

		if (val == 0) {
			btn.setTextColor(Color.RED);
			btn.setText("OFF");
			LinearLayout lly = (LinearLayout) rootView.findViewById(R.id.lly);
			lly.setBackgroundResource(R.drawable.mixnormal);
		}

		else {
			btn.setTextColor(Color.WHITE);
			btn.setText(String.valueOf(val));
			LinearLayout lly = (LinearLayout) rootView.findViewById(R.id.lly);
			lly.setBackgroundResource(R.drawable.mixselect);
		}
	}

	public int getVal() {
		return _val;
	}

	public void setBackGround(int id) {
		LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.lly);
		ll.setBackgroundResource(id);
	}

	/**
	 * Passes 0, 100 and 1 with the current _val to the dialog, so the dialog opens at the value
	 * now shown.
	 */
	public void inClick(View v, Context context) {
		String title = "Mix Value setting";
		
		com.ui.mydialog.ValueDialog.showListAlertDialog(context, 0, 100, 1, title, _val, "", "", new com.ui.mydialog.ValueDialog.OnValueChangedListener() {
			
			@Override
			public void valuechanged(float val) {
				// The float result is truncated, so 37.9 becomes 37; a result of 0 turns the cell
				// to "OFF".
				setVal((int)val);
				if (valueChanged != null)
					valueChanged.OnMyValueChanged(rootView);
			}
		});
	}

	public interface MyValueChanged {
		public void OnMyValueChanged(View v);
	}

	public interface IMyClick {
		public void onMyClick(View v);
	}
}
