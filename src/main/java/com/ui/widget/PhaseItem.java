/*
 * A two-state selector row: a text label plus two buttons, one for phase 0 and one for phase 1,
 * whose backgrounds swap between select and normal drawables to show the current choice. Both
 * constructors inflate the same layout into this view and wire the label and both buttons to
 * report taps through IMyClick. Each callback gets rootView, which is this view itself because the
 * layout is attached to it. Button taps then go through inClick, which updates _phase and fires
 * MyValueChanged only when the phase actually changes; setPhase updates the same state and
 * drawables without notifying anyone.
 */
package com.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ui.aty.R;

public class PhaseItem extends RelativeLayout {

    /**
     * Fired from inClick after a button tap has changed the phase; setPhase never fires it.
     */
    public interface MyValueChanged{
        void OnMyValueChanged(View sen);
    }

    /**
     * Fired for every tap on the label or either button, before any phase change is applied, so a
     * listener reading getPhase at that moment sees the old value.
     */
    public interface IMyClick{
        void onMyClick(View sen);
    }

    MyValueChanged valueChanged = null;
    IMyClick iMyClick = null;
    View rootView = null;
    /**
     * 0 selects p_btn_0 and 1 selects p_btn_1; other values can only arrive through setPhase and
     * leave the drawables untouched.
     */
    private byte _phase = 0;

    public PhaseItem(Context context){
        super(context);

        //读取R.layout.phase_item布局文件
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.phase_item, this, true);

        TextView tv = (TextView)rootView.findViewById(R.id.lbl_text);
        tv.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v)
            {
                // The label only reports the tap; it never changes the phase.
                if(iMyClick!=null)iMyClick.onMyClick(rootView);
            }
        });

        final Button btn_0 = (Button)rootView.findViewById(R.id.p_btn_0);
        final Button btn_1 = (Button)rootView.findViewById(R.id.p_btn_1);

        btn_0.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v)
            {
                if(iMyClick!=null)iMyClick.onMyClick(rootView);
                // Runs after the click callback, so the phase switch and the value-changed
                // notification follow it.
                inClick(v);
            }
        });

        btn_1.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v)
            {
                if(iMyClick!=null)iMyClick.onMyClick(rootView);
                inClick(v);
            }

        });
    }

    /**
     * Used when the view is declared in layout XML; the wiring is the same as in the code-only
     * constructor.
     */
    public PhaseItem(Context context, AttributeSet attrs){
        super(context, attrs);

        //读取R.layout.phase_item布局文件
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.phase_item, this, true);

        TextView tv = (TextView)rootView.findViewById(R.id.lbl_text);
        tv.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v)
            {
                if(iMyClick!=null)iMyClick.onMyClick(rootView);
            }
        });

        final Button btn_0 = (Button)rootView.findViewById(R.id.p_btn_0);
        final Button btn_1 = (Button)rootView.findViewById(R.id.p_btn_1);

        btn_0.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v)
            {
                if(iMyClick!=null)iMyClick.onMyClick(rootView);
                inClick(v);
            }
        });
        btn_1.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v)
            {
                if(iMyClick!=null)iMyClick.onMyClick(rootView);
                inClick(v);
            }

        });
    }

    public void setOnMyValueChanged(MyValueChanged Changed)
    {
        valueChanged = Changed;
    }

    public void setOnMyClickListener(IMyClick _iMyClick)
    {
        iMyClick = _iMyClick;
    }

    /**
     * 设置phase
     * @param phase
     */
    public void setPhase(byte phase){
        _phase = phase;
        // Sets both buttons so one shows its select drawable and the other its normal one, without
        // calling valueChanged, so a saved phase can be restored without triggering handlers.
        // Example: setPhase(1) marks p_btn_1 selected and p_btn_0 normal.
        switch (_phase){
            case 0:
                ((Button)rootView.findViewById(R.id.p_btn_0)).setBackgroundResource(R.drawable.phase_0_select);
                ((Button)rootView.findViewById(R.id.p_btn_1)).setBackgroundResource(R.drawable.phase_180_normal);
                break;
            case 1:
                ((Button)rootView.findViewById(R.id.p_btn_1)).setBackgroundResource(R.drawable.phase_180_select);
                ((Button)rootView.findViewById(R.id.p_btn_0)).setBackgroundResource(R.drawable.phase_0_normal);
                break;
            // A value other than 0 or 1 is still stored in _phase but leaves the button drawables
            // as they were.
            default:
                break;
        }
    }

    /**
     * 获取phase
     * @return
     */
    public byte getPhase(){
        return _phase;
    }
    /**
     * 设置文本
     * @param text
     */
    public void setText(String text){
        //通过文本框显示文本
        TextView tv = (TextView)rootView.findViewById(R.id.lbl_text);
        tv.setText(text);
    }

    /**
     * 设置背景
     * @param id
     */
    public void setBackGround(int id)
    {
        // Colours the inner llphase container, not this RelativeLayout itself.
        LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.llphase);
        ll.setBackgroundResource(id);
    }

    private View getViewByName(String name)
    {
        View v = findViewById(getResources().getIdentifier(name, "id",rootView.getContext().getPackageName()));
        return v;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) return;

        LinearLayout rel = (LinearLayout) rootView.findViewById(R.id.rel_phase);
        int hei = rel.getHeight();
        int wtd = rel.getWidth();

        Button btn_0 = (Button) rootView.findViewById(R.id.p_btn_0);
        Button button = (Button) rootView.findViewById(R.id.p_btn_1);

        int h = btn_0.getHeight();
        int w = btn_0.getWidth();
        int leftPadding = (wtd - w*2)%3/2;
        int spacing = (wtd - w*2)/3;
        int topPadding = (hei - h)/2;
    }

    /**
     * 按钮相应一起调用
     * @param v
     */
    public void inClick(View v)
    {
        final Button btn = (Button) v;
        // The button's tag string is its phase number; a tag that is not a byte numeral makes
        // parseByte throw NumberFormatException.
        String ch = btn.getTag().toString();
        byte ph = Byte.parseByte(ch);

        // Tapping the button that is already selected does nothing: no drawable change and no
        // valueChanged call.
        if(ph == _phase) return;

        switch (ph){
            case 0:
                _phase = 0;
                // v is the tapped button, so only the other button has to be looked up to be
                // reset.
                btn.setBackgroundResource(R.drawable.phase_0_select);
                ((Button)rootView.findViewById(R.id.p_btn_1)).setBackgroundResource(R.drawable.phase_180_normal);
                break;
            case 1:
                _phase = 1;
                btn.setBackgroundResource(R.drawable.phase_180_select);
                ((Button)rootView.findViewById(R.id.p_btn_0)).setBackgroundResource(R.drawable.phase_0_normal);
                break;
            default:
                break;
        }
        // Passes this view so the listener can call getPhase for the new value.
        if(valueChanged != null) valueChanged.OnMyValueChanged(rootView);
    }
}
