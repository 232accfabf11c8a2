/*
 * Shows the input EQ points from CsysMess.Dm.EqList.get("In") on an EqList view, lets the user
 * change the selected point by dragging or with the add and dec buttons, and sends changes through
 * AmFunBuild. Drags arrive in onValueChanged and button steps go through setVal. Both write the
 * gain back into the shared list as hundredths and start a single 500 ms mSendtimer; its
 * MySendTask sends the point and then clears the timer. A long press repeats setVal every 200 ms
 * through mtimer and mHandler, so views are only changed on the handler's thread. onCreate builds
 * the view and the frequency labels, onInitiCallback positions them once the view has its point
 * positions, and reset and bypass act on every point at once.
 */
package com.ui.aty;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.ixreno.LogUtils;
import com.cyvotra.comm.AmFunBuild;
import com.cyvotra.comm.CsysMess;
import com.ui.common.CCommon;
import com.ui.common.DeviceOffLineListener;
import com.ui.filter.EqCallback;
import com.ui.filter.EqList;
import com.ui.mydialog.TipDialog;

import java.util.Timer;
import java.util.TimerTask;

//入口EQ
public class EqInActivity extends FragmentActivity implements EqCallback, DeviceOffLineListener
{
    private EqList eqList = null;
    /**
     * A non-null mSendtimer means a send is pending. mtimer exists from a long press until the
     * touch ends or is cancelled.
     */
    private Timer mSendtimer, mtimer;
    /**
     * Set by onPressCallback and onValueChanged; setVal and MySendTask use it to pick the list
     * entry.
     */
    private int _eqIndex = 0; //当前对应的eq索引，即eq名称
    private boolean _isAdd = true; //当长按加或减按钮时，判断是加还是减
    private float Step = 1.0f; //步进值，每次加或减的级数
    /**
     * setVal compares these with Gain / 100, so the range -15 to 15 matches a stored Gain of -1500
     * to 1500.
     */
    private float MinValue = -15.0f; //最小增益
    private float MaxValue = 15.0f; //最大增益
    /**
     * Starts true and is cleared by onInitiCallback if any point has Bypass 0; the bypass button
     * flips it.
     */
    private boolean _isAllBypass = true;//当前是否全部被屏蔽

