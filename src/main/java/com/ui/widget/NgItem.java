/*
 * Shows one threshold row from the gain_item layout: a seek bar for a dB value, a label echoing
 * it, a name label and a button that toggles a bypass byte. Bar progress 0..60 becomes -120..-60
 * by subtracting 120, and setNgVal maps back by adding 120. setNgVal raises _refresh while it
 * moves the bar, so a programmatic change does not reach the listeners. Four listeners can be
 * registered: value changes from the bar, end of a drag, button clicks and bypass changes, each
 * receiving the widget itself.
 */
package com.ui.widget;

import android.graphics.Color;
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

public class NgItem extends RelativeLayout {
	
	public interface MyValueChanged{
		void OnMyValueChanged(View v);
	}
	public interface MyBpChanged{
		void OnMyBpChanged(View v);
	}
	public interface IMyClick{
		void onMyClick(View v);
	}
	public interface IStopTrackingTouch{
		void onStopTrackingTouch(View v);
	}
	
	MyValueChanged valueChanged=null;
	MyBpChanged bpChanged=null;
	IMyClick iMyClick=null;
	IStopTrackingTouch iStopTrackingTouch=null;
	
	private float MinValue=-120;
	private float MaxValue=-60;
	private float NgVal=-120;
	/**
	 * 0 shows ON in white on the button; any other value shows OFF in red.
	 */
	private byte Bypass=0x00;
	View rootView=null;
	/**
	 * True only while setNgVal sets the bar progress, so onProgressChanged returns early and
	 * neither overwrites NgVal nor fires valueChanged.
	 */
	private boolean _refresh=false;
	private boolean _selected=false;
	
	private SeekBar.OnSeekBarChangeListener verticalSeekBarChangeListener=
			new SeekBar.OnSeekBarChangeListener()
	{

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if(_refresh)
				return;
			// Example: progress 30 gives -90, shown as "-90dB"; the listener fires only when this
			// differs from the stored NgVal, so a repeat of the same step stays silent.
			float oldval=NgVal;
			// progress 0..60 maps to -120..-60 dB
			float vol=progress-120;
			DecimalFormat  df= new DecimalFormat("######0");
			String s=df.format(vol);
			float value=vol;
			if(value!=oldval)
			{
				NgVal=value;
			    TextView txt=(TextView)rootView.findViewById(R.id.lbl_gain);
			    txt.setText(s+"dB");
			    if(valueChanged!=null)
					valueChanged.OnMyValueChanged(rootView);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Lets callers act once per drag rather than on every progress step reported above.
			if(iStopTrackingTouch!=null)
				iStopTrackingTouch.onStopTrackingTouch(rootView);
			
		}
	};
	
	
	
	
	public NgItem(android.content.Context context) {
		super(context);
		LayoutInflater factory = LayoutInflater.from(context);
		rootView=factory.inflate(R.layout.gain_item, this,true);
		SeekBar bar=(SeekBar) rootView.findViewById(R.id.bar_gain);
		// Max 60 covers the 60 dB between -120 and -60 in 1 dB steps.
		bar.setMax(60);
		bar.setOnSeekBarChangeListener(verticalSeekBarChangeListener);
		Button btn_mute=(Button) rootView.findViewById(R.id.btn_mute);
		btn_mute.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The click listener runs before the toggle and sees the old Bypass; the bypass
				// listener runs after it and sees the new value.
				if(iMyClick!=null)
					iMyClick.onMyClick(rootView);
				
				if(Bypass==0)
					setBypass((byte)1);
				else
					setBypass((byte)0);
				if(bpChanged!=null)
					bpChanged.OnMyBpChanged(rootView);
			}
		});
	 TextView txt=(TextView) rootView.findViewById(R.id.lbl_gain);
	 txt.setText("0dB");
		
	}

	
	public NgItem(android.content.Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater factory = LayoutInflater.from(context);
		rootView=factory.inflate(R.layout.gain_item, this,true);
		SeekBar bar=(SeekBar) rootView.findViewById(R.id.bar_gain);
		bar.setMax(60);
		bar.setOnSeekBarChangeListener(verticalSeekBarChangeListener);
		Button btn_mute=(Button) rootView.findViewById(R.id.btn_mute);
		btn_mute.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(iMyClick!=null)
					iMyClick.onMyClick(rootView);
				
				if(Bypass==0)
					setBypass((byte)1);
				else
					setBypass((byte)0);
				if(bpChanged!=null)
					bpChanged.OnMyBpChanged(rootView);
			}
		});
	 TextView txt=(TextView) rootView.findViewById(R.id.lbl_gain);
	 txt.setText("0dB");
	}
	
	
	public void setOnMyValueChanged(MyValueChanged Changed){
		valueChanged=Changed;
	}
	public void setOnMyBpChanged(MyBpChanged Changed){
		bpChanged=Changed;
	}
	public void setOnMyClickListener(IMyClick _iMyClick){
		iMyClick=_iMyClick;
	}
	public void setonStopTrackingTouchListener(IStopTrackingTouch _iStopTrackingTouch){
		iStopTrackingTouch=_iStopTrackingTouch;
	}
	
	public boolean getSelected()
	{
		return _selected;
	}
	/**
	 * Only records the flag that getSelected returns; the view's own selected state is left as it
	 * was.
	 */
	@Override
	public void setSelected(boolean value)
	{
		_selected=value;
	}
	public void setText(String text)
	{
		TextView tv=(TextView)rootView.findViewById(R.id.lbl_text);
		tv.setText(text);
	}
	
	
	public byte getBypass() {
		return Bypass;
	}
	
	public void setBpBackgroud(int id)
	{
		Button btn_mute=(Button) rootView.findViewById(R.id.btn_mute);
		btn_mute.setBackgroundResource(id);
	}
		
	public void setBypass(byte bp) {
		Bypass = bp;
		Button btn_mute=(Button) rootView.findViewById(R.id.btn_mute);
	    if(Bypass==0)
	    {
	    	btn_mute.setTextColor(Color.WHITE);
	    	btn_mute.setText("ON");
	    }
	    else
	    {
	    	btn_mute.setTextColor(Color.RED);
	    	btn_mute.setText("OFF");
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

	public float getNgVal() {
		return NgVal;
	}

	/**
	 * NgVal keeps the value as given, but the label and bar use its rounded text, which is parsed
	 * back to an int. Example: -90.6 formats as "-91", the label reads "-91dB" and progress
	 * becomes 29.
	 */
	public void setNgVal(float value) {
		NgVal = value;
		DecimalFormat  df= new DecimalFormat("######0");
		String s=df.format(NgVal);
		TextView txt=(TextView)rootView.findViewById(R.id.lbl_gain);
		txt.setText(s+"dB");
		_refresh=true;
		// Finds the same bar as rootView would, since inflation attached the layout to this
		// widget.
		SeekBar bar=(SeekBar)findViewById(R.id.bar_gain);
		int progress=(int)Float.parseFloat(s)+120;
		bar.setProgress(progress);
		_refresh=false;
	}

	public void setBackGround(int id) {
		LinearLayout ll=(LinearLayout)rootView.findViewById(R.id.llay_gain);
		ll.setBackgroundResource(id);
	}
	

}
