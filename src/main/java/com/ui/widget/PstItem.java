/*
 * A list row for a stored file entry: it shows a name and a time from the pst_item layout, keeps a
 * path string alongside, and offers load, view and delete buttons. Both constructors inflate the
 * layout into this view and call initil, which forwards each button's tap to its own IMyClick
 * listener. Each listener receives rootView, which is this row itself since the layout is attached
 * to it, so a handler can call getPath or getFileName to learn which entry was tapped. The
 * listener fields are read on each tap, so they can be set at any time.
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

public class PstItem extends RelativeLayout {

    public interface IMyClick{
        void onMyClick(View sen);
    }

    /**
     * One listener per button; while a listener is null, taps on its button do nothing.
     */
    IMyClick delclick = null;
    IMyClick loadclick = null;
    IMyClick viewclick = null;

    View rootView = null;
    /**
     * Only stored and returned here; no shown text depends on it, so it has to be set separately
     * from setFileName.
     */
    private String _path = "";

    public PstItem(Context context){
        super(context);

        //读取R.layout.pst_item布局文件
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.pst_item, this, true);

        initil();

    }

    public PstItem(Context context, AttributeSet attrs){
        super(context, attrs);

        //读取R.layout.pst_item布局文件
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.pst_item, this, true);

        initil();
    }

    public void setOnDelClickListener(IMyClick _iMyClick)
    {
        delclick = _iMyClick;
    }

    public void setOnLoadClickListener(IMyClick _iMyClick)
    {
        loadclick = _iMyClick;
    }

    public void setOnViewClickListener(IMyClick _iMyClick)
    {
        viewclick = _iMyClick;
    }

    /**
     * 获取文件路径
     * @return
     */
    public String getPath() {return _path;}

    /**
     * 设置文件路径
     * @param path
     */
    public void setPath(String path){_path=path;}

    /**
     * 设置文本
     * @param text
     */
    public void setFileName(String text){
        //通过文本框显示文本
        TextView tv = (TextView)rootView.findViewById(R.id.txt_name);
        tv.setText(text);
    }

    /**
     * 设置时间
     * @param time
     */
    public void setFileTime(String time)
    {
        TextView tv = (TextView)rootView.findViewById(R.id.txt_time);
        tv.setText(time);
        // Forces the time label visible, so setting a time also shows it even when the layout
        // starts with it hidden.
        tv.setVisibility(View.VISIBLE);
    }

    public String getFileName(){
        TextView tv = (TextView)rootView.findViewById(R.id.txt_name);
        // Reads the label text back, so it returns whatever setFileName last set, or the layout's
        // initial text.
        return tv.getText().toString();
    }

    public String getFileTime(){
        TextView tv = (TextView)rootView.findViewById(R.id.txt_time);
        return tv.getText().toString();
    }
    /**
     * 设置背景
     * @param id
     */
    public void setBackGround(int id)
    {
        // Applies the drawable to the inner pst_ll container rather than to this RelativeLayout.
        LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.pst_ll);
        ll.setBackgroundResource(id);
    }

    private void initil()
    {
        final Button btn_load = (Button)rootView.findViewById(R.id.itm_btn_load);
        final Button btn_view = (Button)rootView.findViewById(R.id.itm_btn_view);
        final Button btn_del = (Button)rootView.findViewById(R.id.itm_btn_del);

        btn_load.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v)
            {
                // The load, view and delete handlers all receive the whole row rather than the
                // tapped button.
                if(loadclick!=null)loadclick.onMyClick(rootView);
            }
        });

        btn_view.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v)
            {
                if(viewclick!=null)viewclick.onMyClick(rootView);
            }

        });
        btn_del.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v)
            {
                if(delclick!=null)delclick.onMyClick(rootView);
            }

        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) return;
    }
}
