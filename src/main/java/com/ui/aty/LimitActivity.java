/*
 * Shows the per-channel output limiter screen: attack, release and threshold editors for each
 * output channel, plus a status lamp per channel. A one-second Timer asks the device for limiter
 * status, and matching replies from the data callback refresh the lamps on the UI thread. Editor
 * changes are stored in CsysMess.Dm.LimitList and sent through a 500 ms debounced MySendTask. In
 * auto mode the editors are disabled and attack and release are computed from the channel's
 * high-pass frequency. The auto flag is loaded from and saved to a serialized SysSet file.
 */
package com.ui.aty;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixreno.LogUtils;
import com.cyvotra.comm.AmFunBuild;
import com.cyvotra.comm.CFunIndex;
import com.cyvotra.comm.CsysMess;
import com.ui.common.CCommon;
import com.ui.common.DataOpt;
import com.ui.common.DeviceCallback;
import com.ui.common.DeviceOffLineListener;
import com.ui.common.SysSet;
import com.ui.table.DataTable;
import com.ui.widget.ChLimit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class LimitActivity extends FragmentActivity implements DeviceCallback, DeviceOffLineListener {


    /**
     * Non-null only while a debounced limiter send is pending; MySendTask.run() cancels and clears
     * it.
     */
    private Timer mSendtimer;

    /**
     * Polls limiter status once a second from onCreate until onDestroy.
     */
    private Timer mtimer;

    /**
     * Channel edited last; MySendTask copies it when created, so flushing another channel cannot
     * redirect a pending send.
     */
    private String _chn = "Out0";

    /**
     * When true, ChLimit editors are disabled and attack and release come from the high-pass Fc
     * formula; stays true unless the settings file holds LimitAuto "T" is false or the auto button
     * is toggled.
     */
    private boolean _auto = true;

    /**
     * Makes onWindowFocusChanged build the channel editors only once.
     */
    private boolean _isiniti = false;

    /**
     * Loaded from sysset.set in onCreate, or created on the first auto toggle, and saved back on
     * each toggle.
     */
    private SysSet _sysset = null;

    /**
     * Runs on the UI thread: message 1 shows the offline connect button, and message 2 repaints
     * the status lamps after a status or voltage reply.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Button btn = (Button) findViewById(R.id.l_btn_connect);
                    btn.setBackgroundResource(R.drawable.btn_style_offline);
                    btn.setEnabled(true);
                    break;
                case 2:
                    refreshState();
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_limit);

        // The layout has 16 fixed rows ll_Out0..ll_Out15; only the first LmtStaList.size() stay
        // visible, e.g. a size of 4 shows Out0 to Out3.
        for (int i = 0; i < 16; i++) {
            LinearLayout ll = (LinearLayout) CCommon.getViewByName(LimitActivity.this, "ll_Out" + i);

            if (i < CsysMess.Dm.LmtStaList.size())
                ll.setVisibility(View.VISIBLE);
            else
                ll.setVisibility(View.GONE);
        }

        refreshState();

        // 按钮状态
        Button btn = (Button) findViewById(R.id.l_btn_connect);
        int lineId = CsysMess.Dm.Online == true ? R.drawable.btn_style_online : R.drawable.btn_style_offline;
        btn.setBackgroundResource(lineId);

        // 定时读取限幅状态
        if (mtimer == null) {
            mtimer = new Timer();
            // First status request after 1 s, then every 1 s on the Timer thread; replies arrive
            // through onDeviceCallback.
            mtimer.schedule(new MyReadStaTask(), 1000, 1000);
        }

        try {
            // 读取配置
            String path = this.getFilesDir().getAbsolutePath();
            File file = new File(path + "/sysset.set");

            // Without a settings file _auto stays true; the status timer has already been started
            // above.
            if (!file.exists()) return;

            FileInputStream input = new FileInputStream(path + "/sysset.set");
            // available() is used as the full file length, and the bytes are read with a single
            // read call.
            int len = input.available();
            byte[] temp = new byte[len];
            input.read(temp);
            input.close();

            _sysset = (SysSet) CCommon.byteArrayToObject(temp);

            // Only the exact string "T" selects auto mode; any other value selects manual.
            _auto = _sysset.LimitAuto.equals("T");

            // 设置界面控制
            LinearLayout ll_lmt = (LinearLayout) findViewById(R.id.ll_limit);

            for (int i = 0; i < ll_lmt.getChildCount(); i++) {
                ChLimit item = (ChLimit) ll_lmt.getChildAt(i);

                item.setEnable(!_auto);
            }

            Button btn_auto = (Button) findViewById(R.id.l_btn_auto);
            if (_auto == true) {
                btn_auto.setBackgroundResource(R.drawable.auto_select);
            } else {
                btn_auto.setBackgroundResource(R.drawable.auto_normal);
            }

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    // 刷新状态
    private void refreshState() {

        // 读取LimitState
        for (int i = 0; i < CsysMess.Dm.LmtStaList.size(); i++) {
            String key = "Out" + i;

            Button btn = (Button) CCommon.getViewByName(LimitActivity.this, "l_btn_Out" + i);

            // A lamp is lit only when the channel's State is exactly 0x01.
            if (CsysMess.Dm.LmtStaList.get(key).State == 0x01) {
                btn.setBackgroundResource(R.drawable.limit_select);
            } else {
                btn.setBackgroundResource(R.drawable.limit_normal);
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both listeners are added on each resume, but onPause removes only the data callback, so
        // lamps refresh only in the foreground while offline events are handled until onDestroy.
        if (CsysMess.Bo == null) {
            return;
        }

        //掉线回调
        CsysMess.Bo.addDeviceOffLineListener(this);

        // 数据回调
        CsysMess.Bo.addDeviceCallbackListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (CsysMess.Bo == null) {
            return;
        }

        // 移除数据回调
        CsysMess.Bo.removeDeviceCallbackListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling drops any limiter send not yet made and stops the status polling.
        if (mSendtimer != null) {
            mSendtimer.cancel();
            mSendtimer = null;
        }

        if (mtimer != null) {
            mtimer.cancel();
            mtimer = null;
        }

        if (CsysMess.Bo == null) {
            return;
        }

        // 移除掉线回调
        CsysMess.Bo.removeDeviceOffLineListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The hardware back key gives result code 4, the same as the back button.
            setResult(4);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds one ChLimit editor per output channel in ll_limit, using the "outnum" count from the
     * device row matching the low 16 bits of ProId; with no row nothing is built.
     */
    private void initilCtr() {

        // 设备类型
        String id = String.valueOf(CsysMess.Dm.DevInfo.ProId & 0xffff);
        DataTable dev = CsysMess.DeviceDt.Select("proid", id);

        if (dev.GetRows().size() == 0) return;

        // 输出通道数量
        int ocount = Integer.valueOf(dev.GetRow(0).getValue("outnum").toString());

        LinearLayout ll_lmt = (LinearLayout) findViewById(R.id.ll_limit);

        for (int i = 0; i < ocount; i++) {
            ChLimit item = new ChLimit(this);
            item.setText("CH " + (i + 1));

            String chn = "Out" + i;
            item.setTag(chn);
            item.setEnable(!_auto);
            // Attack is stored in tenths, so a stored 50 shows as 5; the change handler multiplies
            // by 10 again when storing.
            item.setAtk(CsysMess.Dm.LimitList.get(chn).Attack/10);
            item.setRel(CsysMess.Dm.LimitList.get(chn).Release);
            item.setThd(CsysMess.Dm.LimitList.get(chn).Thrd);

            // Row backgrounds alternate per channel, limit_1 for even and limit_2 for odd indexes.
            int n = i % 2;
            if (n == 0) {
                item.setBackGround(R.drawable.limit_1);
            } else {
                item.setBackGround(R.drawable.limit_2);
            }

            item.setOnMyValueChanged(new ChLimit.MyValueChanged() {
                @Override
                public void OnMyValueChanged(View v) {
                    ChLimit ev = (ChLimit) v;
                    String chn = ev.getTag().toString();

                    // A pending send for another channel goes out synchronously first; the new
                    // task captures the old _chn before it is replaced.
                    if (mSendtimer != null && !_chn.equals(chn)) new MySendTask().run();
                    _chn = chn;

                    // 自动模式
                    if (_auto) {
                        // Attack = round(Fc^-1.042 * 560), at least 1, and release = 16 * attack;
                        // e.g. Fc 100 gives 4.61, so attack 5 and release 80, while Fc 1000 gives
                        // 0.42, which rounds to 0 and is raised to attack 1 and release 16.
                        double temp = Math.pow(CsysMess.Dm.HpList.get(_chn).Fc, -1.042) * 560;
                        DecimalFormat df = new DecimalFormat("######0");
                        String s1 = df.format(temp);
                        short st = Short.valueOf(s1);
                        if (st < 1) st = 1;

                        ev.setAtk(st);
                        ev.setRel(st * 16);
                    }

                    //存储改变值
                    CsysMess.Dm.LimitList.get(chn).Attack = (short) (ev.getAtk() * 10);
                    // The editor values, including the auto-computed ones, go into the model
                    // before the send task reads them.
                    CsysMess.Dm.LimitList.get(chn).Release = (short) ev.getRel();
                    CsysMess.Dm.LimitList.get(chn).Thrd = (short) ev.getThd();

                    if (mSendtimer == null) {
                        mSendtimer = new Timer();
                        // A 500 ms debounce for the channel in _chn; another channel's change first
                        // sends the pending one at once.
                        mSendtimer.schedule(new MySendTask(), 500);
                    }
                }
            });

            ll_lmt.addView(item);
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Focus changes after the first setup return here without doing anything.
        if (!hasFocus) return;

        if (_isiniti) return;

        // 设置模式名称
        TextView tv = (TextView) findViewById(R.id.textView15);
        Button btn_back = (Button) findViewById(R.id.l_btn_back);
        TextView txt = (TextView) findViewById(R.id.l_txt_mode);
        txt.setText(CsysMess.Dm.DevName);
        txt.setWidth(tv.getLeft() - btn_back.getRight());

        // Runs after the title setup, and the _isiniti flag below keeps it from adding duplicate
        // editors.
        initilCtr();

        _isiniti = true;
    }

    @Override
    public void onDeviceOffLine(Long proId, byte[] writedata) {
        // Only posts message 1; the button is changed on the UI thread.
        mHandler.sendEmptyMessage(1);
    }

    @Override
    public void onDeviceCallback(Long proId, int err, byte[] data) {
        // Bytes 4 and 5 of the reply hold the function code, passed through
        // DataOpt.dataValueRollback and read as a big-endian short; data must be at least six
        // bytes long.
        ByteBuffer bbuf = ByteBuffer.allocate(2);
        byte[] barr = new byte[]{data[4], data[5]};
        barr = DataOpt.dataValueRollback(barr);
        bbuf.put(barr);

        bbuf.position(0);
        short fuId = bbuf.getShort();

        // 收到对应功能码时刷新状态
        if (fuId == CFunIndex.FUN_AM_LIMITER_STATUS_GET || fuId == CFunIndex.FUN_AM_VOLTAGE_GET) {
            // The callback may arrive off the UI thread, so the lamp refresh is posted to
            // mHandler.
            mHandler.sendEmptyMessage(2);
        }
    }

    // 连接按钮
    public void l_btn_opt_connect(View v) {
        setResult(3);
        finish();
    }

    /**
     * 返回
     *
     * @param v
     */
    public void l_btn_back_OnClick(View v) {
        setResult(4);
        finish();
    }

    /**
     * 设置自动参数
     *
     * @param v
     * @throws Exception
     */
    public void l_btn_auto_OnClick(View v) throws Exception {
        Button btn = (Button) v;

        // Toggling affects only the enabled state of the editors and the button image; stored
        // attack and release values are recomputed only on the next edit of each channel.
        if (_auto) {
            _auto = false;
        } else {
            _auto = true;
        }

        // 设置界面控制
        LinearLayout ll_lmt = (LinearLayout) findViewById(R.id.ll_limit);

        // 扫描所有控件
        for (int i = 0; i < ll_lmt.getChildCount(); i++) {
            ChLimit item = (ChLimit) ll_lmt.getChildAt(i);

            item.setEnable(!_auto);
        }

        if (_auto == true) {
            btn.setBackgroundResource(R.drawable.auto_select);
        } else {
            btn.setBackgroundResource(R.drawable.auto_normal);
        }

        // With no settings loaded a new SysSet is created with the current BleMac, and in both
        // cases the new auto flag is saved straight away.
        if (_sysset == null) {
            _sysset = new SysSet();
            _sysset.BleMac = CsysMess.BleMac;
            _sysset.LimitAuto = _auto ? "T" : "F";

            //存储信息到指定文件
            CCommon.saveSysSetToSD(_sysset, this);

        } else {
            // 存储信息
            _sysset.LimitAuto = _auto ? "T" : "F";
            CCommon.saveSysSetToSD(_sysset, this);
        }

    }

    private class MySendTask extends TimerTask {
        private final String _chn = LimitActivity.this._chn;

        @Override
        public void run() {
            LogUtils.v("LimitTimerSend", "***********TimerSend**********");

            // Clearing mSendtimer first lets the next edit schedule again, and when run() is
            // called directly it also cancels the timer's own scheduled copy.
            if (mSendtimer != null) {
                mSendtimer.cancel();
                mSendtimer = null;
            }

            // The channel id is the number after "Out", e.g. "Out2" gives 2.
            byte chId = Byte.valueOf(_chn.replace("Out", ""));
            AmFunBuild.LimitSet(CsysMess.Dm.DevInfo.ProId, (byte) 0, chId, CsysMess.Dm.LimitList.get(_chn), true);
        }
    }

    private class MyReadStaTask extends TimerTask {
        @Override
        public void run() {

            // Requests limiter status for as many channels as LmtStaList holds; the reply is
            // handled in onDeviceCallback.
            AmFunBuild.LimitStaGet(CsysMess.Dm.DevInfo.ProId, (byte) CsysMess.Dm.LmtStaList.size(), true);

        }
    }

}
