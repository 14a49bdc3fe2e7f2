/*
 * Collects a feedback report from eight toggleable problem labels, a free-text field, a contact
 * entry and an optional picture, and sends it through the feedback agent's default conversation.
 * Label clicks flip the ckq flags and swap backgrounds. The submit button runs
 * syncFeedbackUserInfo, which validates and routes the contact, then calls sendMsgToDev for the
 * text and, once an upload finishes, for the picture. Each send syncs with this activity as the
 * listener, so onSendUserReply closes the screen and onDestroy shows the success toast.
 */
package com.nornezo.wasuvideoplayer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;
import com.nornezo.wasuvideoplayer.components.TakePhotoPopWin;
import com.nornezo.wasuvideoplayer.model.ThumbBean;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.utils.NetWork;
import com.nornezo.wasuvideoplayer.utils.ShowMessage;
import com.nornezo.wasuvideoplayer.utils.UMengB;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 反馈界面
 */
@ContentView(R.layout.activity_feedback_layout)
public class FeedbackActivity extends TakePhotoActivity implements View.OnClickListener, SyncListener{
	@ViewInject(R.id.title_txt)
	private TextView title_txt;
	@ViewInject(R.id.btn_back)
	private Button btn_back;
	@ViewInject(R.id.check_text_q1)
	private TextView checkTextQ1;
	@ViewInject(R.id.check_text_q2)
	private TextView checkTextQ2;
	@ViewInject(R.id.check_text_q3)
	private TextView checkTextQ3;
	@ViewInject(R.id.check_text_q4)
	private TextView checkTextQ4;
	@ViewInject(R.id.check_text_q5)
	private TextView checkTextQ5;
	@ViewInject(R.id.check_text_q6)
	private TextView checkTextQ6;
	@ViewInject(R.id.check_text_q7)
	private TextView checkTextQ7;
	@ViewInject(R.id.check_text_q8)
	private TextView checkTextQ8;
	/**
	 * Selection flags, one per problem label; each starts false and only onClick changes it, with
	 * a gray background meaning selected.
	 */
	private boolean ckq1,ckq2,ckq3,ckq4,ckq5,ckq6,ckq7;
	private boolean ckq8 = false;
	@ViewInject(R.id.contacts_edit)
	private EditText contacts_edit;
	@ViewInject(R.id.other_problem_eidt)
	private EditText other_problem_eidt;
	
	@ViewInject(R.id.operateImg)
	private ImageButton operateImg;
	@ViewInject(R.id.feedbackImg)
	private ImageView feedbackImg;

	/**
	 * Picker popup for camera or album; its delete action clears thumBean and restores the
	 * placeholder, so a non-null thumBean always means a picture is attached.
	 */
	private TakePhotoPopWin popWin;
	private ThumbBean thumBean;

	private FeedbackAgent agent;  
	private static final String KEY_UMENG_CONTACT_INFO_PLAIN_TEXT = "plain";
	private Conversation conversation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// If the agent cannot be built, finish() is requested but the rest of setup still runs, so
		// agent stays null until the activity is gone.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_layout);
		ViewUtils.inject(this);
		try{
			agent = new FeedbackAgent(this);
		}catch(Exception e){
			e.printStackTrace();
			this.finish();
		}
		//选择问题复选框
		checkTextQ1.setOnClickListener(this);
		checkTextQ2.setOnClickListener(this);
		checkTextQ3.setOnClickListener(this);
		checkTextQ4.setOnClickListener(this);
		checkTextQ5.setOnClickListener(this);
		checkTextQ6.setOnClickListener(this);
		checkTextQ7.setOnClickListener(this);
		checkTextQ8.setOnClickListener(this);//其他问题
		btn_back.setOnClickListener(this);
		title_txt.setText("用户反馈");//标题
		operateImg.setOnClickListener(this);//上传图片
		findViewById(R.id.fbSubmitBtn).setOnClickListener(this);//提交按钮
		
