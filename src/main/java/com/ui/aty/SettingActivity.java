/*
 * Hosts two settings pages, LocalPstFragment and DevPstFragment, stacked in one container and
 * switched by showing one page and hiding the other. Both pages are added in onCreate. On the
 * first focus, every page gets initilControl and the page at _selectIndex (initially 1) is shown.
 * The save and copy buttons select index 0 or 1, refresh that page and swap the two button
 * backgrounds. A device-offline event switches the connect button to its offline style and enables
 * it. Both exit paths finish the activity with result code 3 (connect button) or 4 (back button or
 * back key).
 */
package com.ui.aty;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cyvotra.comm.CsysMess;
import com.ui.common.DeviceOffLineListener;
import com.ui.common.IFragment;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends FragmentActivity implements DeviceOffLineListener {
	private FragmentManager mSupportFragmentManager;
	/**
	 * Replaced by a fresh transaction in hideOthersFragment, since a committed transaction cannot
	 * be committed again.
	 */
	private FragmentTransaction mTransaction;
	/**
	 * Order matters: index 0 is the save/local page and index 1 the copy/device page, matching the
	 * indices the button handlers use.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment> ();
	/**
	 * Index of the page shown after first-focus setup, and later the page chosen by its button's
	 * tag.
	 */
	private int _selectIndex = 1;
	/**
	 * True while first-focus setup is still pending; cleared once the pages are initialised.
	 */
	private boolean _isIniti = true;
	
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
				case 1:
					// Besides the offline style, the button is enabled here so it can be pressed.
					Button btn = (Button) findViewById(R.id.s_btn_connect);
					btn.setBackgroundResource(R.drawable.btn_style_offline);
					btn.setEnabled(true);
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	@SuppressLint("ResourceType") 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.act_setting);
        
        Button btn = (Button) findViewById(R.id.s_btn_connect);
		btn.setBackgroundResource(CsysMess.Dm.Online ? R.drawable.btn_style_online : R.drawable.btn_style_offline);

        mSupportFragmentManager = getSupportFragmentManager();
        mTransaction = mSupportFragmentManager.beginTransaction();
        LocalPstFragment saves = new LocalPstFragment();
        mFragments.add(saves);
        // Both pages share container R.id.fl, so they overlap until one is hidden.
        mTransaction.add(R.id.fl, saves);
        DevPstFragment devfg = new DevPstFragment();
        mFragments.add(devfg);
        mTransaction.add(R.id.fl, devfg); //加入容器

        //commit()之前在activity的onSaveInstanceState之后调用会引起状态的丢失，因此可以选用commitAllowingStateLoss()避免。
        mTransaction.commit();
    }

	 @Override
	 protected void onResume() {
		 super.onResume();
		 // Registration happens only if the shared object exists, and onDestroy removes it under
		 // the same check.
		 if(CsysMess.Bo == null) return;
		 CsysMess.Bo.addDeviceOffLineListener(this);
	 }

	 @Override
	 protected void onDestroy() {
		 super.onDestroy();
		 if(CsysMess.Bo == null) return;
		 CsysMess.Bo.removeDeviceOffLineListener(this);
	 }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
        	this.setResult(4);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) return;
        if(!_isIniti) return;
        final TextView tv = (TextView) findViewById(R.id.s_txt_tilte);
		final Button btn_back = (Button) findViewById(R.id.s_btn_back);
		final TextView txt = (TextView) findViewById(R.id.s_txt_mode);
		txt.setText(CsysMess.Dm.DevName);
		// The device name fills the width between the back button and the title.
		txt.setWidth(tv.getLeft() - btn_back.getRight());

		
		runOnUiThread(new Runnable(){
			@Override
			public void run(){
		        // Every page must implement IFragment, or the cast throws.
		        for(Fragment fragment :mFragments)
		        {
		        	 IFragment chac1 = (IFragment) fragment;
					chac1.initilControl();
		        }
		        
		        // Shows the selected page and hides the other, so the initially visible page is
		        // the device page unless _selectIndex has changed.
		        hideOthersFragment(mFragments.get(_selectIndex));
		        _isIniti = false;
			}
		});
    }
	
	public void s_btn_connect_OnClick(View v)
	{
		this.setResult(3);
		finish();
	}
	
	public void s_btn_back_OnClick(View v)
	{
		this.setResult(4);
		finish();
	}
	public void s_btn_copy_OnClick(View v)
	{
		// The device page is shown and re-initialised before its form is refreshed.
		hideOthersFragment(mFragments.get(1));
		IFragment chac =  (IFragment) mFragments.get(1); 
        chac.initilControl();
        chac.refreshForm();
        // The button tag must hold an integer string, or parseInt throws.
        _selectIndex = Integer.parseInt(v.getTag().toString());
        Button btnc = (Button) v;
        Button btns = (Button) findViewById(R.id.s_btn_save);
		btnc.setBackgroundResource(R.drawable.mix_2);
		btns.setBackgroundResource(R.drawable.mix_1);
	}

	@Override
	public void onDeviceOffLine(Long proId, byte[] writedata) {
		mHandler.sendEmptyMessage(1);
	}

	public void s_btn_save_OnClick(View v)
	{
		// The local page is shown, initialised and refreshed, and then the two button backgrounds
		// are swapped.
		hideOthersFragment(mFragments.get(0));
		IFragment chac =  (IFragment) mFragments.get(0); 
        chac.initilControl();
        chac.refreshForm();
        _selectIndex = Integer.parseInt(v.getTag().toString());
        Button btns = (Button) v;
        Button btnc = (Button) findViewById(R.id.s_btn_copy);
		btnc.setBackgroundResource(R.drawable.mix_1);
		btns.setBackgroundResource(R.drawable.mix_2);
	}

	/**
     * 隐藏其他Fragment
     */
    private void hideOthersFragment(Fragment showFragment) {
        // 重置事务
    	mTransaction = mSupportFragmentManager.beginTransaction();
        for (Fragment fragment : mFragments) {
            // Only the given page is shown and every other page in mFragments is hidden.
            if (showFragment.equals(fragment)) {
                mTransaction.show(fragment);
            } else {
                mTransaction.hide(fragment);
            }
        }

        mTransaction.commit();
    }
    
}
