/*
 * A LinearLayout that hands its canvas to a registered callback on every onDraw, so outside code
 * can paint on it.
 */
package com.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PLinearLayout extends LinearLayout {
	  public interface IMyPaint{
		  void onMyPaint(Canvas canvas);
	    }
	    IMyPaint iMyPaint=null;
	    public PLinearLayout(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }
	    public void setOnMyPaint(IMyPaint _iMyPaint)
	    {
	    	iMyPaint=_iMyPaint;
	    }
	    /**
	     * Runs after the background and the layout's own drawing, and children draw once onDraw
	     * returns, so they cover the callback's output.
	     */
	    @Override  
	    protected void onDraw(Canvas canvas) {  
	        super.onDraw(canvas);  
	        if(iMyPaint!=null)
	        {
	        	iMyPaint.onMyPaint(canvas);
	        }
	    }  
	    
	    
}
