/*
 * Shows the output-gain screen: a master ("Main") gain row from the layout plus one gain row per
 * output channel, built on first window focus from the device table's "outnum" value. Slider moves
 * write the new value into the shared CsysMess.Dm model and a 300 ms Timer sends it through
 * AmFunBuild. A change on a different channel sends the pending one first. Mute toggles are sent
 * at once. Pair checkboxes link two adjacent outputs, so moving one moves the other by the same
 * amount. The connect and back buttons finish the activity with result codes 3 and 4.
 */
package com.ui.aty;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixreno.LogUtils;
import com.cyvotra.comm.AmFunBuild;
import com.cyvotra.comm.CsysMess;
import com.ui.common.CCommon;
import com.ui.common.DeviceOffLineListener;
import com.ui.table.DataTable;
import com.ui.widget.GainItem;
import com.ui.widget.MyCheckBoxEx;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class GainActivity extends Activity implements DeviceOffLineListener{

    /**
     * Key of the channel edited last ("Main" or "OutN"). MySendTask keeps the one it was made
     * for; editing another channel first sends the pending one at once.
     */
    private String _chn = "Out0";

    /**
     * Non-null only while a debounced send is pending; the change handlers schedule a new
     * MySendTask only when it is null, and MySendTask.run() cancels and clears it before sending.
     */
    private Timer mSendtimer;

    /**
     * 链接的输出通道
     */
    List<String> _linkList = new CopyOnWriteArrayList<String>();

    /**
     * 是否已经初始化过
     */
    private boolean _isiniti = false;

    /**
     * Created on the UI thread, so messages posted by onDeviceOffLine from any thread are handled
     * there; message 1 restyles the connect button as offline and enables it, and tapping it
     * finishes with result 3.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1: //掉线
                    Button btn = (Button) findViewById(R.id.g_btn_connect);
                    btn.setBackgroundResource(R.drawable.btn_style_offline);
                    btn.setEnabled(true);
                    break;

            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gain);

        // Model gains are shorts in hundredths of a display unit; e.g. a stored 1234 becomes
        // 12.34, is formatted by "%.0f" to "12", and is shown as 12.0.
        GainItem gmain = (GainItem) CCommon.getViewByName(this, "gain_Main");

        gmain.setText("Main");
        String vol = String.format("%.0f", (float) CsysMess.Dm.MainGain.Gain / 100);
        gmain.setGain(Float.valueOf(vol));
        gmain.setMute(CsysMess.Dm.MainGain.Mute);

        // Main增益
        gmain.setOnMyValueChanged(new GainItem.MyValueChanged() {
            @Override
            public void OnMyValueChanged(View v) {
                // The Main row has no link checkbox, so unlike the channel rows this handler only
                // stores the value and arms the 300 ms send.
                GainItem ev = (GainItem) v;
                String okey = ev.getTag().toString();

                // The MySendTask made here captures the previous _chn before the next line
                // replaces it; its run() executes synchronously on the UI thread, cancels the
                // pending timer and sends the old channel, leaving mSendtimer null so the block
                // below schedules a fresh send for the new one.
                if (mSendtimer != null && !_chn.equals(okey)) new MySendTask().run();
                _chn = okey;

                //存储改变值
                CsysMess.Dm.MainGain.Gain = (short) (ev.getGain() * 100);

                if (mSendtimer == null) {
                    mSendtimer = new Timer();
                    mSendtimer.schedule(new MySendTask(), 300);
                }
            }
        });

        //Main Mute
        gmain.setOnMyMuteChanged(new GainItem.MyMuteChanged() {
            @Override
            public void OnMyMuteChanged(View v) {
                // Mute is sent straight away with no debounce, and this handler neither flushes a
                // pending send nor changes _chn.
                GainItem ev = (GainItem) v;

                CsysMess.Dm.MainGain.Mute = ev.getMute();

                AmFunBuild.MasterVolSet(CsysMess.Dm.DevInfo.ProId, CsysMess.Dm.MainGain, true);
            }
        });


        Button btn = (Button) findViewById(R.id.g_btn_connect);
        // Sets the initial look from the model's online flag; later offline events update it
        // through mHandler message 1.
        int lineId = CsysMess.Dm.Online == true ? R.drawable.btn_style_online : R.drawable.btn_style_offline;
        btn.setBackgroundResource(lineId);
    }

    /**
     * Builds one GainItem per output channel, and a link checkbox between each pair, inside
     * ll_gain; called once from onWindowFocusChanged.
     */
    private void initilCtr() {
        // 设备类型
        String id = String.valueOf(CsysMess.Dm.DevInfo.ProId & 0xffff);
        // The device table is keyed by the low 16 bits of ProId; the matching row's "outnum"
        // column gives the output channel count.
        DataTable dev = CsysMess.DeviceDt.Select("proid", id);

        // With no matching device row no channel rows are built, and only the Main row stays
        // usable.
        if (dev.GetRows().size() == 0) return;

        // 输出通道数量
        int ocount = Integer.valueOf(dev.GetRow(0).getValue("outnum").toString());

        RelativeLayout ll_gain = (RelativeLayout) findViewById(R.id.ll_gain);

        //高度
        Drawable ima = getResources().getDrawable(R.drawable.mix_1);
        Bitmap bitmap = ((BitmapDrawable) ima).getBitmap();
        // The height of the row background bitmap serves as the vertical pitch, so row i sits at y
        // = hei * i.
        int hei = bitmap.getHeight();

        Drawable im = getResources().getDrawable(R.drawable.checkbox_normal);
        // Only the checkbox bitmap height is used, to centre each link checkbox on the seam
        // between its two rows.
        Bitmap bmp = ((BitmapDrawable) im).getBitmap();

        int n = 0;
        for (int i = 0; i < ocount; i++) {

            // n counts channel pairs, so backgrounds alternate per pair: i = 0,1 use mix_1, i =
            // 2,3 use mix_2, i = 4,5 use mix_1 again.
            if (i != 0 && i % 2 == 0) {
                n++;
            }

            GainItem item = new GainItem(this);

            item.setText("CH " + (i + 1));

            // The "OutN" tag is the key into ChGainList, the text matched in link keys and
            // getLinkItem, and the source of the channel id sent to the device.
            String chn = "Out" + i;
            item.setTag(chn);
            ll_gain.addView(item);
            CCommon.setLayoutXY(item, 0, hei * i);

            String vol = String.format("%.0f", (float) CsysMess.Dm.ChGainList.get(chn).Gain / 100);
            item.setGain(Float.valueOf(vol));
            item.setMute(CsysMess.Dm.ChGainList.get(chn).Mute);

            int mod = n % 2;
            if (mod == 0) {
                item.setBackGround(R.drawable.mix_1);
            } else {
                item.setBackGround(R.drawable.mix_2);
            }

            item.setOnMyValueChanged(new GainItem.MyValueChanged() {

                @Override
                public void OnMyValueChanged(View v) {
                    GainItem ev = (GainItem) v;
                    String chn = ev.getTag().toString();

                    if (mSendtimer != null && !_chn.equals(chn)) new MySendTask().run();
                    _chn = chn;

                    // The offset is taken before the model is overwritten; e.g. stored 500 and
                    // slider now 8.0 give offset 800 - 500 = 300, which the linked channel then
                    // receives.
                    short offset = (short) (ev.getGain() * 100 - CsysMess.Dm.ChGainList.get(chn).Gain);

                    //存储改变值
                    CsysMess.Dm.ChGainList.get(chn).Gain = (short) (ev.getGain() * 100);

                    // 处理链接值
                    for (String s : _linkList) {
                        String[] arr = s.split("-");
                        // Link keys look like "Out0-Out1"; for chn "Out1", removing "Out1" and
                        // then "-" leaves "Out0", the partner channel.
                        if (arr[0].endsWith(chn) || arr[1].endsWith(chn)) {
                            String lkey = s.replace(chn, "").replace("-", "");
                            GainItem itm = getLinkItem(lkey);
                            if (itm == null) continue;

                            // The partner's new value is (its gain in hundredths + offset) / 100,
                            // limited to its slider range; e.g. partner at 2.0 with offset 300
                            // gives (200 + 300) / 100 = 5, and the model gets 500.
                            short tmp = (short) (itm.getGain() * 100);

                            // 超出范围时限制在范围内
                            if ((tmp + offset) / 100 > itm.getMaxValue()) {
                                itm.setGain(itm.getMaxValue());
                                CsysMess.Dm.ChGainList.get(lkey).Gain = (short) (itm.getGain() * 100);
                            } else if ((tmp + offset) / 100 < itm.getMinValue()) {
                                itm.setGain(itm.getMinValue());
                                CsysMess.Dm.ChGainList.get(lkey).Gain = (short) (itm.getGain() * 100);
                            } else {
                                itm.setGain((float) ((tmp + offset) / 100));
                                CsysMess.Dm.ChGainList.get(lkey).Gain = (short) (itm.getGain() * 100);
                            }
                            // Stops at the first link key that matches this channel; each checkbox
                            // joins one fixed pair (Out0-Out1, Out2-Out3, ...).
                            break;
                        }
                    }

                    // The partner needs no send of its own: MySendTask sends both channels of the
                    // matching link.
                    if (mSendtimer == null) {
                        mSendtimer = new Timer();
                        mSendtimer.schedule(new MySendTask(), 300);
                    }
                }
            });

            // 通道Mute
            item.setOnMyMuteChanged(new GainItem.MyMuteChanged() {
                @Override
                public void OnMyMuteChanged(View v) {
                    GainItem ev = (GainItem) v;
                    String ochn = ev.getTag().toString();

                    // Like the value handler, a pending send for another channel is flushed first,
                    // but the mute itself is sent immediately below rather than debounced.
                    if (mSendtimer != null && !_chn.equals(ochn)) new MySendTask().run();
                    _chn = ochn;
                    //存储改变值
                    CsysMess.Dm.ChGainList.get(ochn).Mute = ev.getMute();

                    // The channel id is the number after "Out", e.g. "Out3" gives 3.
                    byte chId = Byte.valueOf(ochn.replace("Out", ""));

                    AmFunBuild.ChGainSet(CsysMess.Dm.DevInfo.ProId, (byte) 0, chId, CsysMess.Dm.ChGainList.get(ochn), true);
                }
            });

            // After each odd index a checkbox keyed "Out(i-1)-Out(i)" is added, e.g. i = 1 gives
            // "Out0-Out1".
            if (i % 2 == 1) {
                MyCheckBoxEx chk = new MyCheckBoxEx(this);
                String lkey = "Out" + (i - 1) + "-Out" + i;
                chk.setTag(lkey);
                ll_gain.addView(chk);
                // y = hei * i minus half the checkbox height puts the checkbox on the boundary
                // between rows i-1 and i.
                CCommon.setLayoutXY(chk, 55, (hei * i) - (bmp.getHeight() / 2));
                chk.setOnMyCheckChanged(new MyCheckBoxEx.MyCheckChanged() {
                    @Override
                    public void OnMyCheckChanged(View v) {
                        MyCheckBoxEx ck = (MyCheckBoxEx) v;
                        boolean isChecked = ck.getCheck();
                        String ch = ck.getTag().toString();

                        if (isChecked) {
                            // The contains checks keep each pair key in the list at most once.
                            if (!_linkList.contains(ch)) {
                                _linkList.add(ch);
                            }
                        } else {
                            if (_linkList.contains(ch)) {
                                _linkList.remove(ch);
                            }
                        }
                    }
                });
            }
        }

    }

    /**
     * Returns the first GainItem child of ll_gain whose tag ends with ch, or null when none does;
     * the link handler skips the link on null.
     */
    private GainItem getLinkItem(String ch) {
        GainItem item = null;
        RelativeLayout ll_gain = (RelativeLayout) findViewById(R.id.ll_gain);

        // 扫描所有控件
        for (int i = 0; i < ll_gain.getChildCount(); i++) {
            View view = ll_gain.getChildAt(i);
            if (view instanceof GainItem) {
                GainItem itm = (GainItem) view;
                if (itm.getTag().toString().endsWith(ch)) {
                    item = itm;
                    break;
                }
            }
        }

        return item;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without a connection object no offline listener is registered, so the connect button is
        // not updated on disconnect.
        if (CsysMess.Bo == null) {
            return;
        }

        //掉线回调
        CsysMess.Bo.addDeviceOffLineListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling here drops any debounced send that has not run yet.
        if (mSendtimer != null) {
            mSendtimer.cancel();
            mSendtimer = null;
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
            // The hardware back key finishes with the same result code, 4, as the back button.
            setResult(4);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Controls are built on the first focus gain rather than in onCreate because the title
        // width below uses view positions, which are only set once layout has run.
        if (!hasFocus) return;

        // Guards against adding a second set of rows each time the window regains focus.
        if (_isiniti) return;

        initilCtr();

        // 设置模式名称
        TextView tv = (TextView) findViewById(R.id.textView15);
        Button btn_back = (Button) findViewById(R.id.g_btn_back);
        TextView txt = (TextView) findViewById(R.id.g_txt_mode);
        txt.setText(CsysMess.Dm.DevName);
        // The mode label is stretched to fill the gap between the back button's right edge and
        // textView15's left edge.
        txt.setWidth(tv.getLeft() - btn_back.getRight());

        _isiniti = true;
    }

    @Override
    public void onDeviceOffLine(Long proId, byte[] writedata) {
        // Only posts to mHandler; the button change happens on the UI thread.
        mHandler.sendEmptyMessage(1);
    }

    // 连接按钮
    public void g_btn_opt_connect_OnClick(View v) {
        setResult(3);
        finish();
    }

    /**
     * 返回
     *
     * @param v
     */
    public void g_btn_back_OnClick(View v) {
        setResult(4);
        finish();
    }


    /**
     * One-shot debounced send. It first clears mSendtimer so the next edit schedules a new send,
     * then sends the channel in _chn and its linked partner, or the master volume for "Main".
     */
    private class MySendTask extends TimerTask {
        /**
         * Copies the outer _chn when the task is created, so later edits to another channel cannot
         * change which channel this task sends.
         */
        private final String _chn = GainActivity.this._chn;

        @Override
        public void run() {
            LogUtils.v("TimerSend", "***********TimerSend**********");

            // Clearing mSendtimer first lets the next change schedule a new send, and when run()
            // is called directly it also cancels the timer's own scheduled copy of the task.
            if (mSendtimer != null) {
                mSendtimer.cancel();
                mSendtimer = null;
            }

            if (!_chn.equals("Main")) {

                // Sends the edited channel, then at most one linked partner from the first
                // matching link key, with the same "OutN" to id and key parsing as the change
                // handler.
                byte chId = Byte.valueOf(_chn.replace("Out", ""));
                AmFunBuild.ChGainSet(CsysMess.Dm.DevInfo.ProId, (byte) 0, chId, CsysMess.Dm.ChGainList.get(_chn), true);

                // 发送链接值
                for (String s : _linkList) {
                    String[] arr = s.split("-");
                    if (arr[0].endsWith(_chn) || arr[1].endsWith(_chn)) {
                        String lkey = s.replace(_chn, "").replace("-", "");
                        chId = Byte.valueOf(lkey.replace("Out", ""));
                        AmFunBuild.ChGainSet(CsysMess.Dm.DevInfo.ProId, (byte) 0, chId, CsysMess.Dm.ChGainList.get(lkey), true);
                        break;
                    }
                }

            } else {
                // "Main" carries no links, so only the master volume is sent.
                AmFunBuild.MasterVolSet(CsysMess.Dm.DevInfo.ProId, CsysMess.Dm.MainGain, true);
            }
        }
    }

}
