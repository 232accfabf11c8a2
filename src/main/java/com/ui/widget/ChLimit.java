/*
 * A compound limiter-style control that inflates R.layout.chlimit and sets up three LimitItem
 * children for threshold, attack and release, plus a text label. The threshold, attack, release
 * and range accessors look up a child by id on each call and forward to it, so they work only
 * after a constructor has inflated the layout. Each child's value-change callback is routed into
 * one shared MyValueChanged listener, and a tap on the label goes to IMyClick.
 */
package com.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ui.aty.R;

public class ChLimit extends RelativeLayout
{
	/**
	 * One listener serves all three items, and it always receives rootView instead of the
	 * LimitItem that changed. A receiver must read getThd, getAtk and getRel to find the new
	 * values.
	 */
	MyValueChanged valueChanged = null;
	IMyClick iMyClick = null;
	View rootView = null;

	public ChLimit(Context context)
	{
		super(context);
		rootView = LayoutInflater.from(context).inflate(R.layout.chlimit, this, true);
		initi();
	}

	public ChLimit(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		rootView = LayoutInflater.from(context).inflate(R.layout.chlimit, this, true);
		initi();
	}

	public void setOnMyValueChanged(MyValueChanged Changed)
	{
		valueChanged = Changed;
	}

	public void setOnMyClickListener(IMyClick _iMyClick)
	{
		iMyClick = _iMyClick;
	}

	/**
	 * Each accessor below calls findViewById on every use instead of caching the child, so calling
	 * it before inflation is not possible.
	 */
	public float getThd()
	{
		LimitItem item = (LimitItem) rootView.findViewById(R.id.lti_thd);
		return item.getValue();
	}

	public void setThd(float val)
	{
		LimitItem item = (LimitItem) rootView.findViewById(R.id.lti_thd);
		item.setValue(val);
	}

	public float getAtk()
	{
		LimitItem item = (LimitItem) rootView.findViewById(R.id.lti_atk);
		return item.getValue();
	}

	public void setAtk(float val)
	{
		LimitItem item = (LimitItem) rootView.findViewById(R.id.lti_atk);
		item.setValue(val);
	}

	public float getRel()
	{
		LimitItem item = (LimitItem) rootView.findViewById(R.id.lti_rel);
		return item.getValue();
	}

	public void setRel(float val)
	{
		LimitItem item = (LimitItem) rootView.findViewById(R.id.lti_rel);
		item.setValue(val);
	}

	/**
	 * These range setters replace the defaults set in initi. Values already held by the item are
	 * not re-checked here.
	 */
	public void setThdMax(float val)
	{
		LimitItem item = (LimitItem) rootView.findViewById(R.id.lti_thd);
		item.setMaxValue(val);
	}

	public void setThdMin(float val)
	{
		LimitItem item = (LimitItem) rootView.findViewById(R.id.lti_thd);
		item.setMinValue(val);
	}

	public void setAtkMax(float val)
	{
		LimitItem item = (LimitItem) rootView.findViewById(R.id.lti_atk);
		item.setMaxValue(val);
	}

	public void setAtkMin(float val)
	{
		LimitItem item = (LimitItem) rootView.findViewById(R.id.lti_atk);
		item.setMinValue(val);
	}

	public void setRelMax(float val)
	{
		LimitItem item = (LimitItem) rootView.findViewById(R.id.lti_rel);
		item.setMaxValue(val);
	}

	public void setRelMin(float val)
	{
		LimitItem item = (LimitItem) rootView.findViewById(R.id.lti_rel);
		item.setMinValue(val);
	}

	public void setText(String text)
	{
		final TextView tv = (TextView) rootView.findViewById(R.id.lbl_text);
		tv.setText(text);
	}

	public void setBackGround(int id)
	{
		final LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.ll_limit_ch);
		ll.setBackgroundResource(id);
	}

	/**
	 * Only attack and release are switched, and the threshold item keeps its current enabled
	 * state.
	 */
	public void setEnable(boolean enable)
	{
		final LimitItem itm_atk = (LimitItem) rootView.findViewById(R.id.lti_atk);
		final LimitItem itm_rel = (LimitItem) rootView.findViewById(R.id.lti_rel);

		itm_atk.setEnable(enable);
		itm_rel.setEnable(enable);
	}

	/**
	 * Both constructors call this right after inflating, so every child already exists. Any range
	 * a caller sets later overrides the defaults applied here.
	 */
	private void initi()
	{
		final TextView tv = (TextView) rootView.findViewById(R.id.lbl_text);
		tv.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The label can be tapped before a listener is registered, so a null listener
				// makes the tap do nothing.
				if (iMyClick != null)
				{
					iMyClick.onMyClick(rootView);
				}
			}
		});
		// Default ranges: threshold -60 to 6, attack 0 to 200, release 0 to 990, each with
		// precision 0.
		final LimitItem itm_thd = (LimitItem) rootView.findViewById(R.id.lti_thd);
		itm_thd.setText("Threshold");
		itm_thd.setMinValue(-60f);
		itm_thd.setMaxValue(6f);
		itm_thd.setPec(0);

		final LimitItem itm_atk = (LimitItem) rootView.findViewById(R.id.lti_atk);
		itm_atk.setText("Attack");
		itm_atk.setMinValue(0f);
		itm_atk.setMaxValue(200f);
		itm_atk.setPec(0);

		final LimitItem itm_rel = (LimitItem) rootView.findViewById(R.id.lti_rel);
		itm_rel.setText("Release");
		itm_rel.setMinValue(0f);
		itm_rel.setMaxValue(990f);
		itm_rel.setPec(0);

		// The three callbacks are identical. Whichever item changed, the outer listener gets the
		// same rootView.
		itm_thd.setOnMyValueChanged(new LimitItem.MyValueChanged()
		{
			@Override
			public void OnMyValueChanged(View v)
			{
				if (valueChanged != null)
				{
					valueChanged.OnMyValueChanged(rootView);
				}

			}
		});
		itm_atk.setOnMyValueChanged(new LimitItem.MyValueChanged()
		{
			@Override
			public void OnMyValueChanged(View v)
			{
				if (valueChanged != null)
				{
					valueChanged.OnMyValueChanged(rootView);
				}
			}
		});

		itm_rel.setOnMyValueChanged(new LimitItem.MyValueChanged()
		{
			@Override
			public void OnMyValueChanged(View v)
			{
				if (valueChanged != null)
				{
					valueChanged.OnMyValueChanged(rootView);
				}
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (!hasFocus)
		{
			return;
		}
	}

	public interface MyValueChanged
	{
		void OnMyValueChanged(View v);
	}

	public interface IMyClick
	{
		void onMyClick(View v);
	}

}
