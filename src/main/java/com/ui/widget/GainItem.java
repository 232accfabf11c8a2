/*
 * A gain strip widget: a seek bar for dB gain, a text label showing the rounded value, and a mute
 * button whose icon reflects both the mute flag and the gain level. Gain reaches the views two
 * ways: setGain pushes a value in from code, and the seek bar listener pulls user drags back into
 * Gain. Both paths redraw the label and mute icon the same way. The _refresh flag keeps setGain's
 * own setProgress call from reaching the listener. Callers register the four nested interfaces to
 * hear about value changes, mute toggles, clicks and drag release, each receiving the inflated
 * root view.
 */
package com.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ui.aty.R;

import java.text.DecimalFormat;

public class GainItem extends RelativeLayout {

	MyValueChanged valueChanged = null;
	MyMuteChanged muteChanged = null;
	IMyClick iMyClick = null;
	IStopTrackingTouch iStopTrackingTouch = null;
	private float MinValue = -60;
	private float MaxValue = 6;
	/**
	 * Gain keeps the exact float last set, while the label and bar show it rounded to whole dB.
	 */
	private float Gain = -60;
	private byte Mute = 0;
	View rootView = null;
	/**
	 * True only while setGain runs, so the listener can tell a programmatic progress change from a
	 * user drag.
	 */
	private boolean _refresh = false;
	private boolean _selected = false;

	public GainItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		rootView = LayoutInflater.from(context).inflate(R.layout.gain_item,
				this, true);

		SeekBar bar = (SeekBar) rootView.findViewById(R.id.bar_gain);

		// progress 0..66 maps to -60..+6 dB
		bar.setMax(66);

