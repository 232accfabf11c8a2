/*
 * A mixer row that, for one output channel, builds one MixItem per input into the rel_item
 * container. Each item's gain is read from and written back to CsysMess.Dm.MixList, keyed first by
 * the output name and then by the item's channel. Building happens on the first gained window
 * focus, so callers must set the input list and output channel before the view is shown. Gain
 * edits are collected for 500 ms on a Timer and then sent as one MixSet call for the whole output.
 */
package com.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixreno.LogUtils;
import com.cyvotra.comm.AmFunBuild;
import com.cyvotra.comm.CsysMess;
import com.ui.aty.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ChMix extends RelativeLayout {
    MyValueChanged valueChanged = null;
    IMyClick iMyClick = null;

    View rootView = null;

    /**
     * Labels are read by the keys In0, In1 and so on up to size minus one, so the map must use
     * exactly those keys.
     */
    HashMap<String, String> _inList = new HashMap<String, String>();
    /**
     * Used both as the MixList key and, with the Out prefix removed, as the numeric channel id
     * sent to the device. For example, Out2 gives 2.
     */
    String _outCh = "Out0";
    Context _context;


    public void setOnMyValueChanged(MyValueChanged Changed) {
        valueChanged = Changed;
    }

    public void setOnMyClickListener(IMyClick _iMyClick) {
        iMyClick = _iMyClick;
    }

    public ChMix(Context context) {
        super(context);
        _context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.chmix, this,
                true);
        initi();

    }

    public ChMix(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.chmix, this,
                true);
        initi();
    }

    public void setOutCh(String ch) {
        _outCh = ch;
    }

    public String getOutCh() {
        return _outCh;
    }

    /**
     * Only the map reference is stored. Nothing is rebuilt until initi runs on the first focus.
     */
    public void setInList(HashMap<String, String> inList) {

        _inList = inList;
    }

    public void setText(String text) {
        TextView tv = (TextView) rootView.findViewById(R.id.lbl_text);
        tv.setText(text);
    }

    public void setBackGround(int id) {
        LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.ll_mix_ch);
        ll.setBackgroundResource(id);
    }

    /**
     * Re-reads each existing item's gain from MixList without rebuilding the items. Use it after
     * the model changes from elsewhere.
     */
    public void refreshMix() {
        LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.rel_item);
        for (int i = 0; i < ll.getChildCount(); i++) {
            View v = ll.getChildAt(i);
            if (v instanceof MixItem) {
                MixItem itm = (MixItem) v;
                itm.setVal(CsysMess.Dm.MixList.get(_outCh).get(itm.getChn()).Gain);
            }
        }

    }

    private void initi() {
        // The constructors call this while _inList is still empty, so the real build waits for
        // onWindowFocusChanged.
        int count = _inList.size();
        if (count == 0)
            return;

        LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.rel_item);
        ll.removeAllViews();
        TextView txt = (TextView) rootView.findViewById(R.id.lbl_text);
        DisplayMetrics dm = _context.getResources().getDisplayMetrics();
        // The space left for items is the screen width minus the label width.
        int wd = dm.widthPixels - txt.getWidth();

        Drawable ima = getResources().getDrawable(R.drawable.mixselect);
        Bitmap bitmap = ((BitmapDrawable) ima).getBitmap();// 将其转为bitmap
        // Horizontal padding per side. For example, wd 1000, bitmap 100 and 4 inputs give m = 1000
        // - 400 - 320 = 280 > 0, so offset = 600 / 8 = 75. Otherwise it stays at 40.
        int offset = 40;
        int m = wd - bitmap.getWidth() * _inList.size() - count * 40 * 2;
        if (m > 0)
            offset = (wd - bitmap.getWidth() * _inList.size()) / (count * 2);

        for (int i = 0; i < count; i++) {
            String key = "In" + i;
            MixItem item = new MixItem(_context);
            item.setText(_inList.get(key));
            item.setIch(key);
            item.setPadding(offset, 20, offset, 20);

            item.setVal(CsysMess.Dm.MixList.get(_outCh).get(item.getChn()).Gain);
            ll.addView(item);

            item.setOnMyValueChanged(new MixItem.MyValueChanged() {
                @Override
                public void OnMyValueChanged(View v) {
                    MixItem itm = (MixItem) v;
                    // The gain is stored as a byte. Only the first change creates the timer, so
                    // later changes within the 500 ms window only update MixList, and one send
                    // carries them all.
                    CsysMess.Dm.MixList.get(_outCh).get(itm.getChn()).Gain = (byte) itm.getVal();
                    if (mSendtimer == null) {
                        mSendtimer = new Timer();
                        mSendtimer.schedule(new MySendTask(), 500);
                    }
                }
            });
        }

    }

    /**
     * Makes sure the items are built only once, on the first focus gain, even though focus can be
     * gained many times.
     */
    private boolean _isinit = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus)
            return;
        if (_isinit)
            return;
        initi();
        _isinit = true;
    }

    private Timer mSendtimer;
    private class MySendTask extends TimerTask {
        /**
         * Runs on the timer thread, not the UI thread; it clears the timer and then sends the whole
         * MixList entry for this output, so a change made during the send schedules a new send.
         */
        public void run() {
            LogUtils.v("TimerSend", "***********TimerSend**********");
            if (mSendtimer != null) {
                mSendtimer.cancel();
                mSendtimer = null;
            }
            byte chId = Byte.valueOf(_outCh.replace("Out", ""));
            AmFunBuild.MixSet(CsysMess.Dm.DevInfo.ProId, chId, CsysMess.Dm.MixList.get(_outCh), true);
        }
    }

    public interface MyValueChanged {
        void OnMyValueChanged(View v1, View v2);
    }

    public interface IMyClick {
        void onMyClick(View v);
    }


}
