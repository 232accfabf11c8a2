/*
 * Edits the parametric EQ bands of one output channel of the connected device and sends the
 * changes to it. The band data lives in the shared model CsysMess.Dm.EqList, keyed by channel name
 * such as "Out0", with Fc in whole units and Gain and Q stored as hundredths. Each edit path
 * writes the model, redraws that band on the EqList graph, and then sends. Dragging on the graph,
 * the Fc and Q spinners and the gain buttons start one 500 ms delayed MySendTask when none is
 * pending, while copy, reset and bypass send at once. Gain repeats and the offline notice reach
 * the views through mHandler.
 */
package com.ui.aty;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.ui.mydialog.CopyDialog;
import com.ui.mydialog.TipDialog;
import com.ui.table.DataTable;
import com.ui.widget.UpDowText;

import java.util.Timer;
import java.util.TimerTask;

public class EqOutActivity extends FragmentActivity implements
        EqCallback, DeviceOffLineListener{

    /**
     * Graph of the bands; every edit redraws a band through setEq with Gain and Q converted back
     * from hundredths, e.g. a stored Q of 141 is drawn as 1.41.
     */
    private EqList eqList = null;
    /**
     * Channel name now shown, which is also the key into CsysMess.Dm.EqList; the digits after
     * "Out" give the channel number sent to the device.
     */
    private String _chn = "Out0";
    /**
     * Band that the spinners and the gain buttons edit; set when a band is pressed or dragged on
     * the graph.
     */
    private int _eqIndex=0;
    /**
     * Direction of the gain step, true to raise; set by the gain buttons and read by each repeat
     * of a long press.
     */
    private boolean _isAdd = true;
    /**
     * Gain step and limits in display units; the model holds hundredths, so one step changes Gain
     * by 100 and the range is -1500 to 1500.
     */
    private float Step = 1.0f;
    private float MinValue = -15.0f;
    private float MaxValue = 15.0f;
    /**
     * Repeat timer of a long press on a gain button; it exists only while the button is held.
     */
    private Timer mtimer;
    /**
     * Non-null while a delayed send is pending, so further edits in that window do not schedule a
     * second one.
     */
    private Timer mSendtimer;
    /**
     * True when every band of the channel is bypassed; it picks what the bypass button does and
     * whether the bypass label shows.
     */
    private boolean _isAllBypass = true;
    /**
     * Set once the header views have been placed on first focus.
     */
    private boolean _isiniti = false;

    /**
     * Message 1 marks the connect button offline after the device drops; message 2 runs one gain
     * step of a held button, posted from the repeat timer's thread so the views are changed on the
     * activity's thread.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Button btn = (Button) findViewById(R.id.o_btn_connect);
                    btn.setBackgroundResource(R.drawable.btn_style_offline);
                    btn.setEnabled(true);
                    break;
                case 2:
                    setVal(_isAdd);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure during setup is caught and shown as a toast, so the screen stays open with
        // whatever was set before the failure.
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.act_eq_out);
            eqList = (EqList) findViewById(R.id.eqList);
            eqList.addInitiCallbackListener(this);
            eqList.addPressCallbackListener(this);
            eqList.addValueChangedCallbackListener(this);
            eqList.addClickCallbackListener(this);

            eqList.setHlpCount(0);
            eqList.setItemDrawImage(false);
            eqList.setTableLeft(110f);
            eqList.setTableBottom(50f);
            eqList.setTableRight(60f);
            eqList.setTableTop(50f);
            eqList.setTickTextSize(40f);
            // The graph is sized to the band count of the starting channel "Out0".
            eqList.setPeqCount(CsysMess.Dm.EqList.get(_chn).size());
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The graph is made at least 1.5 screen widths wide, e.g. 1620 px on a 1080 px screen.
            eqList.setMinimumWidth((int) (dm.widthPixels * 1.5f));

            // The gain buttons stay hidden until a band is pressed on the graph.
            Button btn_dec = (Button) findViewById(R.id.o_btn_dec);
            btn_dec.setVisibility(View.INVISIBLE);
            Button btn_add = (Button) findViewById(R.id.o_btn_add);
            btn_add.setVisibility(View.INVISIBLE);

            // Fc spinner shows whole numbers from 20 to 20000, which fit the short Fc field.
            UpDowText upd_fc = (UpDowText) findViewById(R.id.upd_fc);
            upd_fc.setPec(0);
            upd_fc.setMinValue(20);
            upd_fc.setMaxValue(20000);

            // Q spinner shows two decimals from 0.3 to 15 in steps of 0.1.
            UpDowText upd_q = (UpDowText) findViewById(R.id.upd_q);
            upd_q.setPec(2);
            upd_q.setMinValue(0.3f);
            upd_q.setMaxValue(15);
            upd_q.setStep(0.1f);

            upd_fc.setOnMyValueChanged(new UpDowText.MyValueChanged() {
                @Override
                public void OnMyValueChanged(View v) {
                    UpDowText upt = (UpDowText) v;
                    // The spinner value is truncated to a short before it is stored and drawn.
                    CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Fc
                            = (short) upt.getValue();

                    eqList.setEq(_eqIndex,CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Type,
                            CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Fc,
                            CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Gain/100f,
                            CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Q/100f,
                            CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Bypass);

                    // Only the first edit starts the 500 ms send; later edits of the same band
                    // before it fires are included because the task reads the model when it runs.
                    if(mSendtimer==null){
                        mSendtimer = new Timer();
                        mSendtimer.schedule(new MySendTask(), 500);
                    }
                 }
            });
            upd_q.setOnMyValueChanged(new UpDowText.MyValueChanged() {
                @Override
                public void OnMyValueChanged(View v) {
                    UpDowText upt = (UpDowText) v;
                    // Q is stored in hundredths and rounded, e.g. 1.45 becomes 145, and the
                    // spinner limits 0.3 and 15 become 30 and 1500.
                    CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Q
                            = (short) Math.round(upt.getValue() * 100);
                    eqList.setEq(_eqIndex,CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Type,
                            CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Fc,
                            CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Gain/100f,
                            CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Q/100f,
                            CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Bypass);

                    if(mSendtimer==null){
                        mSendtimer = new Timer();
                        mSendtimer.schedule(new MySendTask(), 500);
                    }
                }
            });

            // One listener serves both gain buttons and tells them apart by view id.
            ButtonListener b = new ButtonListener();
            btn_dec.setOnLongClickListener(b);
            btn_dec.setOnClickListener(b);
            btn_dec.setOnTouchListener(b);
            btn_add.setOnLongClickListener(b);
            btn_add.setOnClickListener(b);
            btn_add.setOnTouchListener(b);

            //显示通道
            String id = String.valueOf(CsysMess.Dm.DevInfo.ProId & 0xFFFF);
            // Looks up the device description by the low 16 bits of the product id; with no
            // matching row setup stops here, leaving the channel buttons and the connect button as
            // laid out.
            DataTable dev = CsysMess.DeviceDt.Select("proid", id);
            if (dev.GetRows().size() == 0) return;
            // Output count of this model, e.g. 4 shows Out0 to Out3 and removes Out4 to Out15 from
            // the layout.
            int ocount = Integer.valueOf(dev.GetRow(0).getValue("outnum").toString());
            for (int i = 0; i < 16; i++) {
                String chn = "Out" + i;
                // Channel buttons are found by the names Out0 to Out15, the same strings used as
                // keys in the model.
                Button btn = (Button) CCommon.getViewByName(this, chn);
                if(i<ocount) btn.setVisibility(View.VISIBLE);
                if(i>=ocount) btn.setVisibility(View.GONE);
            }

            Button btn = (Button) findViewById(R.id.o_btn_connect);
            int lineId = R.drawable.btn_style_offline;
            if (CsysMess.Dm.Online) lineId = R.drawable.btn_style_online;
            btn.setBackgroundResource(lineId);


        }catch (Exception ex){
            ex.printStackTrace();
            Toast.makeText(this,ex.getMessage(),Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Redraws all bands of the current channel from the model and sets the spinners to the band
     * the graph reports as current, not to _eqIndex. It also recomputes _isAllBypass: it starts
     * true and turns false at the first band with Bypass 0, so a channel with no bands counts as
     * all bypassed.
     */
    private void refreshEq() {
        _isAllBypass = true;
        int eqIndex = eqList.getCurrEqIndex();

        for (int i = 0; i < CsysMess.Dm.EqList.get(_chn).size(); i++) {
            if(_isAllBypass){
                if(CsysMess.Dm.EqList.get(_chn).get(i).Bypass==0){
                    _isAllBypass = false;
                }
            }
            eqList.setEq(i, CsysMess.Dm.EqList.get(_chn).get(i).Type,
                    CsysMess.Dm.EqList.get(_chn).get(i).Fc,
                    CsysMess.Dm.EqList.get(_chn).get(i).Gain / 100f,
                    CsysMess.Dm.EqList.get(_chn).get(i).Q / 100f,
                    CsysMess.Dm.EqList.get(_chn).get(i).Bypass);
        }

        UpDowText upd_fc = (UpDowText) findViewById(R.id.upd_fc);
        UpDowText upd_q = (UpDowText) findViewById(R.id.upd_q);
        upd_fc.setValue(CsysMess.Dm.EqList.get(_chn).get(eqIndex).Fc);
        upd_q.setValue(CsysMess.Dm.EqList.get(_chn).get(eqIndex).Q/100f);

        int id = View.GONE;
        if(_isAllBypass) id=View.VISIBLE;

        TextView txt_bp = (TextView) findViewById(R.id.o_txt_bp);
        txt_bp.setVisibility(id);

        LinearLayout rel_ch = (LinearLayout) findViewById(R.id.rel_ch);
        RelativeLayout rel1 = (RelativeLayout) findViewById(R.id.o_rel);
        // With at most eight entries in HpList the channel row is stretched to at least the width
        // of o_rel; above that its minimum width is cleared.
        if (CsysMess.Dm.HpList.size() <= 8) {
            rel_ch.setMinimumWidth(rel1.getWidth());
        } else {
            rel_ch.setMinimumWidth(0);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without Bo no offline notices are registered for this screen.
        if (CsysMess.Bo == null) return;
        CsysMess.Bo.addDeviceOffLineListener(this);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling both timers stops a pending delayed send and any gain repeat, so neither runs
        // after the activity is gone.
        if(mSendtimer!=null){
            mSendtimer.cancel();
            mSendtimer=null;
        }
        if (mtimer != null) {
            mtimer.cancel();
            mtimer = null;
        }
        if (CsysMess.Bo == null) return;
        CsysMess.Bo.removeDeviceOffLineListener(this);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back returns result 4, the same as the back button, while the connect button returns 3.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            setResult(4);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Positions are computed on the first focus only, when the views have been laid out and
        // report real sizes.
        if (!hasFocus) return;
        if (_isiniti) return;
        RelativeLayout rel1 = (RelativeLayout) findViewById(R.id.o_rel);
        int hei = rel1.getHeight();
        LinearLayout llbtn = (LinearLayout) findViewById(R.id.ll_btn);
        TextView tilte = (TextView) findViewById(R.id.o_txt_tilte);
        Button btn_cnn = (Button) findViewById(R.id.o_btn_connect);
        // The button strip fills the gap between the title's right edge and the connect button's
        // left edge and is centered vertically in o_rel.
        int wtd = btn_cnn.getLeft() - tilte.getRight();
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(wtd,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        params.width = wtd;
        llbtn.setLayoutParams(params);
        CCommon.setLayoutXY(llbtn,
                tilte.getRight(),
                (hei - llbtn.getHeight()) / 2);

        Button btn_back = (Button)findViewById(R.id.o_btn_back);
        TextView txt = (TextView)findViewById(R.id.o_txt_mode);
        txt.setText(CsysMess.Dm.DevName);
        // The device name is centered between the back button and the title, e.g. back right edge
        // 100, title left edge 400 and text width 100 place it at x 200.
        CCommon.setLayoutXY(txt,
                btn_back.getRight() + (tilte.getLeft() - btn_back.getRight() - txt.getWidth()) / 2,
                (hei - txt.getHeight()) / 2);

        _isiniti=true;
    }
    @Override
    public void onDeviceOffLine(Long proId, byte[] writedata) {
        // Goes through mHandler so the button is changed on the activity's thread.
        mHandler.sendEmptyMessage(1);
    }


    public void o_btn_connect_OnClick(View v) {
        setResult(3);
        finish();
    }
    public void o_btn_back_OnClick(View v) {
        setResult(4);
        finish();
    }

    /**
     * Channel buttons carry their channel name, e.g. "Out2", as their tag.
     */
    public void btn_chn_OnClick(View v){

        // Sending the pending band now clears mSendtimer, so edits on the new channel schedule
        // their own send; otherwise they would find a send already pending for another band and
        // not be sent. The task is made before _chn changes, so it still names the old channel.
        if (mSendtimer != null && !_chn.equals(v.getTag().toString())) new MySendTask().run();
        _chn = v.getTag().toString();
        for (int i = 0; i < 16; i++) {
            String chn = "Out" + i;
            Button btn = (Button) CCommon.getViewByName(this, chn);
            if (_chn.equals(chn)) {
                btn.setBackgroundResource(R.drawable.out_eq_ch_select);
                btn.setTextColor(Color.RED);
            } else {
                btn.setBackgroundResource(R.drawable.out_eq_ch_normal);
                btn.setTextColor(Color.WHITE);
            }
        }

        refreshEq();
    }

    /**
     * Copies Fc, Q and gain band by band from one channel to a comma-separated list of others,
     * e.g. "Out1,Out3"; Type and Bypass stay as they were, and source bands beyond a target's band
     * count are skipped.
     */
    public void o_btn_copy_OnClick(View v){
        CopyDialog.showDialog(this, CsysMess.Dm.HpList.size(), new CopyDialog.OnValueChangedListener() {
            @Override
            public void valuechanged(String fchn, String tchn) {
                String[] arr = tchn.split(",");

                for (int i = 0; i < arr.length; i++) {
                    for (int j = 0; j < CsysMess.Dm.EqList.get(fchn).size(); j++) {
                        if (j < CsysMess.Dm.EqList.get(arr[i]).size()) {
                            CsysMess.Dm.EqList.get(arr[i]).get(j).Fc = CsysMess.Dm.EqList.get(fchn).get(j).Fc;
                            CsysMess.Dm.EqList.get(arr[i]).get(j).Q = CsysMess.Dm.EqList.get(fchn).get(j).Q;
                            CsysMess.Dm.EqList.get(arr[i]).get(j).Gain = CsysMess.Dm.EqList.get(fchn).get(j).Gain;
                        }
                    }
                    byte chId =Byte.valueOf(arr[i].replace("Out",""));
                    // Each target's whole band list is sent as soon as it is copied, apart from
                    // any pending delayed send.
                    AmFunBuild.ChEqMultiSet(CsysMess.Dm.DevInfo.ProId, (byte) 0x0, chId, CsysMess.Dm.EqList.get(arr[i]), true);
                }
                refreshEq();
            }
        });
    }
    public void o_btn_reset_OnClick(View v){
        TipDialog.showYesCancelDialog(this, R.string.ResetEq, R.string.ResetEqTip, true, new TipDialog.OnSelectedListener() {
            @Override
            public void selected(String val, long index) {

                // An index of -1 is taken as cancel and changes nothing.
                if (index == -1) return;

                String id = String.valueOf(CsysMess.Dm.DevInfo.ProId & 0xFFFF);
                DataTable dev = CsysMess.DeviceDt.Select("proid", id);
                if (dev.GetRows().size() == 0) return;

                // Defaults come from the device row: eqfc holds one frequency per band, taken by
                // position, and eqq one Q in hundredths like the model, used for every band; gains
                // become 0.
                String[] eqfcs = dev.GetRow(0).getValue("eqfc").toString().split(",");
                String eqq = dev.GetRow(0).getValue("eqq").toString();
                for (int i = 0; i < CsysMess.Dm.EqList.get(_chn).size(); i++) {
                    CsysMess.Dm.EqList.get(_chn).get(i).Fc = Short.valueOf(eqfcs[i]);
                    CsysMess.Dm.EqList.get(_chn).get(i).Q = Short.valueOf(eqq);
                    CsysMess.Dm.EqList.get(_chn).get(i).Gain = 0;

                    eqList.setEq(i, CsysMess.Dm.EqList.get(_chn).get(i).Type,
                            CsysMess.Dm.EqList.get(_chn).get(i).Fc,
                            CsysMess.Dm.EqList.get(_chn).get(i).Gain / 100f,
                            CsysMess.Dm.EqList.get(_chn).get(i).Q / 100f,
                            CsysMess.Dm.EqList.get(_chn).get(i).Bypass);
                }
                byte chId =Byte.valueOf(_chn.replace("Out",""));
                // The device gets a reset command rather than the values; the model is set to the
                // same defaults locally.
                AmFunBuild.ChEqReset(CsysMess.Dm.DevInfo.ProId, (byte) 0x0, chId, true);
                refreshEq();
            }
        });
    }
    /**
     * If all bands are bypassed, all are enabled (Bypass 0); otherwise all are bypassed, even when
     * only some were, e.g. bands with Bypass 0, 1, 0 all become 1. The flag then flips and the
     * label shows only when the result is all bypassed.
     */
    public void o_btn_bypass_OnClick(View v){
        int id = View.GONE;
        for (int i = 0; i < CsysMess.Dm.EqList.get(_chn).size(); i++) {
            if (_isAllBypass) {
                CsysMess.Dm.EqList.get(_chn).get(i).Bypass=0;
            } else{
                CsysMess.Dm.EqList.get(_chn).get(i).Bypass=1;
            }

            eqList.setEq(i, CsysMess.Dm.EqList.get(_chn).get(i).Type,
                    CsysMess.Dm.EqList.get(_chn).get(i).Fc,
                    CsysMess.Dm.EqList.get(_chn).get(i).Gain / 100f,
                    CsysMess.Dm.EqList.get(_chn).get(i).Q / 100f,
                    CsysMess.Dm.EqList.get(_chn).get(i).Bypass);
        }

        if(_isAllBypass) {
            _isAllBypass = false;
        }else{
            _isAllBypass = true;
            id=View.VISIBLE;
        }
        byte chId =Byte.valueOf(_chn.replace("Out",""));
        // The bypass states of the whole channel go out in one command right away.
        AmFunBuild.ChEqMultiBpSet(CsysMess.Dm.DevInfo.ProId, (byte) 0x0, chId, CsysMess.Dm.EqList.get(_chn), true);

        TextView txt_bp = (TextView) findViewById(R.id.o_txt_bp);
        txt_bp.setVisibility(id);
    }

    @Override
    public void onInitiCallback(View view) {
        refreshEq();
        TextView txt_bp = (TextView) findViewById(R.id.o_txt_bp);
        RelativeLayout releq = (RelativeLayout)findViewById(R.id.o_rel_eq);
        int h = releq.getHeight();
        int w = releq.getWidth();

        CCommon.setLayoutXY(txt_bp, (w - txt_bp.getWidth()) / 2, (h - txt_bp.getHeight()) / 2);
    }
    @Override
    public void onPressCallback(View view, int type, int index){

        Button btn_dec = (Button)findViewById(R.id.o_btn_dec);
        btn_dec.setVisibility(View.VISIBLE);
        Button btn_add = (Button)findViewById(R.id.o_btn_add);
        btn_add.setVisibility(View.VISIBLE);

        if (mSendtimer != null && _eqIndex != index) new MySendTask().run();
        _eqIndex = index;
        refreshEq();
    }
    @Override
    public void onValueChanged(View view, int type, int index){

        if(type!=0) return;

        _eqIndex=index;
        CsysMess.Dm.EqList.get(_chn).get(index).Fc=(short)eqList.getMainPeqList()[index].Fc;
        CsysMess.Dm.EqList.get(_chn).get(index).Q=(short)(eqList.getMainPeqList()[index].Q*100);
        CsysMess.Dm.EqList.get(_chn).get(index).Gain=(short)(eqList.getMainPeqList()[index].Gain*100);
        UpDowText upd_q = (UpDowText) findViewById(R.id.upd_q);
        upd_q.setValue(CsysMess.Dm.EqList.get(_chn).get(index).Q/100f);
        UpDowText upd_fc = (UpDowText) findViewById(R.id.upd_fc);
        upd_fc.setValue(CsysMess.Dm.EqList.get(_chn).get(index).Fc);


        // The drag is sent 500 ms after the first change unless a send is already pending.
        if(mSendtimer==null){
            mSendtimer = new Timer();
            mSendtimer.schedule(new MySendTask(), 500);
        }
    }
    @Override
    public void clickCallback(View view){

        Button btn_dec = (Button)findViewById(R.id.o_btn_dec);
        btn_dec.setVisibility(View.INVISIBLE);
        Button btn_add = (Button)findViewById(R.id.o_btn_add);
        btn_add.setVisibility(View.INVISIBLE);
    }

    /**
     * One gain step on the selected band, clamped to MinValue..MaxValue. E.g. a stored 1450 (14.5)
     * plus one step would give 15.5, so it becomes 15 and is stored as 1500; at 1500 already, the
     * clamped value equals the stored one and the method returns with no redraw or send.
     */
    private void setVal(boolean isadd){
        float val = CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Gain / 100f;

         if(isadd){
            if(val+Step>MaxValue){
                val=MaxValue;
            }else{
                val+=Step;
            }
            if(val==CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Gain/100f) return;
        }else{
            if (val-Step<MinValue) {
                val=MinValue;
            }else{
                val-=Step;
            }
            if(val==CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Gain/100f) return;
        }

        // Stored in hundredths, truncated toward zero.
        CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Gain=(short)(val*100);
        eqList.setEq(_eqIndex,
                CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Type,
                CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Fc,
                CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Gain/100f,
                CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Q/100f,
                CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Bypass);

        if(mSendtimer==null){
            mSendtimer = new Timer();
            mSendtimer.schedule(new MySendTask(), 500);
        }

    }

    class ButtonListener implements
            View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.o_btn_add:
                    _isAdd = true;
                    break;
                case R.id.o_btn_dec:
                    _isAdd = false;
                    break;
            }
            setVal(_isAdd);
        }

        /**
         * Releasing the button, or a cancelled gesture, stops the repeat. Returning false leaves
         * click and long-click detection to the button itself.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mtimer != null) {
                        mtimer.cancel();
                        mtimer = null;
                    }
                    break;
            }
            return false;
        }

        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.o_btn_add:
                    _isAdd = true;
                    break;
                case R.id.o_btn_dec:
                    _isAdd = false;
                    break;
            }
            if (mtimer == null) mtimer = new Timer();
            mtimer.schedule(new MySetValueTask(), 200, 200);
            return true;
        }
    }

    /**
     * Timer tasks run on the timer's own thread, so the step is handed to mHandler as message 2
     * rather than touching views here.
     */
    private class MySetValueTask extends TimerTask {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(2);
        }
    }
    /**
     * Sends one band to the device after the 500 ms wait that the value-change handlers start. It
     * keeps the channel and band selected when it was made; edits of that band during the wait
     * are sent together. Selecting another band or channel first sends the pending one at once.
     */
    private class MySendTask extends TimerTask {
        /**
         * Captured at construction, so later changes of the activity's _chn and _eqIndex do not
         * change what this task sends.
         */
        private final String _chn = EqOutActivity.this._chn;
        private final int _eqIndex = EqOutActivity.this._eqIndex;

        @Override
        public void run() {
            LogUtils.v("TimerSend", "***********TimerSend**********");
            // Clearing mSendtimer before the send lets an edit made from now on start a new
            // delayed send. Until this runs, later edits only update the model and the graph.
            if(mSendtimer!=null){
                mSendtimer.cancel();
                mSendtimer = null;
            }
            // The channel number is parsed from the captured name, e.g. "Out5" gives 5; the band
            // goes out with whatever values the model holds at this moment.
            byte chId =Byte.valueOf(_chn.replace("Out",""));
            AmFunBuild.ChEqSet(CsysMess.Dm.DevInfo.ProId, (byte) 0x0, chId,(byte)_eqIndex, CsysMess.Dm.EqList.get(_chn).get(_eqIndex), true);
        }
    }

}
