/*
 * Shows a full-screen modal that checks the entered text against the device password held in
 * CsysMess.Dm, or, in change mode, sends a new password with AmFunBuild.PwSet. showDialog builds
 * the view, stores the caller's success and failure listeners and registers the instance with
 * CsysMess.Bo, so device replies and offline events reach onDeviceCallback and onDeviceOffLine.
 * Both callbacks post message 1 to mHandler, which dismisses the dialog, while the OK and edit
 * buttons share the _edit flag to decide which check runs. showDialog must run first, because it
 * creates alertDialog1, which every dismiss path uses.
 */
package com.ui.mydialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.cyvotra.comm.AmFunBuild;
import com.cyvotra.comm.CFunIndex;
import com.cyvotra.comm.CsysMess;
import com.cyvotra.mode.M_Pw;
import com.ui.aty.R;
import com.ui.common.DataOpt;
import com.ui.common.DeviceCallback;
import com.ui.common.DeviceOffLineListener;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

/*****
 * 密码模态框
 */
public class PwDialog implements DeviceCallback, DeviceOffLineListener  {
    public interface OnSuccListener{
        void succed();
    }
    public interface OnFailListener{
        void failed();
    }

    private AlertDialog alertDialog1;
    private View _view=null;
    private Context _context;
    /**
     * False means check mode, where only the old password field is used; true means change mode,
     * where the new and repeat rows are shown. The edit button toggles it and the OK button reads
     * it.
     */
    private boolean _edit=false;
    private OnSuccListener _mSuccListener;
    private OnFailListener _mFailListener;
    /**
     * Message 1 is the only code handled; it dismisses alertDialog1 on the thread whose looper
     * this handler was bound to when the instance was created, so the device callbacks only post a
     * message.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    alertDialog1.dismiss();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public void showDialog(final Context context, OnSuccListener succListener, OnFailListener failListener){
        LayoutInflater factory = LayoutInflater.from(context);
        _view = factory.inflate(R.layout.pwdialog, null, false);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context, R.style.MyBleDialogStyle);
        _context=context;
        _mFailListener=failListener;
        _mSuccListener=succListener;
        TextView txt_md=_view.findViewById(R.id.pw_txt_mode);
        if(CsysMess.Dm!=null&&CsysMess.Dm.DevName!=null){
            txt_md.setText(CsysMess.Dm.DevName);
        }
        // This registers the instance with CsysMess.Bo for device replies and offline events;
        // the registration is removed when the dialog is dismissed.
        CsysMess.Bo.addDeviceCallbackListener(this);
        CsysMess.Bo.addDeviceOffLineListener(this);
        final LinearLayout ll_new=_view.findViewById(R.id.ll_new);
        final LinearLayout ll_re=_view.findViewById(R.id.ll_re);
        final Button btn_ok=_view.findViewById(R.id.pw_btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText txt_pw=_view.findViewById(R.id.tv_oldpw);
                EditText tv_newpw=_view.findViewById(R.id.tv_newpw);
                EditText txt_repw=_view.findViewById(R.id.tv_repw);
                String pw=txt_pw.getText().toString();
                // Check mode: an exact string match with the stored password dismisses the dialog
                // and reports success; any other input only shows a toast and leaves the dialog
                // open.
                if(!_edit){
                    String s= CsysMess.Dm.DevPw.GetPw();
                    if(pw.equals(s)){
                        alertDialog1.dismiss();
                        if(_mSuccListener!=null){
                            _mSuccListener.succed();
                        }
                    }
                    else{
                        Toast.makeText(_context,"Password error.",Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    // Change mode runs two guards in order, old password and then new against
                    // repeat, and returns on the first failure so nothing is sent.
                    if(!pw.equals(CsysMess.Dm.DevPw.GetPw())){
                        Toast.makeText(_context,"Old password error.",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(!tv_newpw.getText().toString().equals(txt_repw.getText().toString())){
                        Toast.makeText(_context,"The new password does not match the review password.",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    M_Pw devpw=new M_Pw();
                    char[] chars=tv_newpw.getText().toString().toCharArray();
                    // The new password reaches M_Pw as ISO-8859-1 bytes built by charToBytes.
                    devpw.PwChars=charToBytes(chars);
                    AmFunBuild.PwSet(CsysMess.Dm.DevInfo.ProId,devpw,true);
                    // The dialog closes and success is reported as soon as the request is issued,
                    // not when the device replies; a later FUN_PASSWORD_SET reply then only posts
                    // a dismiss to the handler.
                    alertDialog1.dismiss();
                    if(_mSuccListener!=null){
                        _mSuccListener.succed();
                    }
                }
            }
        });
        final Button btn_edit=_view.findViewById(R.id.pw_btn_edit);
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_edit){
                    _edit=false;
                    ll_new.setVisibility(View.GONE);
                    ll_re.setVisibility(View.GONE);
                    btn_edit.setText(R.string.Cp);
                    btn_ok.setText(R.string.OK);
                }else{
                    _edit=true;
                    ll_new.setVisibility(View.VISIBLE);
                    ll_re.setVisibility(View.VISIBLE);
                    btn_edit.setText(R.string.Cancel);
                    btn_ok.setText(R.string.Change);
                }
            }
        });
        Button btn_back=_view.findViewById(R.id.pw_btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog1.dismiss();
                if(_mFailListener!=null){
                    _mFailListener.failed();
                }
            }
        });
        alertDialog1 = alertBuilder.create();
        alertDialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                CsysMess.Bo.removeDeviceCallbackListener(PwDialog.this);
                CsysMess.Bo.removeDeviceOffLineListener(PwDialog.this);
            }
        });
        alertDialog1.show();
        // Clearing this flag lets the password fields take focus and bring up the soft keyboard
        // inside the dialog window.
        alertDialog1.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Not cancelable, so the back key and outside touches do not close it; it closes only
        // through the buttons or the handler.
        alertDialog1.setCancelable(false);

        Window window = alertDialog1.getWindow();
        window.setBackgroundDrawableResource(R.drawable.free_dialog_bg);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = alertDialog1.getWindow().getAttributes();
        lp.width = dm.widthPixels;
        lp.height = dm.heightPixels;
        window.setAttributes(lp);
        window.setContentView(_view);
    }

    /**
     * Runs for every device reply while the instance is registered; data must hold at least six
     * bytes because bytes 4 and 5 are read unconditionally, and err is not consulted.
     */
    @Override
    public void onDeviceCallback(Long proId, int err, byte[] data) {
        //命令码位于第4、5字节
        ByteBuffer bbuf= ByteBuffer.allocate(2);
        byte[] barr={data[4],data[5]};
        barr= DataOpt.dataValueRollback(barr);
        bbuf.put(barr);
        ((Buffer) bbuf).position(0);
        // The two bytes, after DataOpt.dataValueRollback, are read as a big-endian short, the
        // ByteBuffer default; the position is reset to 0 first because put left it at 2.
        short cmd=bbuf.getShort();
        // The password set reply (FUN_PASSWORD_SET) closes the dialog through the handler.
        if (cmd==CFunIndex.FUN_PASSWORD_SET){
            mHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onDeviceOffLine(Long proId, byte[] writedata) {
        // Any offline event closes the dialog, whatever device proId names; no listener is called,
        // so neither success nor failure is reported.
        mHandler.sendEmptyMessage(1);
    }
    /**
     * Encodes one byte per char; Charset.encode replaces characters outside ISO-8859-1 with the
     * charset's replacement byte. flip sets the limit to the written length and the position to 0
     * so encode reads every char.
     */
    public byte[] charToBytes(char[] chars) {
        Charset cs = Charset.forName ("ISO-8859-1");
        CharBuffer cb = CharBuffer.allocate (chars.length);
        cb.put (chars);
        ((Buffer) cb).flip ();
        ByteBuffer bb = cs.encode (cb);
        return bb.array();
    }
}
