/*
 * Shows the routing/mix screen for the current device and lets the user change the main source
 * attenuation. After the window first gains focus, it builds one ChMix row per output channel and
 * centres the attenuation button in the header. Attenuation edits are batched by a one-shot timer
 * that sends the latest value after 500 ms. It listens for device-offline events while a
 * CsysMess.Bo exists and turns the connect button to its offline style. Both exit paths finish the
 * activity with result code 3 (connect button) or 4 (back button or back key).
 */
package com.ui.aty;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixreno.LogUtils;
import com.cyvotra.comm.AmFunBuild;
import com.cyvotra.comm.CsysMess;
import com.ui.common.CCommon;
import com.ui.common.DeviceOffLineListener;
import com.ui.mydialog.ValueDialog;
import com.ui.table.DataTable;
import com.ui.widget.ChMix;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class RouteActivity extends FragmentActivity implements DeviceOffLineListener {

	/**
	 * Map filled by initilCtr from the DevSrcList resource and handed to every ChMix row as its
	 * input list.
	 */
	HashMap<String,String> _tList = new HashMap<>();
	/**
	 * Set at the end of the first focused layout pass so the one-time setup in
	 * onWindowFocusChanged runs only once.
	 */
	private boolean _isinit = false;

	/**
	 * What 1 is posted by onDeviceOffLine, so the button change runs on the thread that built this
	 * handler (the one that created the activity) and not on the caller's thread.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
				case 1:
					((Button) findViewById(R.id.mix_btn_connect)).setBackgroundResource(R.drawable.btn_style_offline);
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	@SuppressLint("ResourceType")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_route);
		Button btn = (Button) findViewById(R.id.mix_btn_connect);
		// The button starts in the online or offline style from CsysMess.Dm.Online, and the
		// handler can later switch it to offline.
		btn.setBackgroundResource(CsysMess.Dm.Online ? R.drawable.btn_style_online : R.drawable.btn_style_offline);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registration happens only if the shared object exists, and onDestroy removes it under
		// the same check.
		if(CsysMess.Bo == null) return;
		CsysMess.Bo.addDeviceOffLineListener(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(CsysMess.Bo == null) return;
		CsysMess.Bo.removeDeviceOffLineListener(this);
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key gives the same result code as the back button, and returning true consumes
        // the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction()== KeyEvent.ACTION_DOWN)
        {
        	this.setResult(4);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // View positions and sizes used below are only valid after layout, which is done by the
        // time the window first gains focus.
        if (!hasFocus) return;
        if(_isinit) return;
		initilCtr();
		final TextView tv = (TextView) findViewById(R.id.textView17);
		final Button btn_back = (Button) findViewById(R.id.mix_btn_back);
		final TextView txt = (TextView) findViewById(R.id.mix_txt_mode);
		txt.setText(CsysMess.Dm.DevName);
		// The device name fills the gap between the back button and the title, e.g. title left
		// 400, back right 100 gives width 300.
		txt.setWidth(tv.getLeft() - btn_back.getRight());
		
		RelativeLayout rel1 = (RelativeLayout) findViewById(R.id.rel_mix);
		int hei = rel1.getHeight();

		TextView tit = (TextView) findViewById(R.id.textView17);
		Button btn_cnn = (Button) findViewById(R.id.mix_btn_connect);
		Button btn_atten = (Button) findViewById(R.id.mix_btn_atten);
		btn_atten.setText("Main Atten："+(int)CsysMess.Dm.SrcAtten.Value);
		// tit and tv are the same view, so this is the free width between the title and the
		// connect button.
		int wtd = btn_cnn.getLeft() - tit.getRight();
		int offsetx = (wtd - btn_atten.getWidth())/2;
		// Example: gap 300, button 100×40, header height 80 gives offsetx 100, offsety 20, so x =
		// title right + 10 + 100.
		int offsety = (hei-btn_atten.getHeight())/2;
		CCommon.setLayoutXY(btn_atten,tv.getRight()+10+offsetx,offsety);
		btn_atten.setVisibility(View.VISIBLE);
		_isinit = true;
    }
	
	/**
	 * 参数设置 初始化各个控件
	 */
	private void initilCtr()
	{
		// Only the low 16 bits of ProId are used, as a decimal string, e.g. 0x12345 becomes
		// "9029".
		String id = String.valueOf(CsysMess.Dm.DevInfo.ProId & 0xFFFF);
		DataTable dev = CsysMess.DeviceDt.Select("proid",id);
		// With no matching device row, the map stays empty and no channel rows are added.
		if(dev.GetRows().size()==0) return;
		// Each ";"-separated entry is "name:items", with items split by "|" and each item split by
		// "-" into key and value; entries whose name does not end with the id are skipped.
		String[] arr = getResources().getString(R.string.DevSrcList).split(";");
		for(String s :arr)
		{
			String[] list = s.split(":");
			if(!list[0].endsWith(id)) continue;
			String[] ilist = list[1].split("\\|");
			for(String s1 :ilist)
			{
				String[] mlist = s1.split("-");
				if(!_tList.containsKey(mlist[1]))
				{
					_tList.put(mlist[0],mlist[1]);
				}
			}
		}
		
		//根据通道数 动态显示输出通道
		LinearLayout ll_mix = findViewById(R.id.ll_mix);
		// One row per entry in ChGainList, tagged "Out0", "Out1", … and labelled from "CH 1".
		for(int i=0;i<CsysMess.Dm.ChGainList.size();i++)
		{
			String key = "Out"+i;
			ChMix item = new ChMix(this);
			item.setTag(key);
			item.setOutCh(key);
			item.setInList(_tList);
			item.setText("CH "+(i+1));
			// Even rows use mix_1 and odd rows mix_2, giving alternating stripes.
			if(i%2==0)
				item.setBackGround(R.drawable.mix_1);
			else
				item.setBackGround(R.drawable.mix_2);
			ll_mix.addView((View)item);
		}
	}
	/**
	 * Non-null while a send is pending, so further changes within the 500 ms window only update
	 * the value.
	 */
	private Timer mSendtimer = null;
	public void mix_btn_atten_OnClick(View v)
	{
		final String title = "Main source attenuation setting";
		ValueDialog.showListAlertDialog(this, 0, 100, 1, title, CsysMess.Dm.SrcAtten.Value, "", "", new ValueDialog.OnValueChangedListener() {
			@Override
			public void valuechanged(float val) {
				CsysMess.Dm.SrcAtten.Value = (byte) val;
				Button btn_atten = findViewById(R.id.mix_btn_atten);
				btn_atten.setText("Main Atten："+(int)CsysMess.Dm.SrcAtten.Value);
				// The first change schedules one send after 500 ms, and because the task reads
				// SrcAtten when it runs, it sends the latest value.
				if(mSendtimer ==null)
				{
					mSendtimer = new Timer();
					mSendtimer.schedule(new MySendTask(), 500);
				}
			}
		});
	}
	/**
	 * One-shot task that sends the current main source attenuation for this device's ProId.
	 */
	private class MySendTask extends TimerTask
	{
		@Override
		public void run() {
			LogUtils.v("TimerSend","***********TimerSend**********");
			// Runs on the Timer thread and clears the field before the send, so a change made from
			// now on schedules a fresh timer.
			if(mSendtimer !=null)
			{
				//停止并清除
				mSendtimer.cancel();
				mSendtimer = null;
			}
			AmFunBuild.MainSrcAttenSet(CsysMess.Dm.DevInfo.ProId,CsysMess.Dm.SrcAtten,true);
		}
	};
	public void mix_btn_connect_OnClick(View v)
	{
		// Result 3 tells the caller the connect button was used, as distinct from 4 for back.
		this.setResult(3);
		finish();
	}
	
	public void mix_btn_back_OnClick(View v)
	{
		this.setResult(4);
		finish();
	}

	@Override
	public void onDeviceOffLine(Long proId, byte[] writedata) {
		// Only posts to the handler; the offline styling itself is done in handleMessage.
		mHandler.sendEmptyMessage(1);
	}
}
