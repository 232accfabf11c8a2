/*
 * Builds styled modal dialogs for picking from a list, confirming, or entering text, each
 * reporting back through OnSelectedListener.selected with a value and an index. All four show
 * methods share the static fields for the current AlertDialog, the listener and the selection, and
 * each call resets them before wiring its buttons, so only the most recently shown dialog's state
 * is kept. Close dismisses without calling the listener, OK reports and dismisses, and when showOK
 * is false the OK button and its divider are hidden. Window width comes from the display width: a
 * third for choices, four fifths for text input.
 */
package com.ui.mydialog;

import android.content.Context;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ui.aty.R;

import java.util.List;

/*****
 * 通用模态框
 */
public class TipDialog {
    /**
     * name1 is the chosen text, empty for a plain confirmation, and index is the list item id, or
     * 1 for confirmations and text entry.
     */
    public interface OnSelectedListener{
        void selected(String name1,long index);
    }

    private static AlertDialog alertDialog1;
    private static OnSelectedListener _mListener;
    //选中的值
    private static String _selectVal="";
    /**
     * -1 marks that nothing has been chosen yet; the list OK button refuses to report while it
     * holds -1.
     */
    private static long _selectIndex=-1;

    //显示选择按钮，有确定，取消
    public static void showListYesCancelDialog(Context context, List<String> list,int title,int title2,final boolean showOK,OnSelectedListener mListener) {
        // A title or title2 of -1 hides the title bar or the subtitle instead of setting text.
        // With showOK true a tap only records the item and OK reports it; with showOK false a tap
        // reports and dismisses at once, since there is no OK button.
        View view = LayoutInflater.from(context).inflate(R.layout.alertdialog, null, false);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        final ListView lv = (ListView) view.findViewById(R.id.lv);
        if(title==-1){
            RelativeLayout rel=view.findViewById(R.id.rel_t);
            rel.setVisibility(View.GONE);
        }
        else{
            TextView txt=view.findViewById(R.id.txt_title);
            txt.setText(title);
        }
        // Reset here because the fields are static and may still hold the previous dialog's
        // choice.
        _selectIndex=-1;
        _selectVal="";
        TextView txt=view.findViewById(R.id.txt_title2);
        if(title2==-1){
            txt.setVisibility(View.GONE);
        }
        else{
            txt.setText(title2);
        }
        if(!showOK){
            ImageView line=(ImageView) view.findViewById(R.id.iline);
            line.setVisibility(View.GONE);
            Button btnok=(Button) view.findViewById(R.id.btn_ok);
            btnok.setVisibility(View.GONE);
        }
        DialogItemAdapter adapter = new DialogItemAdapter(context, list);
        lv.setAdapter(adapter);
        _mListener=mListener;
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The value comes from the tapped row's typeTextview, and the index is the
                // adapter's item id rather than the position.
                _selectVal=((TextView) view.findViewById(R.id.typeTextview)).getText().toString();
                _selectIndex=id;
                if(!showOK){
                    if(_mListener!=null){
                        _mListener.selected(_selectVal,_selectIndex);
                    }
                    alertDialog1.dismiss();
                }
            }
        });
        Button btn=(Button)view.findViewById(R.id.btn_close);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close ignores any recorded choice and never calls the listener.
                alertDialog1.dismiss();
            }
        });
        Button btnok=(Button)view.findViewById(R.id.btn_ok);
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a prior tap the index is still -1, so a toast asks for a choice and the
                // dialog stays open.
                if(_selectIndex==-1){
                    Toast.makeText(view.getContext(),view.getContext().getString(R.string.Choice),Toast.LENGTH_SHORT).show();
                    return;
                }
                if(_mListener!=null) {
                    _mListener.selected(_selectVal,_selectIndex);
                }
                alertDialog1.dismiss();
            }
        });
        alertDialog1 = alertBuilder.create();
        alertDialog1.show();

        Window window = alertDialog1.getWindow();
        window.setBackgroundDrawableResource(R.drawable.free_dialog_bg);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = alertDialog1.getWindow().getAttributes();
        // Integer division: a 1080-pixel-wide display gives a 360-pixel dialog, and the height
        // follows the content.
        lp.width = dm.widthPixels/3;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setContentView(view);
    }

    //显示选择对话框
    public static void showYesCancelDialog(Context context,int title,int title2,final boolean showOK,OnSelectedListener mListener) {

        // The list and the icon are hidden, the icon as INVISIBLE so it still takes its space.
        // Unlike the list variant there is no -1 check, so title and title2 must be real string
        // resource ids.
        View view = LayoutInflater.from(context).inflate(R.layout.alertdialog, null, false);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        TextView txt=view.findViewById(R.id.txt_title);
        txt.setText(title);
        _mListener=mListener;
        _selectIndex=-1;
        _selectVal="";
        ListView lv=(ListView) view.findViewById(R.id.lv);
        lv.setVisibility(View.GONE);
        TextView txt2=view.findViewById(R.id.txt_title2);
        txt2.setText(title2);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView13);
        imageView.setVisibility(View.INVISIBLE);
        if(!showOK){
            ImageView line=(ImageView) view.findViewById(R.id.iline);
            line.setVisibility(View.GONE);
            Button btnok=(Button) view.findViewById(R.id.btn_ok);
            btnok.setVisibility(View.GONE);
        }
        Button btn=(Button)view.findViewById(R.id.btn_close);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog1.dismiss();
            }
        });
        Button btnok=(Button)view.findViewById(R.id.btn_ok);
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A confirmation always reports an empty value with index 1; closing reports
                // nothing, so callers tell yes from no only by whether selected is called.
                _selectIndex=1;
                if(_mListener!=null) {
                    _mListener.selected(_selectVal,_selectIndex);
                }
                alertDialog1.dismiss();
            }
        });
        alertDialog1 = alertBuilder.create();
        alertDialog1.show();

        Window window = alertDialog1.getWindow();
        window.setBackgroundDrawableResource(R.drawable.free_dialog_bg);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = alertDialog1.getWindow().getAttributes();
        lp.width = dm.widthPixels/3;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setContentView(view);
    }
    //显示一个文本输入框 isPw是否显示成密码  pw 需校验的密码
    public static void showTextDialog(final Context context,int title,String oldtext,final boolean showOK, final boolean isPw, final String pw,final OnSelectedListener mListener) {
        // oldtext pre-fills the field. When isPw is true the text is masked and drawn at size 30,
        // and OK demands a non-empty value equal to pw; otherwise any non-empty text is accepted.
        View view = LayoutInflater.from(context).inflate(R.layout.textdialog, null, false);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);

        TextView txt=view.findViewById(R.id.txt_title);
        txt.setText(title);
        _mListener=mListener;
        _selectIndex=-1;
        _selectVal="";
        if(!showOK){
            ImageView line=(ImageView) view.findViewById(R.id.iline);
            line.setVisibility(View.GONE);
            Button btnok=(Button) view.findViewById(R.id.btn_ok);
            btnok.setVisibility(View.GONE);
        }
        final EditText editText =view.findViewById(R.id.txt_val);
        editText.setText(oldtext);
        if(isPw){
            // The transformation masks only what is drawn; the text read back on OK is the plain
            // entry.
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editText.setTextSize(30);
        }

        Button btn=(Button)view.findViewById(R.id.btn_close);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog1.dismiss();
            }
        });
        Button btnok=(Button)view.findViewById(R.id.btn_ok);
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _selectVal=editText.getText().toString();
                // Password checks come first so each failure shows its own toast, empty before
                // mismatch, and keeps the dialog open.
                if(isPw){
                    if(_selectVal.equals("")){
                        Toast.makeText(context,R.string.EnterPw,Toast.LENGTH_LONG).show();
                        return;
                    }
                    else if(!_selectVal.equals(pw)){
                        Toast.makeText(context,R.string.PwErr,Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // For plain text an empty entry is ignored silently, leaving the dialog open with
                // no toast.
                if(_selectVal.equals("")){
                    return;
                }
                _selectIndex=1;
                if(_mListener!=null) {
                    _mListener.selected(_selectVal,_selectIndex);
                }
                alertDialog1.dismiss();
            }
        });
        alertDialog1 = alertBuilder.create();
        alertDialog1.show();

        Window window = alertDialog1.getWindow();
        window.setBackgroundDrawableResource(R.drawable.free_dialog_bg);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = alertDialog1.getWindow().getAttributes();
        // Division happens before multiplication, so the width is truncated to a multiple of 4:
        // 1080 gives 216 times 4, or 864 pixels, and 1082 also gives 864.
        lp.width = dm.widthPixels/5*4;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setContentView(view);
        //允许输入框获取焦点并弹出软键盘
        alertDialog1.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        alertDialog1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    }
    //显示一个文本输入框,只能输入 0-9 a-z A-Z
    public static void showPresetTextDialog(final Context context,int title,String oldtext,final boolean showOK,final OnSelectedListener mListener) {
        // Same flow as showTextDialog without masking or a reference password; OK reports any
        // non-empty text with index 1 and ignores an empty field.
        View view = LayoutInflater.from(context).inflate(R.layout.textdialog, null, false);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);

        TextView txt=view.findViewById(R.id.txt_title);
        txt.setText(title);
        _mListener=mListener;
        _selectIndex=-1;
        _selectVal="";
        if(!showOK){
            ImageView line=(ImageView) view.findViewById(R.id.iline);
            line.setVisibility(View.GONE);
            Button btnok=(Button) view.findViewById(R.id.btn_ok);
            btnok.setVisibility(View.GONE);
        }
        final EditText editText =view.findViewById(R.id.txt_val);
        editText.setText(oldtext);
        String intpye = "0123456789zxcvbnmasdfghjklqwertyuiopZXCVBNMASDFGHJKLQWERTYUIOP";
        // DigitsKeyListener only tests whether a typed character appears in intpye, so the letter
        // order there does not matter; 62 characters are accepted.
        editText.setKeyListener(DigitsKeyListener.getInstance(intpye));

        Button btn=(Button)view.findViewById(R.id.btn_close);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog1.dismiss();
            }
        });
        Button btnok=(Button)view.findViewById(R.id.btn_ok);
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _selectVal=editText.getText().toString();
                if(_selectVal.equals("")){
                    return;
                }
                _selectIndex=1;
                if(_mListener!=null) {
                    _mListener.selected(_selectVal,_selectIndex);
                }
                alertDialog1.dismiss();
            }
        });
        alertDialog1 = alertBuilder.create();
        alertDialog1.show();

        Window window = alertDialog1.getWindow();
        window.setBackgroundDrawableResource(R.drawable.free_dialog_bg);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = alertDialog1.getWindow().getAttributes();
        lp.width = dm.widthPixels/5*4;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setContentView(view);
        //允许输入框获取焦点并弹出软键盘
        alertDialog1.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        alertDialog1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    }
}