		bar.setOnSeekBarChangeListener(verticalSeekBarChangeListener);
		final Button btn_mute = (Button) rootView.findViewById(R.id.btn_mute);
		// The click callback fires before the mute flag flips and the mute callback after, so only
		// the mute listener sees the new state.
		btn_mute.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (iMyClick != null)
					iMyClick.onMyClick(rootView);
				// Any nonzero Mute value toggles back to 0, not just 1.
				if (Mute == 0)
					setMute((byte) 1);
				else
					setMute((byte) 0);
				if (muteChanged != null)
					muteChanged.OnMyMuteChanged(rootView);
			}
		});

		TextView txt_gain = (TextView) rootView.findViewById(R.id.lbl_gain);
		txt_gain.setText("0dB");
	}
	
	public GainItem(Context context) {
		super(context);
		
		rootView = LayoutInflater.from(context).inflate(R.layout.gain_item,
				this, true);

		SeekBar bar = (SeekBar) rootView.findViewById(R.id.bar_gain);

		// progress 0..66 maps to -60..+6 dB
		bar.setMax(66);

		bar.setOnSeekBarChangeListener(verticalSeekBarChangeListener);
		final Button btn_mute = (Button) rootView.findViewById(R.id.btn_mute);
		btn_mute.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (iMyClick != null)
					iMyClick.onMyClick(rootView);
				if (Mute == 0)
					setMute((byte) 1);
				else
					setMute((byte) 0);
				if (muteChanged != null)
					muteChanged.OnMyMuteChanged(rootView);
			}
		});

		TextView txt_gain = (TextView) rootView.findViewById(R.id.lbl_gain);
		txt_gain.setText("0dB");
	}

	public void setOnMyValueChanged(MyValueChanged Changed) {
		valueChanged = Changed;
	}

	public void setOnMyMuteChanged(MyMuteChanged Changed) {
		muteChanged = Changed;
	}

	public void setOnMyClickListener(IMyClick _iMyClick) {
		iMyClick = _iMyClick;
	}

	public void setonStopTrackingTouchListener(
			IStopTrackingTouch _iStopTrackingTouch) {
		iStopTrackingTouch = _iStopTrackingTouch;
	}

	public boolean getSelected() {
		return this._selected;
	}

	@Override
	public void setSelected(boolean value) {
		_selected = value;
	}

	public void setText(String text) {
		TextView tv = (TextView) rootView.findViewById(R.id.lbl_text);
		tv.setText(text);
	}

	public void setMutevisib() {
		Button btn_mute = (Button) rootView.findViewById(R.id.btn_mute);
		btn_mute.setVisibility(View.INVISIBLE);
	}

	public byte getMute() {
		return Mute;
	}

	public void setMute(byte mute) {
		Mute = mute;

		Button btn_mute = (Button) rootView.findViewById(R.id.btn_mute);
		// Icon bands: gain up to -40 gives spk1, above -40 up to -20 gives spk2, above -20 up to
		// MaxValue gives spk3. A gain above MaxValue matches no band and keeps the previous
		// background.
		if (mute == 0) {
			if (Gain <= -40)
				btn_mute.setBackgroundResource(R.drawable.spk1);
			if (Gain > -40 && Gain <= -20)
				btn_mute.setBackgroundResource(R.drawable.spk2);
			if (Gain > -20 && Gain <= MaxValue)
				btn_mute.setBackgroundResource(R.drawable.spk3);
		} else {
			btn_mute.setBackgroundResource(R.drawable.mute);
		}
	}

	public float getMinValue() {
		return MinValue;
	}

	public void setMinValue(float minValue) {
		MinValue = minValue;
	}

	public float getMaxValue() {
		return MaxValue;
	}

	public void setMaxValue(float maxValue) {
		MaxValue = maxValue;
	}

	public float getGain() {
		return Gain;
	}

	/**
	 * Setting a gain does not call valueChanged; only user drags notify. For example,
	 * setGain(-12.6f) formats to "-13", shows "-13dB" and sets progress 47, while Gain stays
	 * -12.6.
	 */
	public void setGain(float value) {

		Gain = value;
		DecimalFormat df = new DecimalFormat("######0");
		String s = df.format(Gain);
		TextView txt = (TextView) rootView.findViewById(R.id.lbl_gain);
		txt.setText(s + "dB");
		// SeekBar.setProgress calls onProgressChanged synchronously, so the flag must be raised
		// before that call and cleared after it.
		_refresh = true;
		SeekBar bar = (SeekBar) findViewById(R.id.bar_gain);

		// Progress is taken from the rounded string, so the bar matches the label rather than the
		// raw float.
		int progress = (int) Float.parseFloat(s) + 60;
		bar.setProgress(progress);

		// refresh
		Button btn_mute = (Button) rootView.findViewById(R.id.btn_mute);
		if (Mute == 0) {
			if (Gain <= -40)
				btn_mute.setBackgroundResource(R.drawable.spk1);
			if (Gain > -40 && Gain <= -20)
				btn_mute.setBackgroundResource(R.drawable.spk2);
			if (Gain > -20 && Gain <= MaxValue)
				btn_mute.setBackgroundResource(R.drawable.spk3);
		}
		else {
			btn_mute.setBackgroundResource(R.drawable.mute);
		}

		_refresh = false;
	}
	
	public void setBackGround(int id){
		LinearLayout ll = (LinearLayout)rootView.findViewById(R.id.llay_gain);
		ll.setBackgroundResource(id);
	}

	private SeekBar.OnSeekBarChangeListener verticalSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (iStopTrackingTouch != null)
				iStopTrackingTouch.onStopTrackingTouch(rootView);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Skips the echo of setGain's own setProgress, which would otherwise overwrite Gain
			// with the rounded value and fire valueChanged.
			if (_refresh)
				return;
			float oldval = Gain;
			// Progress 0..66 becomes -60..+6 dB, for example progress 47 gives -13.
			float vol = progress - 60;
			DecimalFormat df = new DecimalFormat("######0");
			String s = df.format(vol);
			float value = vol;
			// Exact float comparison, so repeated progress events at the same step notify only
			// once.
			if (value == oldval)
				return;
			Gain = value;
			TextView txt = (TextView) rootView.findViewById(R.id.lbl_gain);
			txt.setText(s + "dB");
			Button btn_mute = (Button) rootView.findViewById(R.id.btn_mute);
			if (Mute == 0) {
				if (Gain <= -40)
					btn_mute.setBackgroundResource(R.drawable.spk1);
				if (Gain > -40 && Gain <= -20)
					btn_mute.setBackgroundResource(R.drawable.spk2);
				if (Gain > -20 && Gain <= MaxValue)
					btn_mute.setBackgroundResource(R.drawable.spk3);
			} else {
				btn_mute.setBackgroundResource(R.drawable.mute);
			}
			if (valueChanged != null)
				valueChanged.OnMyValueChanged(rootView);

		}
	};

	public interface MyValueChanged {
		public void OnMyValueChanged(View v);
	}

	public interface MyMuteChanged {
		public void OnMyMuteChanged(View v);
	}

	public interface IMyClick {
		public void onMyClick(View v);
	}

	public interface IStopTrackingTouch {
		public void onStopTrackingTouch(View v);
	}
}
