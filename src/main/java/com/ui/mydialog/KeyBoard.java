/*
 * Shows a numeric keypad dialog that edits a number in its own label and, on OK, clamps it to
 * [Min, Max], stores it in Val and reports it to the listener. Callers set the public static Min,
 * Max, Val and Pec before showKeyBoardDialog, which reads them when it opens and when keys are
 * pressed. The _first flag makes the first typed key replace the shown starting value rather than
 * append to it. Digits and the dot go through keyClick; delete, sign, cancel and OK have their own
 * handlers.
 */
package com.ui.mydialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixreno.LogUtils;
import com.ui.aty.R;
import com.ui.common.CCommon;

public class KeyBoard {
	
	/**
	 * Limits applied on OK; while Min is 0 or more the sign key does nothing.
	 */
	public static float Min = 20;
	public static float Max = 20000;
	public static float Val = 0;
	/**
	 * While true, the next key press replaces the shown value instead of appending to it; it is
	 * reset to true whenever the dialog opens, and by OK and cancel.
	 */
	public static  boolean _first=true; 
	/**
	 * When 0 the dot key is disabled, so only whole numbers can be typed.
	 */
	public static int Pec = 0;
	private static AlertDialog alertDialog1;
	private static OnValueChangedListener _mvalchanged;
	/**
	 * Kept static so the handlers and keyClick can reach the value label after showKeyBoardDialog
	 * returns.
	 */
	public static View rootView;

	public static void showKeyBoardDialog(Context context,
			OnValueChangedListener mvalchanged) {
		rootView = LayoutInflater.from(context).inflate(R.layout.keyboard_view, null, false);
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context, R.style.MyDialogStyle);
		_mvalchanged = mvalchanged;
		_first = true;
		
		TextView txt_key_val = (TextView) rootView.findViewById(R.id.txt_key_val);
		txt_key_val.setText(String.valueOf(Val));
		// String.valueOf of a float such as 20.0 splits into "20" and "0", so a whole value is
		// shown as "20" without ".0"; a fraction such as 12.5 stays as it is.
		String[] arr = String.valueOf(Val).split("\\.");
		LogUtils.v("KeyBoard",arr.length);
		if (Integer.parseInt(arr[1]) == 0) {
			txt_key_val.setText(arr[0]);
		}
		txt_key_val.setFocusableInTouchMode(false); // 不可编辑
		Button btn = (Button) rootView.findViewById(R.id.btn_key_back);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_first=true;
				alertDialog1.dismiss();
			}
		});
		
		Button btn_del = (Button) rootView.findViewById(R.id.btn_key_del);
		btn_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops the last character whenever the text is non-empty; it leaves _first alone,
				// so right after opening a delete still lets the next digit replace the text.
				TextView txt_key_val = (TextView) rootView.findViewById(R.id.txt_key_val);
				String s = txt_key_val.getText().toString();
				LogUtils.v("KeyBoard",s);
				if (s.matches(""))
					return;
				 s = s.substring(0, s.length() - 1);
				txt_key_val.setText(s);
			}
		});
		

		
		Button btn_neg = (Button) rootView.findViewById(R.id.btn_key_neg);
		btn_neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView txt_key_val = (TextView) rootView.findViewById(R.id.txt_key_val);
				// The sign key's tag is added only to an empty field, so it can appear only as the
				// first character; while _first is set the field counts as empty.
				if(Min>=0)
					return;
				String s = txt_key_val.getText().toString();
				if(_first){
					s="";
					_first=false;
				}
				String text = v.getTag().toString();
				if (s.length() > 0){				
					return;
				}else{
					s += text;				
				}
				txt_key_val.setText(s);
			}
		});
		
		
		Button btn_dot = (Button) rootView.findViewById(R.id.btn_key_dot);
		if(Pec==0){//如过Pec为零不让输入小数点
			btn_dot.setEnabled(false);
		}
		
		btn_dot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyClick(v);
			}
		});

		// Buttons btn_key_0 to btn_key_9 are looked up by name, and each one's tag supplies the
		// text it types.
		for (int i = 0; i < 10; i++) {
			Button btn_key = (Button) CCommon.getViewByName(rootView, "btn_key_" + i);			
			btn_key.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					keyClick(v);
				}
			});
		}		
		Button btnok = (Button) rootView.findViewById(R.id.btn_key_ok);
		btnok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {								
				TextView txt_key_val = (TextView) rootView.findViewById(R.id.txt_key_val);
				String s = txt_key_val.getText().toString();
				// An empty field, or one holding only "-", is ignored and the dialog stays open.
				if(s.matches("")||s.matches("-"))
				return;
				Float tem = Val;

				try{
					// Commas become dots before parsing. With Min 20 and Max 20000, typing 50000
					// gives 20000 and typing 5 gives 20; if parsing fails, tem keeps the old Val
					// and that value is reported.
					tem = Float.valueOf(s.replace(',', '.'));
					if (tem > Max)
						tem = Max;
					if (tem < Min)
						tem = Min;
				}catch(NumberFormatException  e){
					 LogUtils.v("KeyBoard",e);
				}
				
				Val = tem;
				if (_mvalchanged != null) {
					_mvalchanged.valuechanged(Val);
				}
				_first=true;
				alertDialog1.dismiss();
			}
		});
	
		alertDialog1 = alertBuilder.create();
		alertDialog1.show();
		Window window = alertDialog1.getWindow();
		window.setBackgroundDrawableResource(R.drawable.free_dialog_bg);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = alertDialog1.getWindow().getAttributes();
		lp.width = dm.widthPixels / 2;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		window.setContentView(rootView);
	}

	private static void keyClick(View v){
		TextView txt_key_val = (TextView) rootView.findViewById(R.id.txt_key_val);
		String s = txt_key_val.getText().toString();
		if(_first){
			s="";
			_first=false;
		}		
		String text = v.getTag().toString();
		// A tag ending in "." is refused if the text already has a dot or is empty, so there is at
		// most one dot and never in front.
		if (text.endsWith(".")) {
			if (s.contains("."))
				return;
			if (s.matches(""))
				return;
			else{
				s += text;
			}	
		}else{
			s += text;
		}
		LogUtils.v("KeyBoard",s);
		txt_key_val.setText(s);
	}		
	public interface OnValueChangedListener {
		public void valuechanged(float val);
	}
}
