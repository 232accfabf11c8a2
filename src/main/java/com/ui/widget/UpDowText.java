/*
 * A numeric spinner: a centre button shows a float value, minus and plus buttons step it within
 * MinValue and MaxValue, and a tap on the centre opens the KeyBoard dialog for direct entry. A
 * short tap on a side button calls setVal once. A long press starts a Timer that posts message 1
 * to mHandler every 200 ms, and mHandler repeats setVal until onTouch cancels the timer when the
 * touch ends. The _isAdd flag, set by whichever side button was pressed, tells the repeated steps
 * which way to move.
 */
package com.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ui.aty.R;
import com.ui.mydialog.KeyBoard;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class UpDowText extends RelativeLayout {

    public interface MyValueChanged{
        void OnMyValueChanged(View sen);
    }

    public interface IMyClick{
        void onMyClick(View sen);
    }

    MyValueChanged valueChanged = null;
    IMyClick iMyClick = null;
    private float MinValue = 0.0f;
    private float MaxValue = 100f;
    private float Value = 0f;
    private float Step = 1f;
    /**
     * Number of decimal places shown by setValue and handed to the keyboard dialog; 0 shows whole
     * numbers.
     */
    private int Pec = 1;
    private View rootView = null;
    /**
     * Direction of the current press, written by onClick and onLongClick and read by every
     * timer-driven step.
     */
    private boolean _isAdd = true;

    /**
     * Non-null while a long press is repeating; onTouch cancels it and clears it on release or
     * cancel.
     */
    private Timer mtimer;

    private Context _context;

    public UpDowText(Context context){
        super(context);
        _context = context;

        //读取R.layout.updowtext_layout布局文件
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.updowtext_layout, this, true);

        final Button txt_val = (Button)rootView.findViewById(R.id.btn_text);
        txt_val.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v)
            {
                if(iMyClick!=null)iMyClick.onMyClick(rootView);
                // The keyboard dialog is set up through static fields, so the current value,
                // limits and precision are copied in just before it is shown.
                KeyBoard.Val = Value;
                KeyBoard.Max = MaxValue;
                KeyBoard.Min = MinValue;
                KeyBoard.Pec = Pec;
                KeyBoard.showKeyBoardDialog(_context, new KeyBoard.OnValueChangedListener() {
                    @Override
                    public void valuechanged(float val) {
                        Button txt = (Button)rootView.findViewById(R.id.btn_text);
                        // Unlike setValue, the entered value is shown with String.valueOf rather
                        // than formatted to Pec decimals.
                        txt.setText(String.valueOf(val));
                        Value = val;
                        if(valueChanged != null)valueChanged.OnMyValueChanged(rootView);
                    }
                });
            }
        });

        // One listener handles click, long click and touch for both side buttons and tells them
        // apart by view id.
        ButtonListener b = new ButtonListener();
        Button btn_dec = (Button) rootView.findViewById(R.id.btn_dec);
        btn_dec.setOnLongClickListener(b);
        btn_dec.setOnClickListener(b);
        btn_dec.setOnTouchListener(b);
        Button btn_add = (Button) rootView.findViewById(R.id.btn_add);
        btn_add.setOnLongClickListener(b);
        btn_add.setOnClickListener(b);
        btn_add.setOnTouchListener(b);
    }

    public UpDowText(Context context, AttributeSet attrs){
        super(context, attrs);
        _context = context;

        //读取R.layout.updowtext_layout布局文件
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.updowtext_layout, this, true);

        final Button txt_val = (Button)rootView.findViewById(R.id.btn_text);
        txt_val.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v)
            {
                if(iMyClick!=null)iMyClick.onMyClick(rootView);
                KeyBoard.Val = Value;
                KeyBoard.Max = MaxValue;
                KeyBoard.Min = MinValue;
                KeyBoard.Pec = Pec;
                KeyBoard.showKeyBoardDialog(_context, new KeyBoard.OnValueChangedListener() {
                    @Override
                    public void valuechanged(float val) {
                        Button txt = (Button)rootView.findViewById(R.id.btn_text);
                        txt.setText(String.valueOf(val));
                        Value = val;
                        if(valueChanged != null)valueChanged.OnMyValueChanged(rootView);
                    }
                });
            }
        });

        ButtonListener b = new ButtonListener();
        Button btn_dec = (Button) rootView.findViewById(R.id.btn_dec);
        btn_dec.setOnLongClickListener(b);
        btn_dec.setOnClickListener(b);
        btn_dec.setOnTouchListener(b);
        Button btn_add = (Button) rootView.findViewById(R.id.btn_add);
        btn_add.setOnLongClickListener(b);
        btn_add.setOnClickListener(b);
        btn_add.setOnTouchListener(b);
    }

    public void setOnMyValueChanged(MyValueChanged Changed)
    {
        valueChanged = Changed;
    }

    public void setOnMyClickListener(IMyClick _iMyClick)
    {
        iMyClick = _iMyClick;
    }

    public float getMinValue() {
        return MinValue;
    }

    public void setMinValue(float minValue) {
        // The limits are not applied to the current Value here; they only clamp later steps.
        MinValue = minValue;
    }

    public float getMaxValue() {
        return MaxValue;
    }

    public void setStep(float step){Step = step;}

    public void setMaxValue(float maxValue) {
        MaxValue = maxValue;
    }

    public void setPec(int n){Pec = n;}

    public float getValue(){return Value;}

    public void setValue(float val){
        Value = val;
        // Neither clamps to the limits nor notifies valueChanged. Example: Pec 2 builds the
        // pattern ######0.00, so 3.14159 shows as 3.14; Pec 0 gives ######0, so 2.4 shows as 2.
        // Value itself keeps the unrounded float.
        String fat;
        if(Pec == 0)
        fat = "######0";
        else{
            fat = "######0.";
            for(int i = 0;i< Pec;i++)
            {
                fat = fat + "0";
            }
        }
        DecimalFormat df = new DecimalFormat(fat);
        String s = df.format(Value);
        Button txt_val = (Button)rootView.findViewById(R.id.btn_text);
        txt_val.setText(s);
    }

    private void setVal(boolean add)
    {
        float val = Value;
        if(add) {
            // Clamps at the ends of the range. With Value 99.5, Step 1 and MaxValue 100, 100.5 is
            // over the maximum, so val becomes 100. The next step computes 100 again, equal to
            // Value, and returns without notifying; the same holds at MinValue.
            if (Step + val > MaxValue)
                val = MaxValue;
            else
                val = val + Step;
            if (val == Value) return;
            setValue(val);
            if (valueChanged != null) valueChanged.OnMyValueChanged(rootView);
        }
        else{
            if (val - Step < MinValue)
                val = MinValue;
            else
                val = val - Step;
            if (val == Value) return;
            setValue(val);
            if (valueChanged != null) valueChanged.OnMyValueChanged(rootView);
        }
    }

      /**
       * Built without a Looper argument, so it is bound to the thread that constructs the view,
       * and setVal runs there instead of on the Timer's background thread.
       */
      public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    setVal(_isAdd);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 按钮的监听器
     */
    class ButtonListener implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {

        //单击事件
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_add:
                    _isAdd = true;
                    break;
                case R.id.btn_dec:
                    _isAdd = false;
                    break;
            }
            // Applies one step; a press that fired onLongClick does not also reach here, because
            // onLongClick returns true.
            setVal(_isAdd);
        }

        /**
         * 停止长按后任务
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // With no break statements, ACTION_UP falls through to the CANCEL and DOWN cases,
                // so a release or cancel both stops the repeat timer and reports a tap through
                // iMyClick.
                case MotionEvent.ACTION_UP:
                    if (mtimer != null) {
                        mtimer.cancel();
                        mtimer = null;
                    }
                case MotionEvent.ACTION_CANCEL:
                    if (mtimer != null) {
                        mtimer.cancel();
                        mtimer = null;
                    }
                case MotionEvent.ACTION_DOWN:
                    if(iMyClick!=null)iMyClick.onMyClick(rootView);
                    break;
            }
            // Returning false lets the button carry on with its own click and long-click handling.
            return false;
        }

        @Override
        public boolean onLongClick(View v) {

            switch (v.getId()) {
                case R.id.btn_add:
                    _isAdd = true;
                    break;
                case R.id.btn_dec:
                    _isAdd = false;
                    break;
            }

            // If a timer is still set, another repeating task is added to it.
            if (mtimer == null) {
                mtimer = new Timer();
            }
            //这里我设置的速度是200毫秒
            mtimer.schedule(new MySetValueTask(), 200, 200);
            return true;
        }
    }

    /**
     * 设置定时器
     *
     */
    private class MySetValueTask extends TimerTask {
        @Override
        public void run() {
            // Only posts a message, since TimerTask runs on the Timer's own thread and a step
            // updates views.
            mHandler.sendEmptyMessage(1);
        }
    }
}
