/*
 * Monitors the device live: it shows the main volume, the noise gate, the limiter state of up to
 * 16 outputs and the supply voltage, and sends user changes back to it. Volume and threshold
 * changes update CsysMess.Dm at once, but a one-shot 500 ms timer sends only the value current
 * when it fires, while mute and bypass are sent immediately. A repeating timer asks for limiter
 * status each second, and device replies post messages to mHandler so the views are refreshed on
 * the handler's thread. Leaving through Back or Connect finishes with result code 0x04 or 0x03.
 */
package com.ui.aty;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cyvotra.comm.AmFunBuild;
import com.cyvotra.comm.CFunIndex;
import com.cyvotra.comm.CsysMess;
import com.ui.common.CCommon;
import com.ui.common.DataOpt;
import com.ui.common.DeviceCallback;
import com.ui.common.DeviceOffLineListener;
import com.ui.widget.GainItem;
import com.ui.widget.NgItem;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

public class MonitorActivity extends FragmentActivity implements
        DeviceCallback,DeviceOffLineListener {

    private Timer mSendtimer;
    private Timer ngSendtimer;
    private Timer mtimer;

    /**
     * 消息机制
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //设备断开连接
                case 0x01:
                    Button btn = (Button) findViewById(R.id.mt_btn_connect);
                    btn.setBackgroundResource(R.drawable.btn_style_offline);
                    btn.setEnabled(true); //设置按钮是否可点击
                    break;
                //接收数据回来，刷新界面
                case 0x02:
                    refresh();
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_monitor);
        //获取主控
        GainItem gmain = (GainItem) CCommon.getViewByName(this, "gain_Main");
        gmain.setText("Main");
        // 音量
        String vol = String.format("%.0f", (CsysMess.Dm.MainGain.Gain / 100.0f));
        float fvol = Float.valueOf(vol);
        gmain.setGain(fvol);
        gmain.setMute(CsysMess.Dm.MainGain.Mute);
        //设置主控音量监听
        gmain.setOnMyValueChanged(new GainItem.MyValueChanged() {
            @Override
            public void OnMyValueChanged(View v) {
                GainItem ev = (GainItem) v;
                // Converts back to hundredths: 12.5 is stored as 1250.
                CsysMess.Dm.MainGain.Gain = (short) (ev.getGain() * 100);

                // Only the first change starts a timer; later changes within 500 ms update only
                // the model, and MySendTask sends the newest value.
                if (mSendtimer == null) {
                    mSendtimer = new Timer();
                    mSendtimer.schedule(new MySendTask(), 500);
                }
            }
        });
        //设置主控静音监听
        gmain.setOnMyMuteChanged(new GainItem.MyMuteChanged() {
            @Override
            public void OnMyMuteChanged(View v) {
                GainItem ev = (GainItem) v;
                CsysMess.Dm.MainGain.Mute = ev.getMute();
                // Mute is sent immediately, without the delay used for volume.
                AmFunBuild.MasterVolSet(CsysMess.Dm.DevInfo.ProId, CsysMess.Dm.MainGain, true);
            }
        });
        //初始化噪声门
        NgItem ng = (NgItem) CCommon.getViewByName(this, "ng");
        ng.setNgVal(CsysMess.Dm.NoiseGate.Thd);
        String text = getResources().getString(R.string.Ng);
        ng.setText(text);
        ng.setBypass(CsysMess.Dm.NoiseGate.Bypass);
        ng.setBpBackgroud(R.drawable.ng_bp);
        ng.setNgVal(CsysMess.Dm.NoiseGate.Thd);
        //噪声门数值监听
        ng.setOnMyValueChanged(new NgItem.MyValueChanged() {
            @Override
            public void OnMyValueChanged(View v) {
                NgItem ev = (NgItem) v;
                CsysMess.Dm.NoiseGate.Thd = (short) ev.getNgVal();
                // Uses the same 500 ms batching as the main volume, on its own timer.
                if (ngSendtimer == null) {
                    ngSendtimer = new Timer();
                    ngSendtimer.schedule(new MyNgSendTask(), 500);
                }
            }
        });
        //噪声门bypass监听
        ng.setOnMyBpChanged(new NgItem.MyBpChanged() {
            @Override
            public void OnMyBpChanged(View v) {
                NgItem ev = (NgItem) v;
                CsysMess.Dm.NoiseGate.Bypass = ev.getBypass();
                AmFunBuild.NoiseGateSet(CsysMess.Dm.DevInfo.ProId, CsysMess.Dm.NoiseGate, true);
            }
        });

        //显示限幅器动态状态信息
        String ex = "lmt_Out";
        // The layout has 16 output slots; a slot is shown only if LmtStaList has an entry for it,
        // so with 4 entries Out0 to Out3 show and Out4 to Out15 are hidden.
        for (int i = 0; i < 16; i++) {
            String okey = "Out" + i;
            if (i < CsysMess.Dm.LmtStaList.size()) {
                ImageView item = (ImageView) CCommon.getViewByName(this, ex + i);
                // State 1 is drawn as limiting, and any other value is drawn as normal.
                if (CsysMess.Dm.LmtStaList.get(okey).State == 1) {
                    item.setImageResource(R.drawable.limit_select);
                } else {
                    item.setImageResource(R.drawable.limit_normal);
                }
            }
            LinearLayout ll = (LinearLayout) CCommon.getViewByName(this, "ll_" + "Out" + i);
            if (i < CsysMess.Dm.LmtStaList.size()) {
                ll.setVisibility(View.VISIBLE);
            } else {
                ll.setVisibility(View.GONE);
            }
        }
        //开启定时器
        if (mtimer == null) {
            mtimer = new Timer();
            // Polls limiter status every 1000 ms, starting after a 1000 ms delay; the replies
            // arrive through onDeviceCallback.
            mtimer.schedule(new MyReadStaTask(), 1000, 1000);
        }

        Button btn = (Button) findViewById(R.id.mt_btn_connect);
        int lineId;
        if (CsysMess.Dm.Online) {
            lineId = R.drawable.btn_style_online;
        } else {
            lineId = R.drawable.btn_style_offline;
        }
        btn.setBackgroundResource(lineId);
        //反馈电压
        TextView lbl_v = (TextView) findViewById(R.id.lbl_vol);
        // The voltage is kept in hundredths: 1250 is shown as "12.5v".
        float vl = CsysMess.Dm.Vol.Value / 100f;
        String txt = vl + "v";
        lbl_v.setText(txt);
    }

    /**
     * 设备回调
     */
    @Override
    public void onDeviceCallback(Long proId, int err, byte[] data) {
        ByteBuffer bbuf = ByteBuffer.allocate(2);
        // Bytes 4 and 5 carry the function id, decoded the same way as in LocalPstFragment.
        byte[] barr = {data[4], data[5]};
        barr = DataOpt.dataValueRollback(barr);
        bbuf.put(barr);
        bbuf.position(0);
        short fuId = bbuf.getShort();
        // 限幅器状态或电压应答时刷新界面
        if ((fuId == CFunIndex.FUN_AM_LIMITER_STATUS_GET) || (fuId == CFunIndex.FUN_AM_VOLTAGE_GET)) {
            // Only limiter and voltage replies trigger a redraw, which runs through the handler.
            mHandler.sendEmptyMessage(0x02);
        }
    }

    private void refresh() {
        // Loops over the entries of LmtStaList rather than all 16 slots, matching the slots that
        // onCreate made visible.
        for (int i = 0; i < CsysMess.Dm.LmtStaList.size(); i++) {
            String okey = "Out" + i;
            ImageView item = (ImageView) CCommon.getViewByName(this, "lmt_Out" + i);
            if (CsysMess.Dm.LmtStaList.get(okey).State == 1) {
                item.setImageResource(R.drawable.limit_select);
            } else {
                item.setImageResource(R.drawable.limit_normal);
            }
        }

        TextView lbl_v = (TextView) findViewById(R.id.lbl_vol);
        lbl_v.setText(CsysMess.Dm.Vol.Value / 100f + "v");
    }

    /**
     * resume时bo加入监听
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (CsysMess.Bo == null) {
            return;
        }
        CsysMess.Bo.addDeviceOffLineListener(this);
        // The data callback is removed again in onPause; the off-line one in onDestroy.
        CsysMess.Bo.addDeviceCallbackListener(this);
    }

    /**
     * pause时bo中去除数据回调
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (CsysMess.Bo == null) {
            return;
        }
        // Data callbacks stop while the activity is paused, but off-line notices still arrive
        // until onDestroy.
        CsysMess.Bo.removeDeviceCallbackListener(this);
    }

    /**
     * destory时bo中去除监听
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (CsysMess.Bo != null) {
            CsysMess.Bo.removeDeviceOffLineListener(this);
        }
        if (mSendtimer != null) {
            mSendtimer.cancel();
            mSendtimer = null;
        }
        if (mtimer != null) {
            mtimer.cancel();
            mtimer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {// 回退键
            // Tells the caller that the user went back; the Connect button returns 0x03 instead.
            this.setResult(0x04);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus == false) {
            return;
        }
        // 显示设备名称
        TextView tv = (TextView) findViewById(R.id.textView15);
        Button btn_back = (Button) findViewById(R.id.mt_btn_back);
        TextView txt = (TextView) findViewById(R.id.mt_txt_mode);
        txt.setText(CsysMess.Dm.DevName);
        // View positions are valid only after layout, so the width is set on focus gain: the name
        // fills the gap between the back button and textView15.
        txt.setWidth(tv.getLeft() - btn_back.getRight());
    }


    /**
     * 设备断开回调
     */
    @Override
    public void onDeviceOffLine(Long proId, byte[] data) {
        //设备断线了，发送消息
        mHandler.sendEmptyMessage(0x01);
    }

    /**
     * bt 连接
     *
     * @param v
     */
    public void mt_btn_connect_OnClick(View v) {
        this.setResult(0x03);
        finish();
    }

    // 返回
    public void mt_btn_back_OnClick(View v) {
        this.setResult(0x04);
        finish();
    }

    /**
     * 定时器任务
     */
    private class MySendTask extends TimerTask {
        @Override
        public void run() {
            // Cancels and clears its own timer before sending, so a change made during the send
            // starts a new timer.
            if (mSendtimer != null) {
                mSendtimer.cancel();
                mSendtimer = null;
            }
            AmFunBuild.MasterVolSet(CsysMess.Dm.DevInfo.ProId, CsysMess.Dm.MainGain, true);

        }
    }

    private class MyNgSendTask extends TimerTask {
        @Override
        public void run() {
            if (ngSendtimer != null) {
                ngSendtimer.cancel();
                ngSendtimer = null;
            }
            AmFunBuild.NoiseGateSet(CsysMess.Dm.DevInfo.ProId, CsysMess.Dm.NoiseGate, true);
        }
    }

    private class MyReadStaTask extends TimerTask {
        @Override
        public void run() {
            // Asks for the status of as many outputs as LmtStaList holds, cast to a byte.
            AmFunBuild.LimitStaGet(CsysMess.Dm.DevInfo.ProId, (byte) CsysMess.Dm.LmtStaList.size(), true);
        }
    }
}
