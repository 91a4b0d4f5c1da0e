/*
 * Lets the user pick among three device options while running inside a DevicesManagerMainActivity
 * parent. A click on any button plays a scale animation, and the action runs only when the
 * animation ends. One option shows a confirmation dialog, and the other two ask the parent to
 * switch tabs. Focus changes record which button is current, and key dispatch uses that record to
 * set a shared flag on a left press.
 */
package cn.dorvevia.station.game.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.CustomDialog;
import cn.dorvevia.station.game.utils.LOG;

public class DevicesSelectActivity  extends Activity implements View.OnClickListener,View.OnFocusChangeListener {
	private static final String TAG="DevicesSelectActivity";
	private static final boolean DBG=true;
	private DevicesManagerMainActivity father;
	private Context mContext;
	private ImageButton select_bt;
	private ImageButton select_wifi;
	private ImageButton select_handshank;
	/**
	 * Which button last gained focus: 0 until any button has focus, then one of the three codes
	 * below; losing focus leaves it unchanged.
	 */
	private int now_focus_button=0;
	private int select_handshank_focus=1;
	private int select_wifi_focus=2;
	private int select_bt_focus=3;




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devices_select);
		mContext = getApplicationContext();
		initView();
	}
	private void initView(){
		// The cast requires the hosting parent to be a DevicesManagerMainActivity; the two tab
		// cases in onClick call through this reference.
		father=(DevicesManagerMainActivity) getParent();		
		select_handshank=(ImageButton)findViewById(R.id.devices_handshank);
		select_wifi=(ImageButton)findViewById(R.id.devices_wifi);
		select_bt=(ImageButton)findViewById(R.id.devices_bt);
		select_handshank.setOnFocusChangeListener(this);
		select_wifi.setOnFocusChangeListener(this);
		select_bt.setOnFocusChangeListener(this);
		select_handshank.setOnClickListener(this);
		select_wifi.setOnClickListener(this);
		select_bt.setOnClickListener(this);	
	}
	@Override
	public void onClick(View v) {
		// Copied into a final local so the listener can still read it when the animation ends
		// later.
		final int id=v.getId();
		final Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.wave_scale);
        v.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
				switch(id){
				case R.id.devices_handshank:
					// Built on the parent's static context; its single button only dismisses the
					// dialog.
					CustomDialog.Builder customBuilder=new CustomDialog.Builder(DevicesManagerMainActivity.mContext);  
					customBuilder.setMessage(R.string.dialogMessage).setPositiveButton(R.string.Ensure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(dialog!=null){
							dialog.dismiss();
						}				
						}
					});
					customBuilder.show(0);
					break;			
				case R.id.devices_wifi:
					father.setCurrentTab(father.STATE_CONNECTPAGE);
					break;
				case R.id.devices_bt:
					father.setCurrentTab(father.STATE_BTSELECT);
					break;			
				}
				
            }
        });
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) 
		{
		case R.id.devices_handshank:
			if(hasFocus)
			{
				now_focus_button=select_handshank_focus;
			}		
			break;
		case R.id.devices_wifi:
			if(hasFocus)
			{
				now_focus_button=select_wifi_focus;
			}		
			break;
		case R.id.devices_bt:
			if(hasFocus){
				now_focus_button=select_bt_focus;			
			}		
			break;			
		}
	}
	@Override  
    public boolean dispatchKeyEvent(KeyEvent event) {  
		LOG.d(DBG, TAG, "dispatchKeyEvent: "+event.toString());
		// A left press while the first button has focus sets the shared flag; unlike up and down,
		// the event is still passed on to super.
		if((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) &&
				event.getAction() == KeyEvent.ACTION_DOWN)
			if(now_focus_button==select_handshank_focus){
				Common.equipmentControlToMainActivity=true;
			}

		// Up and down presses are consumed here, so the keypad never moves focus vertically;
		// releases and all other keys go to super.
		if((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) &&
				event.getAction() == KeyEvent.ACTION_DOWN){
			return true;
		}
		if((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) &&
				event.getAction() == KeyEvent.ACTION_DOWN){
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
