/*
 * Builds a check control from the mycheckbox layout: a text label and a button whose background
 * drawable shows the checked state. Tapping the label or the button flips the private checked flag
 * and swaps the button background. It then notifies the check-changed listener, then the click
 * listener, and both receive the widget itself. setChecked and setEnable each pick one of four
 * drawables from the checked and enabled flags together, so they can be called in either order and
 * the background matches both.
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

public class MyCheckBox extends RelativeLayout {
	
	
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
	public MyCheckBox(android.content.Context context) {
		super(context);
		LayoutInflater factory = LayoutInflater.from(context);
		// With attachToRoot true, inflate returns this layout itself, so rootView is the widget
		// and every listener receives the MyCheckBox instance.
		rootView=factory.inflate(R.layout.mycheckbox, this,true);
		// Must run after inflation, because it looks up the label and button inside rootView.
		intil();
	}
	public MyCheckBox(android.content.Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater factory = LayoutInflater.from(context);
		rootView=factory.inflate(R.layout.mycheckbox, this,true);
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
	 * Fires neither listener; only taps do. Example: enabled with Checked true gives copy_select,
	 * while disabled with true gives copy_disanble_select.
	 */
	public void setChecked(boolean Checked)
	{
		_ischeck=Checked;
		Button btn=(Button)rootView.findViewById(R.id.btn);
		if(_enble){
			btn.setBackgroundResource(
					_ischeck?R.drawable.copy_select
							:R.drawable.copy_normal);
		}
		else{
			btn.setBackgroundResource(
					_ischeck?R.drawable.copy_disanble_select
							:R.drawable.copy_disanble);
		
		}
	}
	public void setEnable(boolean enable)
	{
		_enble=enable;
		TextView tv=(TextView)rootView.findViewById(R.id.txt);
		Button btn=(Button)rootView.findViewById(R.id.btn);
		// Disabled views do not deliver clicks, so while disabled neither tap handler runs and the
		// box cannot be toggled by touch.
		tv.setEnabled(enable);
		btn.setEnabled(enable);
		if( _enble){
			btn.setBackgroundResource(
					_ischeck?R.drawable.copy_select
							:R.drawable.copy_normal);
			// White label when enabled and gray when disabled, paired with the matching button
			// drawables.
			tv.setTextColor(Color.WHITE);
		}
		else{
			btn.setBackgroundResource(
					_ischeck?R.drawable.copy_disanble_select
							:R.drawable.copy_disanble);
			tv.setTextColor(Color.GRAY);	
		}	
	}
	public void setText(String text)
	{
		TextView tv=(TextView)rootView.findViewById(R.id.txt);
		tv.setText(text);
	}
	
	private void intil()
	{
		TextView tv=(TextView)rootView.findViewById(R.id.txt);
		Button btn=(Button)rootView.findViewById(R.id.btn);
		// The label gets the same toggle as the button, so tapping the text checks or unchecks the
		// box too.
		tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(_ischeck)
				{
				   _ischeck=false;
				  ((Button) rootView.findViewById(R.id.btn)).setBackgroundResource(R.drawable.copy_normal);
				}
				else
				{
					_ischeck=true;
					((Button) rootView.findViewById(R.id.btn)).setBackgroundResource(R.drawable.copy_select);
				}
				
				// The flag is already flipped here, so a listener calling getCheck sees the new
				// state.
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
				   ((Button) rootView.findViewById(R.id.btn)).setBackgroundResource(R.drawable.copy_normal);
			
				}
				else
				{
					_ischeck=true;
					((Button) rootView.findViewById(R.id.btn)).setBackgroundResource(R.drawable.copy_select);
				}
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
