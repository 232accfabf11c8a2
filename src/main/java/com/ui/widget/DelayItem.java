/*
 * A delay editor that keeps its value in milliseconds and shows it in ms, mm or inch. A SeekBar
 * works in tenths of a millimetre through CCommon.MsToMm. Dragging the bar snaps to whole
 * millimetres. The add and decrement buttons step by Step, once per click or every 100 ms while
 * long-pressed, using a Timer whose ticks go through mHandler. Each user change updates the label
 * and then calls MyValueChanged. setValue updates the display without calling it.
 */
package com.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ui.aty.R;
import com.ui.common.CCommon;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class DelayItem extends RelativeLayout {
	MyValueChanged valueChanged = null;
	IMyClick iMyClick = null;
	IStopTrackingTouch iStopTrackingTouch = null;
	/**
	 * MinValue, MaxValue, Value and Step are all in milliseconds. They are converted to the
	 * display unit only for showing and stepping.
	 */
	private double MinValue = 0;
	private double MaxValue = 20;
	private double Value = 0;
	private double Step = 0.021;

	View rootView = null;

	public void setOnMyValueChanged(MyValueChanged Changed) {
		valueChanged = Changed;
	}

	public void setOnMyClickListener(IMyClick _iMyClick) {
		iMyClick = _iMyClick;
	}

	public void setonStopTrackingTouchListener(
			IStopTrackingTouch _iStopTrackingTouch) {
		iStopTrackingTouch = _iStopTrackingTouch;
	}

	/**
	 * setValue and setVal act on "ms", "mm" or "inch". Any other unit leaves the label with only
	 * the unit text.
	 */
	private String _unit = "mm";

	/**
	 * Re-renders the current value in the new unit, without notifying the listener.
	 */
	public void setUnit(String unit) {
		_unit = unit;
		setValue(Value);
	}

	public DelayItem(Context context) {
		super(context);
		rootView = LayoutInflater.from(context).inflate(R.layout.delay_item,
				this, true);
		initil();

	}

	public DelayItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		rootView = LayoutInflater.from(context).inflate(R.layout.delay_item,
				this, true);
		initil();
	}

	public void setText(String text) {
		final TextView tv = (TextView) rootView.findViewById(R.id.lbl_text);
		tv.setText(text);
	}

	/**
	 * Step in ms drives the button steps in setVal.
	 */
	public void setStep(double delayms) {
		Step = delayms;
		double bj = CCommon.MsToMm(delayms);
		final SeekBar bar = (SeekBar) rootView.findViewById(R.id.bar_delay);
		// Only the bar's key increment is set, converted to 0.1 mm units; the bar does not move.
		int stp = (int) (10 * bj);
		bar.setKeyProgressIncrement(stp);
	}

	public void setMinValue(double minValue) {
		MinValue = minValue;
	}

	public double getMaxValue() {
		return MaxValue;
	}

	/**
	 * The bar's maximum is the new limit in tenths of a mm, truncated. The current value is not
	 * clamped.
	 */
	public void setMaxValue(double maxValue) {
		MaxValue = maxValue;
		final SeekBar bar = (SeekBar) rootView.findViewById(R.id.bar_delay);
		int mmMax = (int) (CCommon.MsToMm(MaxValue) * 10);
		bar.setMax(mmMax);
	}

	public double getValue() {
		return Value;
	}

	/**
	 * Sets the value without notifying the listener. The _refresh flag stops the bar callback from
	 * treating the progress update as a user edit.
	 */
	public void setValue(double value) {
		Value = value;
		int mm = (int) (CCommon.MsToMm(Value) * 10);
		DecimalFormat df = new DecimalFormat("######0.0");
		String s = "";
		switch (_unit) {
		case "ms":
			df = new DecimalFormat("######0.000");
			s = df.format(Value);
			break;
		case "mm":
			df = new DecimalFormat("######0.0");
			s = df.format(CCommon.MsToMm(Value));
			break;
		case "inch":
			df = new DecimalFormat("######0.00");
			s = df.format(CCommon.MsToOther(Value, "in"));
			break;
		}
		final TextView txt = (TextView) rootView.findViewById(R.id.lbl_delay);
		txt.setText(s + _unit);
		_refresh = true;
		SeekBar bar = (SeekBar) findViewById(R.id.bar_delay);
		bar.setProgress(mm);
		_refresh = false;
	}

	public void setBackGround(int id) {
		final LinearLayout ll = (LinearLayout) rootView
				.findViewById(R.id.llay_delay);
		ll.setBackgroundResource(id);
	}

	private SeekBar.OnSeekBarChangeListener verticalSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (iStopTrackingTouch != null) {
				iStopTrackingTouch.onStopTrackingTouch(rootView);
			}

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekB) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Calls to setProgress made from code report fromUser as false. That includes the
			// snapping calls below, so they don't re-enter this logic.
			if (!fromUser) {
				return;
			}
			if (_refresh) {
				return;
			}

			double oldval = Value;

			// snap the progress to whole millimetres (progress is in 0.1 mm)
			int pro = Integer.valueOf(String.format("%.0f", CCommon.MsToMm(Value) * 10));
			// Example, with progress in tenths: if the value is at 120 and the user moves to 123,
			// 123 rounds up to 130, clamped to the bar maximum. Moving down to 127 rounds down to
			// 120. The slider clamps at 0, so MinValue applies only to the buttons.
			if (progress > pro) {
				int n = progress % 10;
				progress = progress + (10 - n) % 10;
				double mmMax = CCommon.MsToMm(MaxValue);
				if (progress > mmMax * 10) {
					progress = (int) (mmMax * 10);
				}
				seekBar.setProgress(progress);
			} else {
				int n = progress % 10;
				progress = progress - n;
				if (progress < 0) {
					progress = 0;
				}
				seekBar.setProgress(progress);
			}

			// The snapped progress becomes whole millimetres converted back to ms. If that equals
			// the old value, nothing is shown or sent.
			double vol =CCommon.MmtoMs(progress/10.00);
			if (vol == oldval) {
				return;
			}

			Value = vol;
			DecimalFormat df = new DecimalFormat("######0.0");
			String s = "";
			switch (_unit) {
			case "ms":
				df = new DecimalFormat("######0.000");
				s = df.format(Value);
				break;
			case "mm":
				s = df.format(CCommon.MsToMm(Value));
				break;
			case "inch":
				s = df.format(CCommon.MsToOther(Value, "in"));
				break;
			}
			final TextView txt = (TextView) rootView
					.findViewById(R.id.lbl_delay);
			txt.setText(s + _unit);
			if (valueChanged != null) {
				valueChanged.OnMyValueChanged(rootView);
			}
		}
	};
	private boolean _refresh = false;

	/**
	 * The bar maximum comes from the default 20 ms. One listener object handles click, touch and
	 * long click for both buttons.
	 */
	private void initil() {
		final SeekBar bar = (SeekBar) rootView.findViewById(R.id.bar_delay);
		int mmMax = (int) (CCommon.MsToMm(MaxValue) * 10);
		bar.setMax(mmMax);
		bar.setOnSeekBarChangeListener(verticalSeekBarChangeListener);

		final TextView txt = (TextView) rootView.findViewById(R.id.lbl_delay);
		txt.setText("0mm");

		ButtonListener b = new ButtonListener();
		Button btn_dec = (Button) rootView.findViewById(R.id.d_btn_dec);
		btn_dec.setOnLongClickListener(b);
		btn_dec.setOnClickListener(b);
		btn_dec.setOnTouchListener(b);
		Button btn_add = (Button) rootView.findViewById(R.id.d_btn_add);
		btn_add.setOnLongClickListener(b);
		btn_add.setOnClickListener(b);
		btn_add.setOnTouchListener(b);
	}

	/**
	 * 左右键监听类
	 */
	class ButtonListener implements OnClickListener, OnTouchListener,
			OnLongClickListener {

		/**
		 * A single tap steps once in the pressed button's direction.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.d_btn_add:
				_isAdd = true;
				break;
			case R.id.d_btn_dec:
				_isAdd = false;
				break;
			default:
				break;
			}
			setVal(_isAdd); // 更新progress
		}

		/**
		 * Returns false so the button still gets its click and long-click events. ACTION_DOWN
		 * reports the press through IMyClick.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) { // 判断触屏动作
			case MotionEvent.ACTION_DOWN: // 按下时调用
				if (iMyClick != null) {
					iMyClick.onMyClick(rootView);
				}
				break;
			// UP falls through into CANCEL. Both stop any repeat timer that a long press started.
			case MotionEvent.ACTION_UP:
				if (mtimer != null) {
					mtimer.cancel();
					mtimer = null;
				}
			case MotionEvent.ACTION_CANCEL: // 手指不在区域内也会发生
				if (mtimer != null) {
					mtimer.cancel();
					mtimer = null;
				}
				break;
			}
			return false;
		}

		/**
		 * Starts repeating steps every 100 ms until the finger lifts. Returning true keeps the
		 * tap's onClick from also firing.
		 */
		@Override
		public boolean onLongClick(View v) {

			switch (v.getId()) { // 判断左右键
			case R.id.d_btn_add:
				_isAdd = true;
				break;
			case R.id.d_btn_dec:
				_isAdd = false;
				break;
			default:
				break;
			}

			if (mtimer == null) {
				mtimer = new Timer();
			}
			mtimer.schedule(new MySetValueTask(), 100, 100);
			return true;
		}

	}

	private Timer mtimer;
	private boolean _isAdd = true;

	/**
	 * Runs on the timer thread. It only posts message 1 so that the step and view updates happen
	 * on mHandler's thread.
	 */
	private class MySetValueTask extends TimerTask {
		public void run() {
			mHandler.sendEmptyMessage(1);
		}
	}

	// 异步刷新
	public Handler mHandler = new Handler() {
		// Created with the no-argument constructor, so it handles messages on the looper of the
		// thread that built the view.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				setVal(_isAdd);
				break;
			}
		}
	};

	/**
	 * Converts bounds, step and value into the display unit, then steps and clamps there. For
	 * example, in mm a 0.021 ms step becomes MsToMm(0.021). Adding past max stops at max, and
	 * going below min stops at min.
	 */
	private void setVal(boolean add) {
		double max = MaxValue;
		double min = MinValue;
		double temp = Value;
		double stp = Step;

		switch (_unit) {
		case "ms":

			break;
		case "mm":
			max = CCommon.MsToMm(MaxValue);
			min = CCommon.MsToMm(MinValue);
			stp = CCommon.MsToMm(Step);
			temp = CCommon.MsToMm(Value);
			break;
		case "inch":
			max = CCommon.MsToOther(MaxValue, "in");
			min = CCommon.MsToOther(MinValue, "in");
			stp = CCommon.MsToOther(Step, "in");
			temp = CCommon.MsToOther(Value, "in");
			break;
		}
		if (add) {
			if (temp + stp > max) {
				temp = max;
			} else {
				temp = temp + stp;
			}
		} else {
			// The lower bound is converted into the display unit, as the upper bound is.
			if (temp - stp < min) {
				temp = min;
			} else {
				temp = temp - stp;
			}
		}

		// CCommon expects "in" rather than "inch". In ms mode no conversion is needed, so the
		// result passes through unchanged.
		String unt = _unit;
		if (_unit.endsWith("inch")) {
			unt = "in";
		}
		temp = unt.endsWith("ms") ? temp : CCommon.OtherToMs(temp, unt);

		setValue(temp);
		if (valueChanged != null) {
			valueChanged.OnMyValueChanged(rootView);
		}
	}

	public interface MyValueChanged {
		void OnMyValueChanged(View v);
	}

	public interface IMyClick {
		void onMyClick(View v);
	}

	public interface IStopTrackingTouch {
		void onStopTrackingTouch(View v);
	}
}
