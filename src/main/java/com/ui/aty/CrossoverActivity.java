/*
 * Edits the high-pass and low-pass crossover filters of the device's output channels, one selected
 * channel at a time. The values live in CsysMess.Dm.HpList and LpList, keyed by names such as
 * "Out3". onCreate reads the product's type names and hex slope codes, wires the graph and the two
 * frequency steppers, and initilCtr shows one row per output. refreshForm copies the selected
 * channel's data into the graph, type buttons and steppers, and setFilterList redraws the curves
 * of every ticked channel. Frequency edits change the shared data at once and, when online, send
 * the edited side through a 500 ms Timer; type and copy changes are sent at once.
 */
package com.ui.aty;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixreno.LogUtils;
import com.cyvotra.comm.AmFunBuild;
import com.cyvotra.comm.CsysMess;
import com.ui.common.CCommon;
import com.ui.common.DeviceOffLineListener;
import com.ui.filter.EqCallback;
import com.ui.filter.EqList;
import com.ui.filter.Hlp;
import com.ui.mydialog.CopyDialog;
import com.ui.mydialog.TipDialog;
import com.ui.table.DataTable;
import com.ui.widget.UpDowText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** 
 * Crossover   分频
 */
public class CrossoverActivity extends FragmentActivity implements EqCallback,DeviceOffLineListener {
	/**
	 * Indexed by channel number: "OutN" is drawn in _colors[N], both as the main curve and as an
	 * overlay.
	 */
	private int[] _colors;//十六种曲线颜色
	private EqList eqList=null;
	/**
	 * Key of the selected channel in HpList and LpList; every edit on this screen applies to it.
	 */
	private String _chn="Out0";
	/**
	 * Set only while btn_chn_OnClick ticks checkboxes itself, so the checkbox listener ignores
	 * those changes.
	 */
	private boolean _set=false;
	/**
	 * Non-null exactly while a delayed send is pending; MySendTask nulls it when it runs.
	 */
	private Timer mSendtimer;
	/**
	 * Hex slope codes from the second "|" field of typelist, indexed by a filter's Type.
	 */
	private List<String> slopeList=new ArrayList<String>();
	/**
	 * Channels whose checkbox is ticked; setFilterList draws an overlay curve for each.
	 */
	private List<String> _filterList=new ArrayList<String>();
	/**
	 * Type names from the first "|" field, indexed by the same Type as slopeList, so both lists
	 * must line up.
	 */
	private String[] _typelist = null;
	/**
	 * Side of the last frequency edit, "H" for high-pass or "L" for low-pass.
	 */
	private String _horl="H";
	/*刷新 */
	public Handler mHandler = new Handler() {
		// Built during activity construction, so it handles messages on the UI thread; message 1
		// comes from onDeviceOffLine.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Button btn = (Button) findViewById(R.id.c_btn_connect);
				btn.setBackgroundResource(R.drawable.btn_style_offline);
				btn.setEnabled(true);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_crossover);
		_colors=new int[]{
				getResources().getColor(R.color.red),
				getResources().getColor(R.color.fuchsia),
				
				getResources().getColor(R.color.indigo),
				getResources().getColor(R.color.gold),
				
				getResources().getColor(R.color.deepskyblue),
				getResources().getColor(R.color.lime),
				
				getResources().getColor(R.color.white),
				getResources().getColor(R.color.sienna),
				
				getResources().getColor(R.color.slateblue),
				getResources().getColor(R.color.darkslategray),
				
				getResources().getColor(R.color.blueblack),
				getResources().getColor(R.color.peru),
				
				getResources().getColor(R.color.mediumslateblue),
				getResources().getColor(R.color.slategrey),
				
				getResources().getColor(R.color.blue),
				getResources().getColor(R.color.bisque)
		};
		
