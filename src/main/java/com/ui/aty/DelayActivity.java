/*
 * Shows one delay slider per output channel of the connected device and sends each edited delay to
 * the device. onCreate posts message 2 to mHandler, so initilCtr builds the sliders from the
 * device table and CsysMess.Dm.DelayList once the current main-thread message has finished. Slider
 * edits write the delay back into DelayList in hundredths and start a 500 ms Timer whose
 * MySendTask sends one channel's frame. Device-offline events arrive through the listener and go
 * through mHandler to restyle the connect button. The first window focus places the header views,
 * because their sizes are only known after layout.
 */
package com.ui.aty;

import android.content.Context;
import android.graphics.Color;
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
import com.ui.table.DataTable;
import com.ui.widget.DelayItem;
import com.ui.widget.MySpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DelayActivity extends FragmentActivity implements DeviceOffLineListener {
    /**
     * Last channel tag whose value changed. A MySendTask reads it when constructed, so a task
     * always sends the channel that was current at that moment.
     */
    private String _chn = "Out0";
    List<String> _list = new ArrayList<String>();
    private boolean _isinit = false;

    /**
     * Moves work onto the main thread: message 1 comes from onDeviceOffLine and marks the connect
     * button offline, and message 2 builds the channel list.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Button btn = (Button) findViewById(R.id.d_btn_connect);
                    btn.setBackgroundResource(R.drawable.btn_style_offline);
                    btn.setEnabled(true);
                    break;
                case 2:
                    initilCtr();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_delay);

        Button btn = (Button) findViewById(R.id.d_btn_connect);
        int lineId = CsysMess.Dm.Online ? R.drawable.btn_style_online : R.drawable.btn_style_offline;
        btn.setBackgroundResource(lineId);

        // The build is queued instead of called directly, so it runs after setContentView and the
        // rest of onCreate.
        mHandler.sendEmptyMessage(2);

        _list.add("mm");
        _list.add("ms");
        _list.add("inch");

        MySpinner sp = (MySpinner)findViewById (R.id.d_btn_unit);
        sp.setBackImage(R.drawable.btn_style_unit);
        sp.setTextSize(16);
        sp.setTextColor(Color.RED);
        sp.setData(_list);
        sp.setText("Measure:"+_list.get(0));
        sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Context context, int position) {
                MySpinner sp = (MySpinner) findViewById(R.id.d_btn_unit);
                sp.setText("Measure:"+_list.get(position));
                LinearLayout ll_delay = (LinearLayout)findViewById(R.id.ll_d);
                // Only DelayItem children get the new unit, so other views in the list are left
                // alone.
                for(int i = 0 ; i < ll_delay.getChildCount();i++)
                {
                    View v = ll_delay.getChildAt(i);
                    if(v instanceof DelayItem)
                    {
                        DelayItem item = (DelayItem)v;
                        item.setUnit( _list.get(position));
                    }
                }
            }
        });
    }

    private void initilCtr(){
        // Keeps the low 16 bits of the product id as the lookup key. For example, 0x12345 becomes
        // 0x2345, which is "9029".
        String id = String.valueOf(CsysMess.Dm.DevInfo.ProId &0xFFFF);
        DataTable dev = CsysMess.DeviceDt.Select("proid",id);
        // With no matching device row, no channels are built and the list stays as inflated.
        if(dev.GetRows().size() == 0) return;
        // The outnum column sets how many channels are shown. Tags run "Out0" to "Out(n-1)", and
        // each must have an entry in DelayList.
        int ocount = Integer.valueOf(dev.GetRow(0).getValue("outnum").toString());

        LinearLayout ll_delay = (LinearLayout)findViewById(R.id.ll_d);

        for (int i = 0; i < ocount; i++) {
            DelayItem item = new DelayItem(this);
            item.setText("CH " + (i+1));

            String chn = "Out" + i;
            item.setTag(chn);
            item.setMaxValue(20);
            item.setStep(0.01);

            ll_delay.addView(item);
            // The stored Time is in hundredths, so 125 shows as 1.25, within the slider's 0 to 20
            // range and its 0.01 step.
            item.setValue(CsysMess.Dm.DelayList.get("Out" + i).Time/100f);

            // Even and odd channels alternate between two backgrounds.
            int n = i % 2;
            if(n == 0) {
                item.setBackGround(R.drawable.mix_1);
            }else{
                item.setBackGround(R.drawable.mix_2);
            }


            item.setOnMyValueChanged(new DelayItem.MyValueChanged() {
                @Override
                public void OnMyValueChanged(View v) {
                    DelayItem ev = (DelayItem)v;
                    String okey = ev.getTag().toString();
                    // The slider value is in whole units with two decimals; it is stored as
                    // hundredths, so 1.25 becomes 125, rounded to the nearest 0.01.
                    CsysMess.Dm.DelayList.get(okey).Time = (short)Math.round(ev.getValue() * 100);
                    // A pending timer plus a different channel means the earlier channel has an
                    // unsent change. This new task still captures the old _chn, so running it
                    // sends that channel now and clears the timer before _chn moves on.
                    if(mSendtimer != null && !_chn.equals(okey)) new MySendTask().run();
                    _chn = okey;


                    // Debounce: the first change starts a 500 ms timer and later changes of the
                    // same channel only update the value, so one frame goes out per burst; a
                    // change of another channel first sends the pending one at once.
                    if(mSendtimer == null) {
                        mSendtimer = new Timer();
                        mSendtimer.schedule(new MySendTask(),500);
                    }
                }
            });

            ll_delay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // CsysMess.Bo may be absent. In that case no offline events are registered.
        if(CsysMess.Bo == null) return;
        CsysMess.Bo.addDeviceOffLineListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops a scheduled send from running after the activity is gone.
        if(mSendtimer != null) {
            mSendtimer.cancel();
            mSendtimer = null;
        }
        if(CsysMess.Bo == null) return;
        CsysMess.Bo.removeDeviceOffLineListener(this);
    }

    /**
     * Non-null only while a send is scheduled. Both the value-change listener and MySendTask test
     * and clear it.
     */
    private Timer mSendtimer;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //Back键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back gives result 4, the same as the back button. The connect button gives 3.
            setResult(4);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(!hasFocus) return;

        // Runs once only. Later focus changes keep the layout already set.
        if(_isinit) return;

        TextView tv = (TextView) findViewById(R.id.textView15);
        Button btn_back = (Button) findViewById(R.id.d_btn_back);
        TextView txt = (TextView) findViewById(R.id.d_txt_mode);

        txt.setText(CsysMess.Dm.DevName);
        // The device name fills the gap between the back button's right edge and the title's left
        // edge.
        txt.setWidth(tv.getLeft()-btn_back.getRight());

        RelativeLayout rel1 = (RelativeLayout)findViewById(R.id.d_rel_head);
        int hei = rel1.getHeight();

        MySpinner btn_unit = (MySpinner)findViewById(R.id.d_btn_unit);

        TextView tit = (TextView)findViewById(R.id.textView15);
        Button btn_cnn = (Button)findViewById(R.id.d_btn_connect);

        int wtd = btn_cnn.getLeft() - tit.getRight();
        // Centres the unit spinner in the gap between the title and the connect button. For a 200
        // px gap and a 120 px spinner, offsetx is 40, so x is the title's right + 10 + 40.
        int offsetx = (wtd - btn_unit.getWidth()) / 2;

        // Centres the spinner vertically in the header height.
        int y = (hei - btn_unit.getHeight())/2;
        CCommon.setLayoutXY(btn_unit,tv.getRight()+10+offsetx,y);

        _isinit = true;
    }

    @Override
    public void onDeviceOffLine(Long proId, byte[] writedata) {
        // The callback may arrive off the main thread, so the button change is handed to mHandler.
        mHandler.sendEmptyMessage(1);
    }

    public void d_btn_connect_OnClick(View v){
        setResult(3);
        finish();
    }

    public void d_btn_back_OnClick(View v){
        setResult(4);
        finish();
    }

    /**
     * Runs either on the Timer thread after 500 ms, or directly on the UI thread when another
     * channel is edited first.
     */
    private class MySendTask extends TimerTask {
        // The channel changed when the task was made.
        private final String _chn = DelayActivity.this._chn;

        @Override
        public void run() {
            LogUtils.v("TimerSend", "***********TimerSend**********");
            // Clearing the timer before the send lets a value change made from now on schedule a
            // fresh send.
            if(mSendtimer != null){
                mSendtimer.cancel();
                mSendtimer = null;
            }
            // The tag "Out3" gives channel byte 3.
            byte chId = Byte.valueOf(_chn.replace("Out",""));
            // Sends the captured channel's current DelayList entry for the device's product id.
            AmFunBuild.ChDelaySet(CsysMess.Dm.DevInfo.ProId, (byte) 0, chId, CsysMess.Dm.DelayList.get(_chn),true);
        }
    }
}
