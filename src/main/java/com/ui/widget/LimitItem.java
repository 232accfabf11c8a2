/*
 * A numeric field with minus and plus buttons, a value button and a caption label. Single taps
 * step Value by Step within MinValue..MaxValue. A long press starts a Timer whose task posts
 * message 1 to mHandler every 200 ms, so setVal runs repeatedly until a touch release or cancel
 * stops the timer. The _isAdd flag, written by the button listener, tells the repeating task which
 * direction to go. With the attribute constructor, tapping the value button opens a keypad dialog
 * whose result goes through setValue. Every change that really moves the value is reported through
 * MyValueChanged.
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
import android.widget.TextView;

import com.ui.aty.R;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class LimitItem extends RelativeLayout {

	MyValueChanged valueChanged = null;
	IMyClick iMyClick = null;
	private float MinValue = 0;
	private float MaxValue = 100;
	private float Value = 0;
	private float Step = 1;	
	/**
	 * Number of decimals shown by setValue and passed to the keypad.
	 */
	private int Pec = 0;
	View rootView = null;
	/**
	 * Shared between ButtonListener, which sets it on each press, and the handler, which reads it
	 * on each timer tick.
	 */
	private boolean _isAdd = true;
	private Timer mtimer;
	private Context _context;

	public LimitItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		rootView = LayoutInflater.from(context).inflate(
				R.layout.limit_item_layout, this, true);
		Button txt_val = (Button)rootView.findViewById(R.id.btn_text);
		txt_val.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (iMyClick != null)
					iMyClick.onMyClick(rootView);
			}
		});
		ButtonListener b = new ButtonListener();
		Button lb_dec = (Button) rootView.findViewById(R.id.btn_dec);
		lb_dec.setOnLongClickListener(b);
		lb_dec.setOnClickListener(b);
		lb_dec.setOnTouchListener(b);
		Button lb_add = (Button) rootView.findViewById(R.id.btn_add);
		lb_add.setOnLongClickListener(b);
		lb_add.setOnClickListener(b);
		lb_add.setOnTouchListener(b);
		// replaces the plain click listener above with one that also opens the keyboard dialog
		txt_val.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (iMyClick != null)
					iMyClick.onMyClick(rootView);
				
				// The keypad reads its bounds and start value from static fields, so these must be
				// assigned before showKeyBoardDialog is called.
				com.ui.mydialog.KeyBoard.Val = Value;
				com.ui.mydialog.KeyBoard.Max = MaxValue;
				com.ui.mydialog.KeyBoard.Min = MinValue;
				com.ui.mydialog.KeyBoard.Pec = Pec;
				com.ui.mydialog.KeyBoard.showKeyBoardDialog(_context, new com.ui.mydialog.KeyBoard.OnValueChangedListener() {
					
					@Override
					public void valuechanged(float val) {
						// The keypad result is shown with Pec decimals, as setValue shows it.
						setValue(val);
						if(valueChanged!=null)
							valueChanged.OnMyValueChanged(rootView);
					}
				});
			}
		});

	}

	public LimitItem(Context context) {
		super(context);
		_context = context;
		rootView = LayoutInflater.from(context).inflate(
				R.layout.limit_item_layout, this, true);
		// In this constructor the value button only reports clicks; no keypad dialog is attached.
		Button txt_val = (Button)rootView.findViewById(R.id.btn_text);
		txt_val.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (iMyClick != null)
					iMyClick.onMyClick(rootView);
			}
		});
		ButtonListener b = new ButtonListener();
		Button lb_dec = (Button) rootView.findViewById(R.id.btn_dec);
		lb_dec.setOnLongClickListener(b);
		lb_dec.setOnClickListener(b);
		lb_dec.setOnTouchListener(b);
		Button lb_add = (Button) rootView.findViewById(R.id.btn_add);
		lb_add.setOnLongClickListener(b);
		lb_add.setOnClickListener(b);
		lb_add.setOnTouchListener(b);
	}

	public void setOnMyValueChanged(MyValueChanged Changed) {
		valueChanged = Changed;
	}

	public void setOnMyClickListener(IMyClick _iMyClick) {
		iMyClick = _iMyClick;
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
	
	public void setStep(float step){
		Step = step;
	}
	
	public void setMaxValue(float maxValue) {
		MaxValue = maxValue;
	}
	
	public void setPec(int n){
		Pec = n;
	}

	public float getValue() {
		return Value;
	}

	/**
	 * The value is not clamped and no listener is notified here. With Pec 2 the pattern is
	 * "######0.00", so 3.14159 shows "3.14"; with Pec 0 a value of 2.5 shows "2" because
	 * DecimalFormat rounds half to even.
	 */
	public void setValue(float val) {
		Value = val;
		String fat = "";
		if(Pec==0){
			fat = "######0";
		}
		else{
			fat = "######0.";
			for(int i=0;i<Pec;i++){
				fat +="0";
			}
		}
		DecimalFormat df = new DecimalFormat(fat);
		String s = df.format(Value);
		Button tv = (Button) rootView.findViewById(R.id.btn_text);
		tv.setText(s);
	}

	public void setText(String text) {
		TextView tv = (TextView) rootView.findViewById(R.id.limit_text);
		tv.setText(text);
	}
	
	/**
	 * Swaps the background drawable and enables or disables all three buttons together, which also
	 * stops new taps and long presses.
	 */
	public void setEnable(boolean enable){
		LinearLayout ll = (LinearLayout)rootView.findViewById(R.id.ll_limit);
		if(enable ){
			ll.setBackgroundResource(R.drawable.limit_enble);
		}
		else{
			ll.setBackgroundResource(R.drawable.limit_disanble);
		}
		
		Button lb_dec = (Button) rootView.findViewById(R.id.btn_dec);
		Button lb_add = (Button) rootView.findViewById(R.id.btn_add);
		lb_dec.setEnabled(enable);
		lb_add.setEnabled(enable);
		
		Button txt_val = (Button)rootView.findViewById(R.id.btn_text);
		txt_val.setEnabled(enable);
	}

	/**
	 * Clamps one step to the bounds. With Value 99.5, Step 1 and Max 100 the result is 100; a
	 * further press computes 100 again, equals Value and returns without notifying.
	 */
	private void setVal(boolean add) {
		float val = Value;
		if (add) {
			if ((val + Step) > MaxValue) {
				val = MaxValue;
			} else {
				val = val + Step;
			}
			if (val == Value)
				return;
			setValue(val);

			if (valueChanged != null)
				valueChanged.OnMyValueChanged(rootView);
		} else {
			if ((val - Step) < MinValue) {
				val = MinValue;
			} else {
				val = val - Step;
			}
			if (val == Value)
				return;

			setValue(val);
			if (valueChanged != null)
				valueChanged.OnMyValueChanged(rootView);
		}
	}

	/**
	 * Bound to the thread that builds the view, normally the UI thread, so timer ticks from the
	 * Timer's background thread update the views there.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				setVal(_isAdd);
				break;
			}
		}
	};

	public interface MyValueChanged {
		public void OnMyValueChanged(View v);

	}

	public interface IMyClick {
		public void onMyClick(View v);
	}

	/**
	 * One listener instance serves both step buttons and tells them apart by view id.
	 */
	class ButtonListener implements OnClickListener,OnTouchListener,OnLongClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_add:
				_isAdd = true;
				break;
			case R.id.btn_dec: 
				_isAdd = false;
				break;
			default:
				break;
			}
			 setVal(_isAdd);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Release and cancel stop any repeat timer, then fall through so release, cancel and
			// press all report a click to iMyClick.
			switch (event.getAction()) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (mtimer != null){
					mtimer.cancel();
	            	mtimer = null;
				}
				// falls through
			case MotionEvent.ACTION_DOWN:
				if (iMyClick != null)
					iMyClick.onMyClick(rootView);
				break;
			default:
				break;
			}
			// Returning false leaves the event to the button, so its normal click and long-click
			// handling still run.
			return false;
		}

		@Override
		public boolean onLongClick(View view) {
			switch (view.getId()) {
			case R.id.btn_add:
				_isAdd = true;
				break;
			case R.id.btn_dec: 
				_isAdd = false;
				break;
			default:
				break;
		}
			// mtimer is set back to null on release because a cancelled Timer cannot schedule new
			// tasks.
			if (mtimer == null) {
				mtimer = new Timer();
			}
			// Repeats every 200 ms after a 200 ms delay until ACTION_UP or ACTION_CANCEL cancels
			// the timer.
			// Returning true stops the normal click from also firing at release.
			mtimer.schedule(new MySetValueTask(), 200, 200);//延时200ms 间隔200ms
			return true;
		}
	}
	
	/**
	 * Runs on the Timer thread and only posts a message; the value change itself happens in
	 * mHandler.
	 */
	private class MySetValueTask extends TimerTask{

		@Override
		public void run() {
			mHandler.sendEmptyMessage(1);
		}
	}
}