		// The low 16 bits of ProId pick the device row; ProId 0x12345 gives "9029" (0x2345).
		String pid=String.valueOf(CsysMess.Dm.DevInfo.ProId & 0xffff);
		// Newlines are dropped before splitting, so "T1,T2|0x0C,0x18" gives type names {T1,T2} and
		// slope codes {0x0C,0x18}.
		String[] list=CsysMess.DeviceDt.Select("proid", pid).GetRow(0).getValue("typelist").toString().replace("\n", "").split("\\|");
		_typelist = list[0].split(",");
		String[] arr=list[1].split(",");
		slopeList=Arrays.asList(arr);
		//初始化滤波器
		eqList = (EqList) findViewById(R.id.eqList);
		for (int i = 0; i < _colors.length; i++) {
			eqList.setOtherColorList(i, _colors[i]);
		}
		eqList.addInitiCallbackListener(this);
		eqList.addValueChangedCallbackListener(this);
		eqList.setOprateType(1);
		eqList.setItemDrawImage(false);
		eqList.setPeqCount(0);
		eqList.setIsDrawItem(false);
		eqList.setHlpCount(1);
		//低频
		UpDowText upd_lfc=(UpDowText)findViewById(R.id.upd_lfc);
		// The 20 to 20000 range keeps the (short) casts below within short's limit of 32767.
		upd_lfc.setPec(0);
		upd_lfc.setMaxValue(20000);
		upd_lfc.setMinValue(20);
		upd_lfc.setOnMyValueChanged(new UpDowText.MyValueChanged() {
			@Override
			public void OnMyValueChanged(View v) {
				UpDowText upd=(UpDowText) v;
				// Keeps the low-pass corner at or above the high-pass one: with the high-pass at
				// 1000, entering 800 is set back to 1000.
				if(upd.getValue()<=CsysMess.Dm.HpList.get(_chn).Fc){
					upd.setValue(CsysMess.Dm.HpList.get(_chn).Fc);
				}
				CsysMess.Dm.LpList.get(_chn).Fc=(short) upd.getValue();
				// A pending send of the high-pass side is flushed at once on this thread, before
				// _horl changes, so switching sides loses no edit. Editing high then low within
				// 500 ms sends high now and low 500 ms later.
				if(mSendtimer!=null && !_horl.equals("L")) new MySendTask().run();
				_horl="L";
				if(CsysMess.Dm.Online){
					// Only one send is pending at a time. Edits of the same side within the 500 ms
					// window are merged, and the task sends the values that side holds when it
					// fires.
					if(mSendtimer==null){
						mSendtimer=new Timer();
						mSendtimer.schedule(new MySendTask(), 500);
					}
				}
				setFilterList();
				refreshForm();
			}
		});
		//高频
		UpDowText upd_hfc=(UpDowText)findViewById(R.id.upd_hfc);
		upd_hfc.setPec(0);
		upd_hfc.setMaxValue(20000);
		upd_hfc.setMinValue(20);
		upd_hfc.setOnMyValueChanged(new UpDowText.MyValueChanged() {
			@Override
			public void OnMyValueChanged(View v) {
				UpDowText upd=(UpDowText) v;
				// Keeps the high-pass corner at or below the low-pass one, the mirror of the
				// low-frequency stepper.
				if(upd.getValue()>=CsysMess.Dm.LpList.get(_chn).Fc){
					upd.setValue(CsysMess.Dm.LpList.get(_chn).Fc);
				}
				CsysMess.Dm.HpList.get(_chn).Fc=(short) upd.getValue();
				// Flushes a pending low-pass send before this edit moves _horl to "H".
				if(mSendtimer!=null && !_horl.equals("H")) new MySendTask().run();
				_horl="H";
				if(CsysMess.Dm.Online){
					if(mSendtimer==null){
						mSendtimer=new Timer();
						mSendtimer.schedule(new MySendTask(), 500);
					}
				}
				setFilterList();
				refreshForm();
			}
		});
		Button btn=(Button) this.findViewById(R.id.c_btn_connect);
		// Shows the connection state once at start; afterwards only mHandler changes the button,
		// to the offline style.
		btn.setBackgroundResource(CsysMess.Dm.Online? R.drawable.btn_style_online: R.drawable.btn_style_offline);
		initilCtr();
		refreshForm();
	}
	
	/*初始化控件*/
	private void initilCtr(){
		String id=String.valueOf(CsysMess.Dm.DevInfo.ProId & 0xffff);
		DataTable dev=CsysMess.DeviceDt.Select("proid", id);
		if(dev.GetRows().size()==0)return;
		// The loop walks all 16 rows but shows only the first outnum; with outnum 4, Out0 to Out3
		// stay visible and Out4 to Out15 are hidden.
		int ocount=Integer.valueOf(dev.GetRow(0).getValue("outnum").toString());
		String ex="ll_Out";
		for (int i = 0; i < 16; i++) {
			String chn="Out"+i;
			LinearLayout ll=(LinearLayout) CCommon.getViewByName(this, ex+i);
			if(i<ocount) ll.setVisibility(View.VISIBLE);
			if(i>=ocount) ll.setVisibility(View.GONE);
			Button btn=(Button) CCommon.getViewByName(this, chn);
			btn.setTag(chn);
			CheckBox chk=(CheckBox) CCommon.getViewByName(this, "chk_"+chn);
			chk.setTag(chn);
			//滤波开关
			chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Without this guard, the programmatic setChecked calls in btn_chn_OnClick
					// would edit _filterList and redraw once per row.
					if(_set) return;
					String ch= buttonView.getTag().toString();
					if(isChecked){
						// The contains checks keep each channel at most once in the list.
						if(!_filterList.contains(ch)) _filterList.add(ch);
					}else{
						if(_filterList.contains(ch)) _filterList.remove(ch);
					}
					setFilterList();
				}
			});
		}
	}
	
	/*设置滤波器*/
	private void setFilterList(){
		// Existing keys are set to null instead of removed, which clears every overlay before the
		// ticked channels are added back.
		Object[] arr=eqList.getHLpList().keySet().toArray();
		for (int i = 0; i < arr.length; i++) {
			eqList.getHLpList().put(Integer.parseInt(arr[i].toString()), null);
		}
		for (int i = 0; i < _filterList.size(); i++) {
			String ch=_filterList.get(i);
			// The numeric part of the name is the graph key: "Out3" gives 3.
			int key= Integer.valueOf(ch.replace("Out", ""));
			Hlp[] list=new Hlp[2];
			// Each overlay starts as a bypassed type 0 at 20 Hz and a bypassed type 1 at 20000 Hz
			// before the channel's own values are applied.
			list[0]=new Hlp();list[0].Type=0;list[0].Bypass=1;list[0].Fc=20.00;list[0].Slope=0;
			list[1]=new Hlp();list[1].Type=1;list[1].Bypass=1;list[1].Fc=20000.00;list[1].Slope=0;
			eqList.addHlpList(key, list);
			
			// The slope byte is the slopeList entry at index Type, parsed as hex without its "0x"
			// prefix. For example, "0x0C" gives 12.
			byte hSlope=(byte) Integer.parseInt(slopeList.get(CsysMess.Dm.HpList.get(ch).Type).replace("0x", ""),16);
			// Like the main curve, each overlay shows the stored Fc, the slope code for its Type,
			// and its bypass flag.
			eqList.SetOtherHlp(key,"H",CsysMess.Dm.HpList.get(ch).Fc,hSlope, CsysMess.Dm.HpList.get(ch).Bypass);
			byte lSlope=(byte) Integer.parseInt(slopeList.get(CsysMess.Dm.LpList.get(ch).Type).replace("0x", ""),16);
			eqList.SetOtherHlp(key,"L",CsysMess.Dm.LpList.get(ch).Fc,lSlope, CsysMess.Dm.LpList.get(ch).Bypass);
		}
		eqList.invalidate();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Without a connection object there is nothing to listen to, so the offline callback is
		// not registered.
		if(CsysMess.Bo==null)return;
		CsysMess.Bo.addDeviceOffLineListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(CsysMess.Bo==null)return;
		CsysMess.Bo.removeDeviceOffLineListener(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Result code 4 is the same as the back button's, so the caller treats both the same
			// way.
			setResult(4);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/*窗口获得焦点后按控件实际尺寸居中复制按钮，并设置型号文本宽度*/
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// Views have real sizes only after layout, so the measuring waits until the window gains
		// focus.
		if(!hasFocus)return;	
		RelativeLayout rel1 = (RelativeLayout) findViewById(R.id.cro_rel_head);//头部
		int hei=rel1.getHeight();
		Button btn = (Button) findViewById(R.id.c_btn_copy);
		TextView tv=(TextView) this.findViewById(R.id.txt_tilte);
		Button btn_cnn=(Button)this.findViewById(R.id.c_btn_connect);
		int wtd=btn_cnn.getLeft()-tv.getRight();
		// Centres the copy button in the gap between title and connect button: title right 300,
		// connect left 700 and width 100 give a gap of 400 and left 450.
		int left=(wtd-btn.getWidth())/2+tv.getRight();
		// Vertical centring in the header: a height of 60 and a button height of 40 give y = 10.
		int y = (hei - btn.getHeight()) / 2; 
		CCommon.setLayoutXY(btn,left,y);
		Button btn_back=(Button)this.findViewById(R.id.c_btn_back);
		TextView txt=(TextView)this.findViewById(R.id.c_txt_mode);
		txt.setText(CsysMess.Dm.DevName);
		// The model text fills the space between the back button and the title.
		txt.setWidth(tv. getLeft()-btn_back.getRight());
	}
	@Override
	public void onDeviceOffLine(Long proId, byte[] writedata) {
		// Posts to the UI thread instead of touching views here.
		mHandler.sendEmptyMessage(1);
	}
	
	/*连接*/
	public void c_btn_connect(View v){
		// Result code 3 asks the caller to handle connecting; this screen only closes.
		setResult(3);
		finish();
	}
	/*返回*/
	public void c_btn_back_OnClick(View v){
		setResult(4);
		finish();
	}
	/*复制*/
	public void c_btn_copy_OnClick(View v) {
		CopyDialog.showDialog(this,CsysMess.Dm.HpList.size(),
				new CopyDialog.OnValueChangedListener() {
					@Override
					public void valuechanged(String fchn, String tchn) {
						// tchn holds the target channel names separated by commas.
						String[] arr = tchn.split(",");
						for (int i = 0; i < arr.length; i++) {
							// Copy is called on the source filter with each target. Both sides of
							// the target are then sent to the device at once, whether or not it is
							// online.
							CsysMess.Dm.HpList.get(fchn).Copy(CsysMess.Dm.HpList.get(arr[i]));
							// "Out5" gives channel id 5 for the device command.
							byte chId = Byte.valueOf(arr[i].replace("Out", ""));
							AmFunBuild.ChHpSet(CsysMess.Dm.DevInfo.ProId, (byte) 0, chId, CsysMess.Dm.HpList.get(arr[i]), true);
							CsysMess.Dm.LpList.get(fchn).Copy(CsysMess.Dm.LpList.get(arr[i]));
							AmFunBuild.ChLpSet(CsysMess.Dm.DevInfo.ProId, (byte) 0, chId, CsysMess.Dm.LpList.get(arr[i]), true);
						}
						setFilterList();
						refreshForm();
					}
				});

	}
	/*类型 */
	public void c_sp_type_OnClick(final View v){
		final List<String> items = new ArrayList<String>();
		items.add("OFF");
		// Dialog index 0 is "OFF" and index k is _typelist[k-1], so Type becomes index-1 below.
		// Picking index 2 stores Type 1.
		for (int i = 0; i <_typelist.length; i++) {
			items.add(_typelist[i]);
		}
		TipDialog.showListYesCancelDialog(this, items, -1, -1, false, new TipDialog.OnSelectedListener() {
					@Override
					public void selected(String val, long index) {
						// An index of -1 means the dialog was cancelled, so nothing changes.
						if (index==-1)return;
						Button btn=(Button) v;
						btn.setText(items.get((int)index));
						
						// The button's tag, "H" or "L", selects which filter of the current
						// channel is edited.
						String s= btn.getTag().toString();
						byte chId = Byte.valueOf(_chn.replace("Out", ""));
						// "OFF" only sets Bypass and leaves Type as it was, so choosing a type
						// again later restores a real slope.
						if (index == 0) {
							if (s.equals("H")) {
								CsysMess.Dm.HpList.get(_chn).Bypass = 1;
								AmFunBuild.ChHpSet(CsysMess.Dm.DevInfo.ProId, (byte) 0, chId, CsysMess.Dm.HpList.get(_chn), true);
							} else {
								CsysMess.Dm.LpList.get(_chn).Bypass = 1;
								AmFunBuild.ChLpSet(CsysMess.Dm.DevInfo.ProId, (byte) 0, chId, CsysMess.Dm.LpList.get(_chn), true);
							}
						} else {
							if (s.equals("H")) {
								CsysMess.Dm.HpList.get(_chn).Bypass = 0;
								CsysMess.Dm.HpList.get(_chn).Type=(byte) (index-1);
								AmFunBuild.ChHpSet(CsysMess.Dm.DevInfo.ProId, (byte) 0, chId,CsysMess.Dm.HpList.get(_chn), true);
							} else {
								CsysMess.Dm.LpList.get(_chn).Bypass = 0;
								CsysMess.Dm.LpList.get(_chn).Type=(byte) (index-1);
								AmFunBuild.ChLpSet(CsysMess.Dm.DevInfo.ProId, (byte) 0, chId, CsysMess.Dm.LpList.get(_chn), true);
							}
						}
						setFilterList();
						refreshForm();
					}
				});
	}
	
	/*通道按钮事件*/
	public void btn_chn_OnClick(View v){
		// A send still pending for the old channel is flushed before _chn changes; MySendTask
		// captures _chn when it is created.
		if(mSendtimer!=null && !_chn.equals(v.getTag().toString())) new MySendTask().run();
		_chn=v.getTag().toString();
		for (int i = 0; i < 16; i++) {
			String chn="Out"+i;
			LinearLayout ll1=(LinearLayout) CCommon.getViewByName(this, "ll_"+chn);
			if(_chn.equals(chn)) ll1.setBackgroundResource(R.color.black);
			else ll1.setBackgroundResource(R.color.dakblack);
			
			CheckBox chk1=(CheckBox)CCommon.getViewByName(this, "chk_"+chn);
			// setChecked fires the listener only when the state really changes; _set stops those
			// calls from rebuilding _filterList.
			_set=true;//确保不用再被改动了，否则通道是混乱的
			chk1.setChecked(_filterList.contains(chn));
			_set=false;
		}
		int n=Integer.parseInt(_chn.replace("Out", ""));
		// The channel number picks the main curve colour; "Out2" uses _colors[2].
		eqList.setMainCurveColor(_colors[n]);
		refreshForm();
	}
	
	/*刷新表单*/
	public void refreshForm(){
		//当前通道滤波器
		byte hSlope=(byte) Integer.parseInt(slopeList.get(CsysMess.Dm.HpList.get(_chn).Type).replace("0x", ""),16);
		// Graph slots 1 and 2 hold the selected channel's high-pass and low-pass filters. A Type
		// outside slopeList throws here.
		eqList.setHlp(1, CsysMess.Dm.HpList.get(_chn).Fc,hSlope, CsysMess.Dm.HpList.get(_chn).Bypass);
		byte lSlope=(byte) Integer.parseInt(slopeList.get(CsysMess.Dm.LpList.get(_chn).Type).replace("0x", ""),16);
		eqList.setHlp(2, CsysMess.Dm.LpList.get(_chn).Fc,lSlope, CsysMess.Dm.LpList.get(_chn).Bypass);
		//滤波类型
		Button btn_ht=(Button) this.findViewById(R.id.c_btn_htype);
		
		// A bypassed filter shows "OFF" instead of its type name, which matches the dialog's item
		// 0.
		if (CsysMess.Dm.HpList.get(_chn).Bypass == 1) btn_ht.setText("OFF");
		else btn_ht.setText(_typelist[CsysMess.Dm.HpList.get(_chn).Type]);
		Button btn_lt=(Button) this.findViewById(R.id.c_btn_ltype);
		if (CsysMess.Dm.LpList.get(_chn).Bypass == 1) btn_lt.setText("OFF");
		else btn_lt.setText(_typelist[CsysMess.Dm.LpList.get(_chn).Type]);
		//频率
		UpDowText upd_lfc=(UpDowText)findViewById(R.id.upd_lfc);
		// Setting the stepper values here may call their change listeners again.
		upd_lfc.setValue(CsysMess.Dm.LpList.get(_chn).Fc);
		UpDowText upd_hfc=(UpDowText)findViewById(R.id.upd_hfc);
		upd_hfc.setValue(CsysMess.Dm.HpList.get(_chn).Fc);
		//所有通道滤波器
		setFilterList();
		LinearLayout rel_ch=(LinearLayout) findViewById(R.id.rel_ch);
		HorizontalScrollView sv=(HorizontalScrollView) findViewById(R.id.hsv);
		// With up to 8 channels the row spans the whole scroll view; with more, the minimum is one
		// eighth of its width.
		if(CsysMess.Dm.HpList.size()<=8){
			rel_ch.setMinimumWidth(sv.getWidth());
		}else{
			rel_ch.setMinimumWidth(sv.getWidth()/8);
		}
	}

	@Override
	public void onInitiCallback(View view) {
		refreshForm();
	}


	@Override
	public void onPressCallback(View view, int type, int index) {
		
	}

	@Override
	public void onValueChanged(View view, int type, int index) {
		// Type 0 is ignored; 1 is a drag of the high-pass handle and 2 a drag of the low-pass
		// handle.
		if(type==0) return;
		if(type==1){
			if(mSendtimer!=null && !_horl.equals("H")) new MySendTask().run();
			_horl="H";
			// Slot 0 of the main list is the high-pass and slot 1 the low-pass, and Fc is cut to a
			// short. Unlike the steppers, this path does not clamp the two corners.
			CsysMess.Dm.HpList.get(_chn).Fc=(short) eqList.getMainHLpList()[0].Fc;
			UpDowText upd_hfc=(UpDowText)findViewById(R.id.upd_hfc);
			upd_hfc.setValue(CsysMess.Dm.HpList.get(_chn).Fc);
		}
		if(type==2){
			if(mSendtimer!=null && !_horl.equals("L")) new MySendTask().run();
			_horl="L";
			CsysMess.Dm.LpList.get(_chn).Fc=(short) eqList.getMainHLpList()[1].Fc;
			UpDowText upd_lfc=(UpDowText)findViewById(R.id.upd_lfc);
			upd_lfc.setValue(CsysMess.Dm.LpList.get(_chn).Fc);
		}
		// Offline edits change only the shared data and the graph; nothing is queued for the
		// device.
		if(CsysMess.Dm.Online){
			if(mSendtimer==null){
				mSendtimer=new Timer();
				mSendtimer.schedule(new MySendTask(), 500);
			}
		}
	}

	@Override
	public void clickCallback(View view) {
		
	}

	/*发送*/
	private class MySendTask extends TimerTask{
		// The channel and side edited when the task was made. Editing the other side or picking
		// another channel first sends this one at once.
		private final String _chn=CrossoverActivity.this._chn;
		/**
		 * Captured at construction, so a run started by a flush sends the side that was active
		 * before _horl switched.
		 */
		private final String _horl=CrossoverActivity.this._horl;
		@Override
		public void run() {
			// The task runs either on the Timer thread after 500 ms or directly on the UI thread
			// when flushed.
			LogUtils.v("TimerSend", "***********TimerSend**********");
			// Clearing the timer before the send lets an edit made from now on schedule a new
			// send. This task runs on the Timer thread, not the UI thread.
			if(mSendtimer!=null){
				mSendtimer.cancel();
				mSendtimer=null;
			}
			// Byte.valueOf parses the channel number from the name, e.g. "Out12" gives 12.
			byte chId=Byte.valueOf(_chn.replace("Out", ""));
			// _horl records which side was edited, so only that filter is sent.
			if(_horl.equals("H")){
				// Sends the current contents of the filter, so any edits made during the 500 ms
				// wait go out in one command.
				AmFunBuild.ChHpSet(CsysMess.Dm.DevInfo.ProId, (byte)0, chId, CsysMess.Dm.HpList.get(_chn), true);
			}else{
				AmFunBuild.ChLpSet(CsysMess.Dm.DevInfo.ProId, (byte)0, chId, CsysMess.Dm.LpList.get(_chn), true);
			}
		}
	}
}
