/*
 * Builds a check control from the mycheckboxex layout, with a label (lbl_text) and a button whose
 * background shows the checked state through the checkbox drawables. Tapping the label or the
 * button flips the private checked flag and updates the background. It then calls the
 * check-changed listener first and the click listener second, each passed the widget itself.
 * setChecked and setEnable read both the checked and enabled flags, so whichever runs last leaves
 * one of four drawables that fits the two.
 */
package com.ui.widget;

import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ui.aty.R;

public class MyCheckBoxEx extends RelativeLayout {
	
	
	public interface IMyClick{
		void onMyClick(View v);
	}
	
	
	public interface MyCheckChanged{
		void OnMyCheckChanged(View v);
	}
	
	MyCheckChanged checkChanged=null;
	IMyClick iMyClick=null;
	View rootView=null;
	private boolean _ischeck=false;
	private boolean _enble=true;
	public MyCheckBoxEx(android.content.Context context) {
		super(context);
		LayoutInflater factory = LayoutInflater.from(context);
		// Because attachToRoot is true, inflate hands back this instance, so rootView and the view
		// given to listeners are the MyCheckBoxEx itself.
		rootView=factory.inflate(R.layout.mycheckboxex, this,true);
		intil();
	}
	public MyCheckBoxEx(android.content.Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater factory = LayoutInflater.from(context);
		rootView=factory.inflate(R.layout.mycheckboxex, this,true);
		intil();
	}
	
	public void setOnMyCheckChanged(MyCheckChanged _checkChanged)
	{
		checkChanged=_checkChanged;
	}
	public void setOnMyClickListener(IMyClick _iMyClick)
	{
		iMyClick=_iMyClick;
	}
	public boolean getCheck()
	{
		return _ischeck;
	}
	
	/**
	 * Changes only the flag and the drawable, with no listener calls. Example: enabled and
	 * unchecked gives checkbox_normal, while disabled and checked gives checkbox_selectdis.
	 */
	public void setChecked(boolean Checked)
	{
		_ischeck=Checked;
		Button btn=(Button)rootView.findViewById(R.id.btn);
		if(_enble){
			btn.setBackgroundResource(
					_ischeck?R.drawable.checkbox_select
							:R.drawable.checkbox_normal);
		}
		else{
			btn.setBackgroundResource(
					_ischeck?R.drawable.checkbox_selectdis
							:R.drawable.checkbox_normaldis);
		
		}
	}
	public void setEnable(boolean enable)
	{
		_enble=enable;
		TextView tv=(TextView)rootView.findViewById(R.id.lbl_text);
		Button btn=(Button)rootView.findViewById(R.id.btn);
		// A disabled label and button stop delivering clicks, so the toggle handlers below cannot
		// run until setEnable(true).
		tv.setEnabled(enable);
		btn.setEnabled(enable);
		if( _enble){
			btn.setBackgroundResource(
					_ischeck?R.drawable.checkbox_select
							:R.drawable.checkbox_normal);
			// Black text when enabled, unlike the white used by MyCheckBox; gray marks the
			// disabled state.
			tv.setTextColor(Color.BLACK);
		}
		else{
			btn.setBackgroundResource(
					_ischeck?R.drawable.checkbox_selectdis
							:R.drawable.checkbox_normaldis);
			tv.setTextColor(Color.GRAY);	
		}	
	}
	public void setText(String text)
	{
		TextView tv=(TextView)rootView.findViewById(R.id.lbl_text);
		tv.setText(text);
	}
	
	private void intil()
	{
		TextView tv=(TextView)rootView.findViewById(R.id.lbl_text);
		Button btn=(Button)rootView.findViewById(R.id.btn);
		// Tapping the label runs the same toggle as tapping the button, so the whole row acts as
		// one check box.
		tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Button btn=((Button) rootView.findViewById(R.id.btn));
				if(_ischeck)
				{
				   _ischeck=false;
				   btn.setBackgroundResource(R.drawable.checkbox_normal);
				}
				else
				{
					_ischeck=true;
					btn.setBackgroundResource(R.drawable.checkbox_select);
				}
				
				if(checkChanged!=null)
					checkChanged.OnMyCheckChanged(rootView);
				if(iMyClick!=null)
					iMyClick.onMyClick(rootView);
			}
		});
		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				if(_ischeck)
				{
				   _ischeck=false;
				   ((Button) rootView.findViewById(R.id.btn)).setBackgroundResource(R.drawable.checkbox_normal);
			
				}
				else
				{
					_ischeck=true;
					((Button) rootView.findViewById(R.id.btn)).setBackgroundResource(R.drawable.checkbox_select);
				}
				// Both listeners run after the flag flip, so getCheck inside them returns the new
				// state.
				if(checkChanged!=null)
					checkChanged.OnMyCheckChanged(rootView);
				if(iMyClick!=null)
					iMyClick.onMyClick(rootView);
				
			}
		});
		
		
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!hasFocus)
			return;
		
	}

}
