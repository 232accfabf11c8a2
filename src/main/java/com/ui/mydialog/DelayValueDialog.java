/*
 * Shows a modal dialog for picking one scaled number with a SeekBar, plus and minus buttons that
 * step once per tap or repeat while held, and OK and close buttons. showListAlertDialog stores its
 * arguments in static fields, and the SeekBar listener, the button listener, the Handler and
 * setValue all read them, so each call replaces the state of any earlier dialog. The bar holds the
 * value as an integer progress equal to (value - min) * bj. Each path turns progress back into a
 * value, writes it with the unit suffix into the label, then parses the label again, so the
 * listener gets the value as displayed.
 */
package com.ui.mydialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ui.aty.R;
import com.ui.common.CCommon;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class DelayValueDialog {
	/**
	 * One instance serves both buttons and tells them apart by view id; in onClick any other id
	 * counts as minus.
	 */
	static class ButtonListener implements View.OnClickListener,View.OnTouchListener,View.OnLongClickListener {
		public void onClick(View v) {
			boolean isadd=false;			
			switch(v.getId())
			{
			case R.id.btn_value_add:
				isadd=true;
				break;
			case R.id.btn_value_red:
				isadd=false;
				break;				
			}
			setValue(isadd);			
		}
		
		/**
		 * Returns false so the button still gets its own click and long-click handling; lifting or
		 * cancelling the touch stops the repeat timer that onLongClick started.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction())
			{
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:				
				if(mtimer!=null)
				{
				 mtimer.cancel();
				 mtimer=null;
				}
				break;
			}
			return false;
		}
		
		/**
		 * Returning true consumes the long press, so onClick is not also delivered when the finger
		 * lifts; _isAdd records the direction for the repeated steps.
		 */
		@Override
		public boolean onLongClick(View v) {
			switch(v.getId())
			{
			case R.id.btn_value_add:
				_isAdd=true;
				break;
			case R.id.btn_value_red:
				_isAdd=false;
				break;				
			}
			if(mtimer==null)
			   mtimer=new Timer();
			
			// Repeats setValue every 100 ms after a 100 ms delay until ACTION_UP or ACTION_CANCEL
			// cancels the timer; the task posts to mHandler so the SeekBar is changed on the UI
			// thread, not on the Timer thread.
			mtimer.schedule(new MySetValueTask(), 100, 100);
			return true;
		}		
	}
	/**
	 * Runs on the Timer's background thread and only posts message 1; the actual step happens in
	 * mHandler.
	 */
	private static class MySetValueTask extends TimerTask {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(1);
		}
	};
	/**
	 * Direction for the repeating step; onLongClick writes it and mHandler reads it.
	 */
	private static boolean _isAdd=false;
	private static Timer mtimer;
	private static AlertDialog alertDialog1;
	/**
	 * Value the dialog opened with; it is assigned only in showListAlertDialog, so change
	 * notifications compare against this opening value, not the last reported one.
	 */
	private static float _value = 0;
	/**
	 * Range ends in display units; progress 0 maps to _min.
	 */
	private static float _max, _min;
	/**
	 * Scale from display units to SeekBar progress: one unit spans _bj progress steps.
	 */
	private static int _bj;
	/**
	 * Unit suffix appended to the label and stripped again before parsing.
	 */
	private static String _dw = "";
	private static String _chText = "";
	/**
	 * Raised only around setProgress in setValue, so onProgressChanged ignores that change.
	 */
	private static boolean _refresh = false;
	private static SeekBar bar;
	private static TextView txt_value;
	private static OnValueChangedListener _mListener;

	/**
	 * Fills the static state first, then wires the inflated view, and only after show() sizes the
	 * window and installs the view as its content.
	 */
	public static void showListAlertDialog(Context context, float min,
			float max, int bj, String title, float value, String dw,
			String chText, OnValueChangedListener mListener) {
		_value = value;
		_dw = dw;
		_mListener = mListener;
		_max = max;
		_min = min;
		_bj = bj;
		_chText = chText;
		View view = LayoutInflater.from(context).inflate(R.layout.valuedialog,
				null, false);

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context,
				R.style.MyAlertDialogStyle);
		TextView txt = (TextView) view.findViewById(R.id.txt_title);
		txt.setText(title);
		TextView txtch = (TextView) view.findViewById(R.id.txt_ch);
		txtch.setText(_chText);
		txt_value = (TextView) view.findViewById(R.id.lbl_value);

		// Formatting has three cases: bj 1 shows the truncated integer; bj 10 or more uses a
		// DecimalFormat pattern built from n = floor(log10(bj)), e.g. n is 2 for bj 100; anything
		// else, such as bj 5, keeps the plain float text. onProgressChanged and setValue repeat
		// the same cases.
		String text = String.valueOf(_value);
		if (_bj == 1)
			text = String.valueOf((int) _value);
		int n = (int) Math.log10(_bj);
		if (n >= 1) {
			String fmt = CCommon.padRight("######0.", n + 8, '0');
			DecimalFormat df = new DecimalFormat(fmt);
			text = df.format(_value);
		}
		txt_value.setText(text + _dw);

		ImageButton btn_add = (ImageButton) view.findViewById(R.id.btn_value_add);
		ImageButton btn_red = (ImageButton) view.findViewById(R.id.btn_value_red);
		ButtonListener b = new ButtonListener();
		btn_add.setOnLongClickListener(b);
		btn_add.setOnClickListener(b);
		btn_add.setOnTouchListener(b);		
		btn_red.setOnLongClickListener(b);
		btn_red.setOnClickListener(b);
		btn_red.setOnTouchListener(b);

		bar = (SeekBar) view.findViewById(R.id.bar_value);
		// Example: min -10, max 10 and bj 10 give a max progress of 200. Math.abs keeps the max
		// non-negative if max is below min.
		bar.setMax((int) Math.abs((_max - _min) * _bj));
		// Value 2.5 in that range gives 25 + 100 = 125. Progress is set before the change listener
		// is attached, so the initial position does not notify the listener.
		bar.setProgress((int) (_value * _bj - _min * bj));
		bar.setOnSeekBarChangeListener(verticalSeekBarChangeListener);
		Button btn = (Button) view.findViewById(R.id.btn_ok);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK reads back the label, not _value or the bar, so it reports exactly the shown
				// number; replace(',', '.') handles DecimalFormat output in locales with a comma
				// decimal separator, since Float.valueOf accepts only a dot.
				if (_mListener != null) {
					float val = Float.valueOf(txt_value.getText().toString()
							.replace(_dw, "").replace(',', '.'));
					_mListener.valuechanged(val);
				}
				DelayValueDialog.alertDialog1.dismiss();
			}
		});
		// Close dismisses without notifying the listener.
		Button btn1 = (Button) view.findViewById(R.id.btn_close);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DelayValueDialog.alertDialog1.dismiss();
			}
		});

		alertDialog1 = alertBuilder.create();
		alertDialog1.show();
		Window window = alertDialog1.getWindow();
		window.setBackgroundDrawableResource(R.drawable.free_dialog_bg);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = alertDialog1.getWindow()
				.getAttributes();
		// Width is four fifths of the screen in integer arithmetic, e.g. 1080 / 5 * 4 = 864
		// pixels; height follows the content.
		lp.width = dm.widthPixels / 5 * 4;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		window.setContentView(view);
	}

	public interface OnValueChangedListener {
		public void valuechanged(float val);
	}

	private static SeekBar.OnSeekBarChangeListener verticalSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// _refresh is set while setValue moves the bar; setValue then notifies once itself.
			if (_refresh) {
				return;
			}
			// Inverse of the progress mapping: with bj 10 and min -10, progress 125 gives 12.5 -
			// 10 = 2.5.
			float vol = (float) progress / _bj + _min;
			String text = String.valueOf(vol);
			if (_bj == 1)
				text = String.valueOf((int) vol);
			int n = (int) Math.log10(_bj);
			if (n >= 1) {
				String fmt = CCommon.padRight("######0.", n + 8, '0');
				DecimalFormat df = new DecimalFormat(fmt);
				text = df.format(vol);
			}
			txt_value.setText(text + _dw);

			float val = Float.valueOf(txt_value.getText().toString()
					.replace(_dw, "").replace(',', '.'));
			// Returning to the opening value sends no notification; every other value is reported
			// on each progress change, whether or not fromUser is set.
			if (_value == val) {
				return;
			}
			if (_mListener != null) {
				_mListener.valuechanged(val);
			}
		}
	};
	
	/**
	 * Handler() with no Looper argument binds to the Looper of the thread that first initializes
	 * this class; message 1 performs one step in the direction last chosen by a long press.
	 */
	public static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setValue(_isAdd);				
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Moves the bar by one step, clamped to 0..max, then updates the label and notifies as a drag
	 * would.
	 */
	private static void setValue(boolean add) {
		final int oldvalue = bar.getProgress();
		String unit = _dw;
		if (_dw.equals("inch"))
			unit = "in";
		// The step, in progress units, is the truncated result of CCommon.MsToOther(1, unit), with
		// "inch" passed as "in"; a result below 1 truncates to 0, and the buttons then leave the
		// bar where it is.
		double fbj = CCommon.MsToOther(1, unit);
		int step = (int) fbj;
		int temp = bar.getProgress() + step;
		if (add == false) {
			temp = bar.getProgress() - step;
		}
		if (add && temp > bar.getMax()) {
			temp = bar.getMax();
		}
		if (add == false && temp < 0) {
			temp = 0;
		}
		// setProgress calls onProgressChanged on this thread before it returns, so the flag is up
		// for exactly that callback.
		_refresh = true;
		bar.setProgress(temp);
		_refresh = false;
		// At either end the clamp leaves progress unchanged, so further taps or a held button do
		// nothing.
		if (oldvalue == temp)
			return;
		final float vol = (float) temp / _bj + _min;
		String text = String.valueOf(vol);
		if (_bj == 1)
			text = String.valueOf((int) vol);
		int n = (int) Math.log10(_bj);
		if (n >= 1) {
			String fmt = CCommon.padRight("######0.", n + 8, '0');
			DecimalFormat df = new DecimalFormat(fmt);
			text = df.format(vol);
		}
		
		
		txt_value.setText(text + _dw);
		// The label is parsed back so the listener gets the shown value, and there is no call when
		// it equals the opening value.
		final float val = Float.valueOf(txt_value.getText().toString()
				.replace(_dw, "").replace(',', '.'));
		if (_value == val) {
			return;
		}
		if (_mListener != null) {
			_mListener.valuechanged(val);
		}
	}
}