		//弹出拍照，相册框
		popWin = new TakePhotoPopWin(operateImg, this);
		popWin.setChoiceButtonClickedListener(new TakePhotoPopWin.OnDelClickedListener(){
			@Override
			public void onClicked() {
				if(thumBean != null){
					thumBean = null;
					operateImg.setBackgroundResource(R.drawable.feedback_placeholder);
					feedbackImg.setImageBitmap(null);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			PanelManage.getInstance().PopView(null);
			break;
		case R.id.check_text_q1:
			if(ckq1){
				ckq1 = false;
				checkTextQ1.setBackgroundResource(R.drawable.gray_line_white_bg);
			}else{
				ckq1 = true;
				checkTextQ1.setBackgroundResource(R.drawable.gray_line_gray_bg);
			}
			break;
		case R.id.check_text_q2:
			if(ckq2){
				ckq2 = false;
				checkTextQ2.setBackgroundResource(R.drawable.gray_line_white_bg);
			}else{
				ckq2 = true;
				checkTextQ2.setBackgroundResource(R.drawable.gray_line_gray_bg);
			}
			break;
		case R.id.check_text_q3:
			if(ckq3){
				ckq3 = false;
				checkTextQ3.setBackgroundResource(R.drawable.gray_line_white_bg);
			}else{
				ckq3 = true;
				checkTextQ3.setBackgroundResource(R.drawable.gray_line_gray_bg);
			}
			break;
		case R.id.check_text_q4:
			if(ckq4){
				ckq4 = false;
				checkTextQ4.setBackgroundResource(R.drawable.gray_line_white_bg);
			}else{
				ckq4 = true;
				checkTextQ4.setBackgroundResource(R.drawable.gray_line_gray_bg);
			}
			break;
		case R.id.check_text_q5:
			if(ckq5){
				ckq5 = false;
				checkTextQ5.setBackgroundResource(R.drawable.gray_line_white_bg);
			}else{
				ckq5 = true;
				checkTextQ5.setBackgroundResource(R.drawable.gray_line_gray_bg);
			}
			break;
		case R.id.check_text_q6:
			if(ckq6){
				ckq6 = false;
				checkTextQ6.setBackgroundResource(R.drawable.gray_line_white_bg);
			}else{
				ckq6 = true;
				checkTextQ6.setBackgroundResource(R.drawable.gray_line_gray_bg);
			}
			break;
		case R.id.check_text_q7:
			if(ckq7){
				ckq7 = false;
				checkTextQ7.setBackgroundResource(R.drawable.gray_line_white_bg);
			}else{
				ckq7 = true;
				checkTextQ7.setBackgroundResource(R.drawable.gray_line_gray_bg);
			}
			break;
		case R.id.check_text_q8:
			if(ckq8){
				ckq8 = false;
				checkTextQ8.setBackgroundResource(R.drawable.gray_line_white_bg);
			}else{
				ckq8 = true;
				checkTextQ8.setBackgroundResource(R.drawable.gray_line_gray_bg);
			}
			break;
		case R.id.operateImg://拍照、相册按钮
			// Passes 1 when a picture is already attached and 0 otherwise; the isShowing check
			// keeps repeated taps from reopening an open popup.
			if(!popWin.isShowing())
				popWin.showAtBottom(thumBean == null? 0:1);
			break;
		case R.id.fbSubmitBtn://提交按钮
			syncFeedbackUserInfo();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 同步用户信息。
	 */
	private void syncFeedbackUserInfo() {
		// Starts from the agent's stored user info and contact map when present, so new contact
		// keys are added to what was saved before rather than replacing the whole map.
		UserInfo info = agent.getUserInfo();
		if (info == null) {
			info = new UserInfo();
		}

		Map<String, String> contact = info.getContact();
		if (contact == null) {
			contact = new HashMap<String, String>();
		}
		
		StringBuilder contact_info = new StringBuilder();//发送者反馈的问题
		// Each selected label adds its text plus a comma, and the trimmed free text comes last;
		// with labels A and C selected and "lag" typed, the result is "A,C,lag".
		contact_info.append(ckq1?checkTextQ1.getText().toString()+",":"");
		contact_info.append(ckq2?checkTextQ2.getText().toString()+",":"");
		contact_info.append(ckq3?checkTextQ3.getText().toString()+",":"");
		contact_info.append(ckq4?checkTextQ4.getText().toString()+",":"");
		contact_info.append(ckq5?checkTextQ5.getText().toString()+",":"");
		contact_info.append(ckq6?checkTextQ6.getText().toString()+",":"");
		contact_info.append(ckq7?checkTextQ7.getText().toString()+",":"");
		contact_info.append(ckq8?checkTextQ8.getText().toString()+",":"");
		final String otherq = other_problem_eidt.getText().toString().trim();//其他问题
		contact_info.append(otherq);
		final String contactstr = contacts_edit.getText().toString().trim();//联系方式
		
		// Nothing selected and an empty free-text field give an empty string, so the user is asked
		// to pick or describe a problem before anything else is checked.
		if(contact_info.toString().equals("")){
			ShowMessage.TostMsg("请选择或写下您要反馈的问题");
			return;
		}
		
		//联系方式
		if(isMobileNO(contactstr)){
			contact.put("phone", contactstr);
		}else if(isEmail(contactstr)){
			contact.put("email", contactstr);
		}else if(isQQ(contactstr)){
			contact.put("qq", contactstr);
		}else{
			if(contactstr.isEmpty()){
				ShowMessage.TostMsg("请留下您的联系方式");
			}else{
				ShowMessage.TostMsg("请留下您正确的联系方式");
			}
			return;
		}
		
		//无网络不提交
		if(!NetWork.isNetworkAvailable(this)){
			ShowMessage.TostMsg("当前网络异常无法提交");
			return;
		}
		
		// Contact info is attached to the agent only after every check passes, so a rejected
		// submit leaves the stored info unchanged.
		info.setContact(contact);
		agent.setUserInfo(info);
		conversation = agent.getDefaultConversation();
	    //发送反馈数据
		if(thumBean != null && thumBean.getmPhotoUri() != null){//上传图片
			// The text is sent before the upload starts. The Handler is created here on the main
			// thread, so the upload result arrives there and its msg.obj string goes out as a
			// second, image reply.
			sendMsgToDev(contact_info.toString(), "text_reply");
			if(UMengB.canUpload(this, thumBean.getmPhotoUri())){
				UMengB.uploadImage(this, thumBean.getmPhotoUri(), "R"+UUID.randomUUID().toString(), new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						sendMsgToDev((String)msg.obj, "image_reply"); 
					}
				});
			}
		}else{//未上传图片
			sendMsgToDev(contact_info.toString(), "text_reply");
		}
	}
	
	/**
	 * Adds one user reply of the given type; any other type adds nothing but still syncs. Each
	 * call also starts a background thread that pushes the contact info, so a submit with a
	 * picture syncs and updates twice.
	 */
	public void sendMsgToDev(String replyMsg, String type){
		if(type.equals("text_reply")){//文本信息
			conversation.addUserReply(replyMsg);// 添加反馈内容到会话中
		}else if(type.equals("image_reply")){//图片
			conversation.addUserReply("", replyMsg, "image_reply", -1);
		}
		conversation.sync(this); // 开始与开发者同步反馈数据。
		new Thread(new Runnable() { // 把用户填写的联系方式同步到服务器上。
			@Override
			public void run() {
				agent.updateUserInfo();
			}
		}).start();
	}
	
	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	@Override
	public int getPanelID() {
		return 0;
	}
	/**
	 * 通过拍照、相册选择返回图片
	 */
	@Override
	public void doGetThumb(final ThumbBean thumBean) {
		if(thumBean != null){
			this.thumBean = thumBean;
			new Thread(new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							operateImg.setBackgroundResource(R.drawable.feedback_img_edit);
							feedbackImg.setImageBitmap(thumBean.getBitmap());
						}
					});
				}
			}).start();
		}
	}
	
	private String createReplyId() {
		return "R" + UUID.randomUUID().toString();
	}

	/**
	点反馈后界面自动关闭
	 */
	boolean isSuccess = false;
	@Override
	public void onSendUserReply(List<Reply> replyList) {
		if (replyList != null && replyList.size() >= 1) {
			isSuccess = true;
			this.finish();
		}
	}
	@Override
	public void onReceiveDevReply(List<Reply> list) {}
	
	@Override
	protected void onDestroy() {
		if(isSuccess){
			ShowMessage.TostMsg("反馈成功！");
		}
		super.onDestroy();
	}
	
	/*
	 * 手机号码
	 */
	public static boolean isMobileNO(String mobiles) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	/**
	 * 判断email格式是否正确
	 * 
	 * @param email
	 * @return
	 */
	public static boolean isEmail(String email) {
		if (null == email || "".equals(email))
			return false;
		Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"); //复杂匹配
		Matcher m = p.matcher(email);
		return m.matches();
	}

	/**
	 * 判断qq格式是否正确
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isQQ(String str) {
		// Whole-string match on five to ten digits; an eleven-digit phone number never reaches
		// this check because isMobileNO accepts it first.
		Pattern pattern = Pattern.compile("[0-9]{5,10}");
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}
}
