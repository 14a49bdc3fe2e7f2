/*
 * Shows a VIP prompt over the player with a message, a login button and a VIP button. The view
 * inflates its own layout into this RelativeLayout and routes both button clicks to its own
 * onClick, while the owner calls reflashStatus to match the text and the login button to the
 * current login state.
 */
package com.nornezo.wasuvideoplayer.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.utils.Tools;

public class PlayerVipLoginView extends RelativeLayout implements View.OnClickListener{
	Context mContext;
	Button btn_login;
	Button btn_vip;
	TextView txt_msg;

	private boolean isVip = false;
	
	public PlayerVipLoginView(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext = context;
		initView();
		initEvent();
	}

	
	private void initView() {
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.view_player_vip_login, this, true);    //xml--view
		txt_msg = (TextView)convertView.findViewById(R.id.txt_msg);
		btn_login = (Button)convertView.findViewById(R.id.btn_login);
		btn_vip = (Button)convertView.findViewById(R.id.btn_vip);
	}
	
	/**刷新登录状态*/
	public void reflashStatus(){
		// When the user is logged in, the login button is removed with GONE and only the VIP
		// button is left.
		if(Tools.isLogin()){
			txt_msg.setText("VIP会员专享");
			btn_login.setVisibility(View.GONE);
		}else{
			txt_msg.setText("VIP会员免费看");
			btn_login.setVisibility(View.VISIBLE);
		}
	}
	
	private void initEvent(){
		btn_login.setOnClickListener(this);
		btn_vip.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
      switch (v.getId()) {
	case R.id.btn_vip:
		// A VIP user simply hides this prompt; otherwise a logged-in user opens one panel and a
		// guest opens the same panel the login button opens.
		if(!Tools.isVip()){
			if(Tools.isLogin()){
				PanelManage.getInstance().PushView(35,null);
			}else{
				PanelManage.getInstance().PushView(30,null);
			}
		}else{
			setVisibility(View.GONE);
		}
        break;
	case R.id.btn_login:
		PanelManage.getInstance().PushView(30,null);
		break;
	default:
		break;
	}
	}

}
