/*
 * Shows a static dialog for choosing one source channel and one or more target channels from up to
 * 16 checkbox pairs. The pairs are named f_chk_Out0 to f_chk_Out15 and t_chk_Out0 to t_chk_Out15;
 * those at index chncount and above are hidden. Checking a source unchecks every other source and
 * disables the target with the same tag. OK passes the comma-joined tags of the checked sources
 * and targets to the listener. The listener, dialog and root view are static, so each call
 * replaces those of the previous one.
 */
package com.ui.mydialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ui.aty.R;
import com.ui.common.CCommon;
import com.ui.widget.MyCheckBox;

public class CopyDialog {
    public interface OnValueChangedListener{
        void valuechanged(String fromChannels,String toChannels);
    }
    private static OnValueChangedListener _mvalchanged;
    private static AlertDialog alertDialog1;
    public static View rootView;

    public static void showDialog(Context context,int chncount,OnValueChangedListener mvalchanged) {
        rootView = LayoutInflater.from(context).inflate(R.layout.copydialog, null, false);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context, R.style.MyDialogStyle);
        _mvalchanged=mvalchanged;
        // The loop expects all 16 pairs in the layout; hidden pairs still get a label and a
        // listener.
        for(int i=0;i<16;i++) {

            MyCheckBox chkf = (MyCheckBox)CCommon.getViewByName(rootView, "f_chk_Out" + i);
            MyCheckBox chkt = (MyCheckBox)CCommon.getViewByName(rootView, "t_chk_Out" + i);
            if (i >= chncount) {
                chkf.setVisibility(View.GONE);
                chkt.setVisibility(View.GONE);
            }
            // Labels are 1-based: index 0 becomes "CH1".
            String ch="CH"+(i+1);
            chkf.setText(ch);
            chkt.setText(ch);

            // 源通道只能单选，且同一通道不能作为目标
            chkf.setOnMyCheckChanged(new MyCheckBox.MyCheckChanged() {
                @Override
                public void OnMyCheckChanged(View v) {
                    MyCheckBox chk = (MyCheckBox) v;
                    boolean isChecked=chk.getCheck();
                    String ch = chk.getTag().toString();
                    // Scans all 16 pairs, hidden ones included, matching them by tag against the
                    // changed source.
                    for (int i = 0; i < 16; i++) {
                        MyCheckBox chkt = (MyCheckBox) CCommon.getViewByName(rootView, "t_chk_Out" + i);

                        if (isChecked) {
                            MyCheckBox chkf = (MyCheckBox) CCommon.getViewByName(rootView, "f_chk_Out" + i);
                            if (!ch.equals(chkf.getTag().toString())) {
                                chkf.setChecked(false);
                            }
                            if (ch.equals(chkt.getTag().toString())) {
                                chkt.setChecked(false);
                                chkt.setEnable(false);
                            } else
                                chkt.setEnable(true);
                        } else
                            chkt.setEnable(true);
                    }

                }
            });
        }

        Button btn = (Button) rootView.findViewById(R.id.btn_close);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog1.dismiss();
            }
        });

        Button btnok = (Button) rootView.findViewById(R.id.btn_ok);
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fch="";
                String tch="";
                // Only the visible chncount pairs are read, e.g. with targets tagged 3 and 5
                // checked, tch builds to "3,5," and is trimmed to "3,5".
                for(int i=0;i<chncount;i++){
                    MyCheckBox chkf = (MyCheckBox)CCommon.getViewByName(rootView, "f_chk_Out" + i);
                    if (chkf.getCheck())fch+=chkf.getTag().toString()+",";
                    MyCheckBox chkt = (MyCheckBox)CCommon.getViewByName(rootView, "t_chk_Out" + i);
                    if (chkt.getCheck()) tch+=chkt.getTag().toString()+",";

                }
                // Unless at least one source and one target are checked, OK does nothing and the
                // dialog stays open.
                if (fch.equals("")||tch.equals("")) return;
                fch=fch.substring(0, fch.length()-1);
                tch=tch.substring(0, tch.length()-1);
                if (_mvalchanged !=null) _mvalchanged.valuechanged(fch,tch);
                alertDialog1.dismiss();
            }
        });
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // Dividing first truncates, e.g. 1080 / 10 = 108, times 9 = 972 pixels, about 90% of the
        // screen.
        int hei = dm.heightPixels / 10 * 9;
        TextView tv = (TextView) rootView.findViewById(R.id.txt_title3);
        // The scroll area gets the height left after the title's and OK button's minimum heights,
        // e.g. 972 - 60 - 80 = 832.
        int h = hei - tv.getMinHeight() - btnok.getMinHeight();
        ScrollView slv = (ScrollView) rootView.findViewById(R.id.slv);
        ViewGroup.LayoutParams params = slv.getLayoutParams();
        params.height = h;
        slv.setLayoutParams(params);

        LinearLayout llbtn = (LinearLayout) rootView.findViewById(R.id.ll_btn);
        ViewGroup.LayoutParams par = llbtn.getLayoutParams();
        // The button row is fixed to the same minimum height that was subtracted above, so the
        // parts add up to the dialog height.
        par.height = btnok.getMinHeight();
        llbtn.setLayoutParams(par);

        alertDialog1 = alertBuilder.create();
        alertDialog1.show();
        Window window = alertDialog1.getWindow();
        window.setBackgroundDrawableResource(R.drawable.free_dialog_bg);
        WindowManager.LayoutParams lp = alertDialog1.getWindow()
                .getAttributes();
        // The dialog is a third of the screen width, e.g. 1920 / 3 = 640 pixels.
        int wid = dm.widthPixels / 3;
        lp.width = wid;
        lp.height = hei;
        window.setAttributes(lp);
        window.setContentView(rootView);
    }
}