    /**
     * Built with the no-argument constructor, so messages are handled on the thread that created
     * the activity, which lets the timer thread reach views through it.
     */
    public Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Sent by onDeviceOffLine; switches the connect button to the offline style.
                case 1: //离线
                    Button btn = (Button) EqInActivity.this.findViewById(R.id.i_btn_connect);
                    btn.setBackgroundResource(R.drawable.btn_style_offline);
                    btn.setEnabled(true);
                    break;
                // Sent by MySetValueTask every 200 ms during a long press, using the direction
                // onLongClick stored in _isAdd.
                case 2: //长按时重复加减
                    setVal(_isAdd);
                    break;
            }
            super.handleMessage(msg);
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // A failure while building the screen is shown as a toast, and the activity stays open
        // with whatever was built.
        try
        {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.act_eq_in);

            eqList = (EqList) findViewById(R.id.eqList);
            eqList.addValueChangedCallbackListener(this);// 增/减增益时回调
            eqList.addInitiCallbackListener(this);// 初始化时回调
            eqList.addPressCallbackListener(this);// 按下点时回调
            eqList.addClickCallbackListener(this);// 释放点时回调

            eqList.setHlpCount(0);
            eqList.setOprateType(1);
            eqList.setPeqCount(CsysMess.Dm.EqList.get("In").size()); // 设置要显示的peq数量
            eqList.setTableLeft(110);// 坐标左距离view最左边的位置
            eqList.setTableBottom(60);// 坐标底距离view最底边的位置
            eqList.setTableRight(60);// 坐标右距离view最右边的位置
            eqList.setTableTop(60);// 坐标顶距离view最顶边的位置
            eqList.setTickTextSize(40);// 设置字体尺寸
            DisplayMetrics dm = getResources().getDisplayMetrics(); // 获取屏幕分辨率
            // Makes the view one and a half screens wide; for example, a 1080 px screen gives a
            // 1620 px minimum.
            eqList.setMinimumWidth((int) (dm.widthPixels * 1.5f));
            Button btn_dec = (Button) findViewById(R.id.i_btn_dec);
            // Both step buttons stay hidden until a point is pressed (onPressCallback) and hide
            // again on release (clickCallback).
            btn_dec.setVisibility(View.INVISIBLE);
            Button btn_add = (Button) findViewById(R.id.i_btn_add);
            btn_add.setVisibility(View.INVISIBLE);
            // One listener serves both buttons: a click makes one step, a long click starts the
            // repeat, and the touch listener stops it.
            final ButtonListener b = new ButtonListener();
            btn_dec.setOnLongClickListener(b);
            btn_dec.setOnClickListener(b);
            btn_dec.setOnTouchListener(b);
            btn_add.setOnLongClickListener(b);
            btn_add.setOnClickListener(b);
            btn_add.setOnTouchListener(b);

            Button btn = (Button) findViewById(R.id.i_btn_connect);
            int lineId;
            // The button shows the Online state only at creation; after that, only the offline
            // message changes it.
            if (CsysMess.Dm.Online)
            {
                lineId = R.drawable.btn_style_online;
            }
            else
            {
                lineId = R.drawable.btn_style_offline;
            }
            btn.setBackgroundResource(lineId);

            RelativeLayout rel = (RelativeLayout) findViewById(R.id.rel_fc);
            int[] fcs = { 20, 25, 31, 40, 50, 63, 80, 100, 125, 160, 200, 250, 315, 400, 500, 630, 800, 1000, 1250, 1600, 2000, 2500, 3150, 4000, 5000, 6300, 8000, 10000, 12500, 16000, 20000 };
            // Creates one label per point, tagged with its index so onInitiCallback can center it
            // under that point's X; label i takes fcs[i].
            for (int i = 0; i < eqList.getPeqCount(); i++)
            {
                TextView txt = new TextView(this);
                String s = "" + fcs[i];
                if (fcs[i] >= 1000)
                {
                    // For example, 12500 gives "12.5k", which the replace leaves as it is, while
                    // 10000 gives "10.0k", which becomes "10k".
                    s = (float) fcs[i] / 1000 + "k";
                }
                txt.setText(s.replace(".0", ""));// 1000 -> 1k, 1250 -> 1.25k
                txt.setTag(i);
                rel.addView(txt);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Without a CsysMess.Bo object no offline listener is added; onDestroy makes the same
        // check before removing it.
        if (CsysMess.Bo == null)
        {
            return;
        }
        CsysMess.Bo.addDeviceOffLineListener(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancelling discards any send still waiting on its 500 ms delay.
        if (mSendtimer != null)
        {
            mSendtimer.cancel();
            mSendtimer = null;
        }
        if (mtimer != null)
        {
            mtimer.cancel();
            mtimer = null;
        }
        if (CsysMess.Bo == null)
        {
            return;
        }
        CsysMess.Bo.removeDeviceOffLineListener(this);

    }

    // 截取屏幕上的返回事件，传递到主界面执行返回操作
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        // Back returns result 4, the same as i_btn_back_OnClick, and consumes the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            setResult(4);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Layout runs only when focus is gained, once view sizes are known, and runs again on each
        // regain.
        if (!hasFocus)
        {
            return;
        }

        RelativeLayout rel1 = (RelativeLayout) findViewById(R.id.i_rel);
        int hei = rel1.getHeight();

        Button btn_rst = (Button) findViewById(R.id.i_btn_reset);
        Button btn_bp = (Button) findViewById(R.id.i_btn_bypass);
        TextView tv = (TextView) findViewById(R.id.i_txt_tilte);
        Button btn_cnn = (Button) findViewById(R.id.i_btn_connect);
        // The gap between the title and the connect button is split into three equal spaces around
        // reset and bypass. For example, a gap of 400 and a button width of 100 give offsetx 66,
        // so reset sits at the title's right + 76 and bypass at the title's right + 242.
        int wtd = btn_cnn.getLeft() - tv.getRight();
        int offsetx = (wtd - btn_rst.getWidth() * 2) / 3;
        int y = (hei - btn_rst.getHeight()) / 2;
        CCommon.setLayoutXY(btn_rst, tv.getRight() + 10 + offsetx, y);
        CCommon.setLayoutXY(btn_bp, tv.getRight() + offsetx * 2 + btn_rst.getWidth() + 10, y);

        RelativeLayout rel = (RelativeLayout) findViewById(R.id.rel_fc);
        RelativeLayout releq = (RelativeLayout) findViewById(R.id.i_rel_eq);
        Button btn_dec = (Button) findViewById(R.id.i_btn_dec);
        Button btn_add = (Button) findViewById(R.id.i_btn_add);
        // Both step buttons sit at the vertical middle of i_rel_eq, moved down by rel_fc's height
        // less the table's top margin: dec at the left edge, add at the right edge.
        CCommon.setLayoutXY(btn_dec, 0, (releq.getHeight() - btn_dec.getHeight()) / 2 + rel.getHeight() - (int) eqList.getTableTop());
        CCommon.setLayoutXY(btn_add, releq.getWidth() - btn_add.getWidth(), (releq.getHeight() - btn_dec.getHeight()) / 2 + rel.getHeight() - (int) eqList.getTableTop());

        eqList.invalidate();

        TextView tilte = (TextView) findViewById(R.id.i_txt_tilte);
        Button btn_back = (Button) findViewById(R.id.i_btn_back);
        TextView txt = (TextView) findViewById(R.id.i_txt_mode);
        txt.setText(CsysMess.Dm.DevName);
        // The mode text fills the width between the back button and the title.
        txt.setWidth(tilte.getLeft() - btn_back.getRight());
    }

    // 设备离线事件;
    public void onDeviceOffLine(Long proId, byte[] writedata)
    {
        // Only posts message 1; the button change happens in mHandler.
        mHandler.sendEmptyMessage(1);
    }

    // 连接
    public void i_btn_connect_OnClick(View v)
    {
        // Result 3 is returned for connect, which differs from the 4 used by back.
        this.setResult(3);
        finish();
    }

    public void i_btn_back_OnClick(View v)
    {
        this.setResult(4);
        finish();
    }

    // 重置EQ
    public void i_btn_reset_OnClick(View v)
    {
        TipDialog.showYesCancelDialog(this, R.string.ResetEq, R.string.ResetEqTip, true, new TipDialog.OnSelectedListener()
        {
            @Override
            public void selected(String val, long index)
            {
                // An index of -1 means the dialog was cancelled, so nothing is reset.
                if (index == -1)
                {
                    return;
                }
                // Sets every gain to 0 locally and redraws each point, then sends a single reset
                // command for the whole set.
                for (int i = 0; i < CsysMess.Dm.EqList.get("In").size(); i++)
                {
                    CsysMess.Dm.EqList.get("In").get(i).Gain = 0;
                    eqList.setEq(i, CsysMess.Dm.EqList.get("In").get(i).Type, CsysMess.Dm.EqList.get("In").get(i).Fc, CsysMess.Dm.EqList.get("In").get(i).Gain / 100f, CsysMess.Dm.EqList.get("In").get(i).Q / 100f, CsysMess.Dm.EqList.get("In").get(i).Bypass);
                }

                // 重置,用ChId 0
                AmFunBuild.InEqReset(CsysMess.Dm.DevInfo.ProId, (byte) 0, (byte) 0, true);
            }
        });
    }

    public void i_btn_bypass_OnClick(View v)
    {
        // When all points are bypassed, each Bypass becomes 0; otherwise each becomes 1. The flag
        // then flips to match, and one command sends all the points.
        for (int i = 0; i < CsysMess.Dm.EqList.get("In").size(); i++)
        {
            if (_isAllBypass)
            {
                CsysMess.Dm.EqList.get("In").get(i).Bypass = 0;
            }
            else
            {
                CsysMess.Dm.EqList.get("In").get(i).Bypass = 1;
            }
            eqList.setEq(i, CsysMess.Dm.EqList.get("In").get(i).Type, CsysMess.Dm.EqList.get("In").get(i).Fc, CsysMess.Dm.EqList.get("In").get(i).Gain / 100f, CsysMess.Dm.EqList.get("In").get(i).Q / 100f, CsysMess.Dm.EqList.get("In").get(i).Bypass);
        }
        if (_isAllBypass)
        {
            _isAllBypass = false;
        }
        else
        {
            _isAllBypass = true;
        }
        AmFunBuild.InEqMultiBpSet(CsysMess.Dm.DevInfo.ProId, (byte) 0, (byte) 0, CsysMess.Dm.EqList.get("In"), true);

        // The bypass label is visible only while every point is bypassed.
        int id = _isAllBypass ? View.VISIBLE : View.GONE;
        TextView txt_bp = (TextView) findViewById(R.id.i_txt_bp);
        txt_bp.setVisibility(id);
    }

    @Override
    public void onInitiCallback(View view)
    {
        RelativeLayout rel = (RelativeLayout) findViewById(R.id.rel_fc);
        // Runs after the view has computed point positions; each label is centered on the X of the
        // point given by the tag set in onCreate.
        for (int i = 0; i < rel.getChildCount(); i++)
        {
            View txt = rel.getChildAt(i);
            int id = Integer.valueOf(txt.getTag().toString());
            CCommon.setLayoutXY(txt, (int) (eqList.getItem(id).X - txt.getWidth() / 2), (rel.getHeight() - txt.getHeight()) / 2);
        }

        TextView txt_bp = (TextView) findViewById(R.id.i_txt_bp);
        RelativeLayout releq = (RelativeLayout) findViewById(R.id.i_rel_eq);
        int h = releq.getHeight();
        int w = releq.getWidth();
        CCommon.setLayoutXY(txt_bp, (w - txt_bp.getWidth()) / 2, (h - txt_bp.getHeight() - rel.getHeight()) / 2);

        // _isAllBypass stays true only if no point has Bypass 0; nothing here sets it back to
        // true. Each point is drawn with Gain / 100 and Q / 100, so a Gain of -350 draws as -3.5.
        for (int i = 0; i < CsysMess.Dm.EqList.get("In").size(); i++)
        {
            if (_isAllBypass)
            {
                if (CsysMess.Dm.EqList.get("In").get(i).Bypass == 0)
                {
                    _isAllBypass = false;
                }
            }

            eqList.setEq(i, CsysMess.Dm.EqList.get("In").get(i).Type, CsysMess.Dm.EqList.get("In").get(i).Fc, CsysMess.Dm.EqList.get("In").get(i).Gain / 100f, CsysMess.Dm.EqList.get("In").get(i).Q / 100f, CsysMess.Dm.EqList.get("In").get(i).Bypass);
        }

        int id = _isAllBypass ? View.VISIBLE : View.GONE;
        txt_bp.setVisibility(id);
    }

    @Override
    public void onPressCallback(View view, int type, int index)
    {
        Button btn_dec = (Button) findViewById(R.id.i_btn_dec);
        btn_dec.setVisibility(View.VISIBLE);
        Button btn_add = (Button) findViewById(R.id.i_btn_add);
        btn_add.setVisibility(View.VISIBLE);
        // If a send is pending for another point, it runs at once on this thread, so the old point
        // goes out before the selection moves. Its run clears mSendtimer, so the next change
        // schedules a new send.
        if (mSendtimer != null && _eqIndex != index) new MySendTask().run();
        _eqIndex = index;
    }

    @Override
    public void onValueChanged(View view, int eqType, int index)
    {
        // Only eqType 0 changes are stored. Fc and Gain are copied back from the view, with the
        // gain as hundredths cut to a short; for example, 3.456 becomes 345.
        if (eqType == 0)
        {
            _eqIndex = index;
            CsysMess.Dm.EqList.get("In").get(index).Fc = (short) eqList.getMainPeqList()[index].Fc;
            CsysMess.Dm.EqList.get("In").get(index).Gain = (short) (eqList.getMainPeqList()[index].Gain * 100f);
            // Only the first change in a 500 ms window schedules a send; later changes only update
            // the list, and the task sends whatever is stored when it runs.
            if (mSendtimer == null)
            {
                mSendtimer = new Timer();
                mSendtimer.schedule(new MySendTask(), 500);
            }
        }
    }

    @Override
    public void clickCallback(View view)
    {
        // Releasing a point hides both step buttons again, so they only show while a point is
        // held.
        Button btn_dec = (Button) findViewById(R.id.i_btn_dec);
        btn_dec.setVisibility(View.INVISIBLE);
        Button btn_add = (Button) findViewById(R.id.i_btn_add);
        btn_add.setVisibility(View.INVISIBLE);
    }

    class ButtonListener implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener
    {

        @Override
        public void onClick(View v)
        {

            // The button id sets the direction before the single step.
            switch (v.getId())
            {
                case R.id.i_btn_add:
                    _isAdd = true;
                    break;
                case R.id.i_btn_dec:
                    _isAdd = false;
                    break;
            }
            setVal(_isAdd);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Stops the long-press repeat, also when the gesture is cancelled. Cancelling
                    // makes the Timer unusable, so it is nulled and onLongClick creates a new one
                    // next time.
                    if (mtimer != null)
                    {
                        mtimer.cancel();
                        mtimer = null;
                    }

            }
            // Returns false so the button still gets its normal click and long-click handling.
            // This listener only stops the repeat timer on release or cancel.
            return false;
        }

        @Override
        public boolean onLongClick(View v)
        {
            switch (v.getId())
            {
                case R.id.i_btn_add:
                    _isAdd = true;
                    break;
                case R.id.i_btn_dec:
                    _isAdd = false;
                    break;
            }

            // An existing mtimer is reused; the task repeats every 200 ms after a first 200 ms
            // delay.
            if (mtimer == null)
            {
                mtimer = new Timer();
            }
            mtimer.schedule(new MySetValueTask(), 200, 200);
            // Returning true consumes the long press, so Android does not also deliver onClick on
            // release.
            return true;
        }

    }

    private void setVal(boolean add)
    {
        // Works on the selected point's stored gain in units of Gain / 100.
        float val = CsysMess.Dm.EqList.get("In").get(_eqIndex).Gain / 100f;
        if (add)
        {
            // For example, a stored 1450 is 14.5. Adding 1 would give 15.5, so the value clamps to
            // 15 and 1500 is stored. At 1500 the clamp gives 15 again, which equals the current
            // value, so nothing is redrawn or sent.
            if (val + Step > MaxValue)
            {
                val = MaxValue;
            }
            else
            {
                val = val + Step;
            }
            if (val == CsysMess.Dm.EqList.get("In").get(_eqIndex).Gain / 100f)
            {
                return;
            }
        }
        else
        {
            // Mirrors the add branch at the lower bound: -14.5 minus 1 clamps to -15, and a value
            // already at -15 returns early.
            if (val - Step < MinValue)
            {
                val = MinValue;
            }
            else
            {
                val = val - Step;
            }
            if (val == CsysMess.Dm.EqList.get("In").get(_eqIndex).Gain / 100f)
            {
                return;
            }
        }

        // Stores the value back as hundredths, redraws that point, and schedules a send if none is
        // pending.
        CsysMess.Dm.EqList.get("In").get(_eqIndex).Gain = (short) (val * 100f);
        eqList.setEq(_eqIndex, CsysMess.Dm.EqList.get("In").get(_eqIndex).Type, CsysMess.Dm.EqList.get("In").get(_eqIndex).Fc, CsysMess.Dm.EqList.get("In").get(_eqIndex).Gain / 100f, CsysMess.Dm.EqList.get("In").get(_eqIndex).Q / 100f, CsysMess.Dm.EqList.get("In").get(_eqIndex).Bypass);
        if (mSendtimer == null)
        {
            mSendtimer = new Timer();
            mSendtimer.schedule(new MySendTask(), 500);
        }
    }

    /**
     * Runs on the Timer thread, so it only posts message 2 and lets mHandler call setVal.
     */
    private class MySetValueTask extends TimerTask
    {

        @Override
        public void run()
        {
            mHandler.sendEmptyMessage(2); // 长按时重复加减
        }

    }

    // 500ms后发送当前eq的数据
    private class MySendTask extends TimerTask
    {
        // The point selected when the task was made. Pressing another point first sends this
        // one at once (onPressCallback).
        private final int _eqIndex = EqInActivity.this._eqIndex;

        @Override
        public void run()
        {
            LogUtils.v("TimerSend", "***********TimerSend**********");
            // Clearing the timer before the send lets a change made from now on schedule a fresh
            // send. Until this runs, setVal and onValueChanged will not schedule another.
            if (mSendtimer != null)
            {
                mSendtimer.cancel();
                mSendtimer = null;
            }
            // Sends only the captured point's entry, with the values the list holds when the task
            // runs.
            AmFunBuild.InEqSet(CsysMess.Dm.DevInfo.ProId, (byte) 0, (byte) 0, (byte) _eqIndex, CsysMess.Dm.EqList.get("In").get(_eqIndex), true);
        }

    }
}
