/*
 * Shows one phase control per output channel of the connected device and sends each change to the
 * device. The channel count comes from the device table row that matches the device's product id,
 * and each control reads and writes the shared CsysMess.Dm.ChGainList entry for its channel. A
 * device-offline callback reaches the UI through mHandler, which switches the connect button to
 * its offline style. The back key, the back button and the connect button each close the screen
 * with their own result code.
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

import com.cyvotra.comm.AmFunBuild;
import com.cyvotra.comm.CsysMess;
import com.ui.common.DeviceOffLineListener;
import com.ui.table.DataTable;
import com.ui.widget.PhaseItem;

public class PhaseActivity extends FragmentActivity implements DeviceOffLineListener {
    /**
     * Handler built while the activity is constructed, so it runs on the thread that created the
     * activity; onDeviceOffLine posts message 1 here so that the button change happens on that
     * thread. Other message codes are ignored.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Button btn = (Button)findViewById(R.id.p_btn_connect);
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
        setContentView(R.layout.act_phase);
        // Channel controls are built before the connect button is styled; the style then reflects
        // the online flag read at creation time.
        initilCtr();

        Button btn = (Button)findViewById(R.id.p_btn_connect);
        int lineId;
        if(CsysMess.Dm.Online)
        {
            lineId = R.drawable.btn_style_online;
        }
        else
        {
            lineId = R.drawable.btn_style_offline;
        }
        btn.setBackgroundResource(lineId);
    }

    private void initilCtr()
    {
        // Only the low 16 bits of the product id are used as the lookup key, e.g. 0x12345 becomes
        // 0x2345 ("9029"). If no row matches, the screen keeps no channel controls.
        String id = String.valueOf(CsysMess.Dm.DevInfo.ProId & 0xFFFF);
        DataTable dev = CsysMess.DeviceDt.Select("proid", id);
        if (dev.GetRows().size() == 0) return;
        int ocount = Integer.valueOf(dev.GetRow(0).getValue("outnum").toString());

        LinearLayout ll_phase = (LinearLayout) findViewById(R.id.ll_p);

        // Each control's tag is the zero-based key "Out"+i used in ChGainList, while its label is
        // one-based: CH 1 maps to "Out0". Even and odd rows alternate backgrounds.
        for (int i = 0; i < ocount; i++) {
            PhaseItem item = new PhaseItem(this);
            item.setText("CH " + (i+1));
            String chn = "Out" + i;
            item.setTag(chn);

            ll_phase.addView(item);
            item.setPhase(CsysMess.Dm.ChGainList.get("Out" + i).Phase);
            if((i%2)==0) {
                item.setBackGround(R.drawable.mix_1);
            }
            else
                item.setBackGround(R.drawable.mix_2);

            // On change, the new phase is stored in the shared gain entry first, and that same
            // entry is then sent to the device; the channel number is parsed from the tag, e.g.
            // "Out3" gives 3.
            item.setOnMyValueChanged(new PhaseItem.MyValueChanged() {
                @Override
                public void OnMyValueChanged(View v) {
                    PhaseItem ev = (PhaseItem)v;
                    String okey = ev.getTag().toString();
                    CsysMess.Dm.ChGainList.get(okey).Phase = ev.getPhase();
                    byte chId = Byte.valueOf(okey.replace("Out", ""));
                    AmFunBuild.ChGainSet(CsysMess.Dm.DevInfo.ProId, (byte)0, chId, CsysMess.Dm.ChGainList.get(okey), true);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The offline listener is only registered when the connection object exists.
        if(CsysMess.Bo==null)return;
        CsysMess.Bo.addDeviceOffLineListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(CsysMess.Bo==null)return;
        CsysMess.Bo.removeDeviceOffLineListener(this);
    }

    //复写按键监听方法
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN)
        {
            this.setResult(4);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        //判断窗口是否有焦点，只有当窗口有焦点时才去获取所占的宽度
        if (!hasFocus)
            return;
        // Runs once the window has focus, when views have been laid out, so positions are real:
        // the mode text fills the gap between the back button and textView17, e.g. left 600 minus
        // right 120 gives width 480.
        TextView tv = (TextView) findViewById(R.id.textView17);

        Button btn_back = (Button)findViewById(R.id.p_btn_back);
        TextView txt = (TextView)findViewById(R.id.p_txt_mode);
        txt.setText(CsysMess.Dm.DevName);
        txt.setWidth(tv.getLeft() - btn_back.getRight());
    }

    @Override
    public void onDeviceOffLine(Long proId, byte[] writedata) {
        // May be called off the UI thread, so it only posts a message.
        mHandler.sendEmptyMessage(1);
    }

    public void p_btn_connect_OnClick(View v)
    {
        // Result code 3 tells the caller the connect button was pressed; back uses 4.
        this.setResult(3);
        finish();
    }

    public void p_btn_back_OnClick(View v)
    {
        this.setResult(4);
        finish();
    }

}
