/*
 * Shows a full-screen, non-cancelable dialog listing devices through DspItemAdapter; tapping a row
 * passes its position to the OnSelectedListener and closes the dialog. The listener and selection
 * are static fields reset on each show, so the latest call's listener is the one notified.
 */
package com.ui.mydialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.ui.aty.R;

import java.util.ArrayList;
import java.util.List;

public class DevSelectDialog {
	  private static  OnSelectedListener _mListener;
	
	private static String _selectVal="";
	private static long _selectIndex=-1; 
	private static DspItemAdapter mDeviceAdapter;
	private static List<String> _list = new ArrayList<String>();
	private static AlertDialog alertDialog1;

	public static void showlDialog(Context context,OnSelectedListener mListener) {
		View view=LayoutInflater.from(context).inflate(R.layout.dialog_devselect, null, false);
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
		_mListener=mListener;
		// _selectIndex ends as 0 here and keeps that until a row is tapped; _selectVal is not
		// filled from the row, so the listener gets it as reset here.
		_selectIndex=-1;
		_selectVal="";
		_selectIndex=0;
		mDeviceAdapter=new DspItemAdapter(context);
		ListView listView_device = (ListView)view.findViewById(R.id.lv);
		listView_device.setAdapter(mDeviceAdapter);
		listView_device.setOnItemClickListener(new  AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			
				_selectIndex=position;
				if(_mListener!=null)
				{
				   _mListener.selected( _selectVal, _selectIndex);	
				}			
			    alertDialog1.dismiss();
			}});
		
		alertDialog1 = alertBuilder.create();
		// Back press and outside taps do not close the dialog, so tapping a row is the only way
		// out.
		alertDialog1.setCancelable(false);
		alertDialog1.show();
		//设置dialog的大小需要放在show函数后面
		Window window = alertDialog1.getWindow();
		window.setBackgroundDrawableResource(R.drawable.free_dialog_bg);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = alertDialog1.getWindow().getAttributes();
		// The window takes the full display width and height.
		lp.width = dm.widthPixels;	
		lp.height = dm.heightPixels;	
		window.setAttributes(lp);
		window.setContentView(view);
	}

	public interface OnSelectedListener {
		public void selected(String val,long pos);
	}
}
