/*
 * Runs the first-launch guide. onCreate fills a ViewPager with two inflated image pages and a
 * final GuideItemView, and adds one indicator dot per page. onPageSelected keeps the dots in step
 * with the current page. The last page receives this activity's Handler, and an MSG_GUIDE_DONE
 * message arriving at handleMessage calls goMain. goMain stores isFirstIn as "FALSE" and replaces
 * this screen with TabActivity.
 */
package com.nornezo.wasuvideoplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nornezo.wasuvideoplayer.adapter.DetailViewPagerAdapter;
import com.nornezo.wasuvideoplayer.components.GuideItemView;
import com.nornezo.wasuvideoplayer.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的引导页：前两页为图片，最后一页为GuideItemView，点击其按钮后进入主界面
 */
public class GuideActivity extends Activity implements Handler.Callback {

	/**
	 * GuideItemView按钮点击后发送的消息
	 */
	private static final int MSG_GUIDE_DONE = 99;

	private ViewPager mViewPager = null;
	private LinearLayout mDotLayout = null;
	private List<View> mViews = null;
	private List<ImageView> mDots = null;
	private Handler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_layout);

		// Created before the pages because GuideItemView takes it in its constructor;
		// Handler(this) delivers messages on the main thread to handleMessage.
		mHandler = new Handler(this);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mDotLayout = (LinearLayout) findViewById(R.id.ll);

		LayoutInflater inflater = LayoutInflater.from(this);
		mViews = new ArrayList<View>();
		// Inflated with a null parent, so the pages get their layout params only when the adapter
		// adds them to the pager.
		mViews.add(inflater.inflate(R.layout.guide_img1_layout, null));
		mViews.add(inflater.inflate(R.layout.guide_img2_layout, null));
		mViews.add(new GuideItemView(this, mHandler));

		// 每页一个圆点，当前页的圆点为选中状态
		mDots = new ArrayList<ImageView>();
		// The dot count follows mViews.size(), so adding a page adds a dot; only dot 0 starts
		// selected, matching the pager's first page.
		int size = mViews.size();
		for (int i = 0; i < size; i++) {
			ImageView dot = new ImageView(this);
			dot.setImageResource(R.drawable.guide_dot_selector);
			dot.setPadding(8, 0, 8, 0);
			dot.setSelected(i == 0);
			mDotLayout.addView(dot);
			mDots.add(dot);
		}

		mViewPager.setAdapter(new DetailViewPagerAdapter(mViews));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				int len = mDots.size();
				for (int i = 0; i < len; i++) {
					// Exactly one dot ends up selected: for position 2, dots 0 and 1 turn off and
					// dot 2 turns on.
					mDots.get(i).setSelected(i == position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 引导结束：记录已不是首次启动，进入主界面
	 */
	private void goMain() {
		// The flag is saved before leaving; finish() then drops the guide from the back stack, so
		// Back from the main screen does not return here.
		SharedPreferencesUtils.getInstance().put("isFirstIn", "FALSE");
		Intent intent = new Intent();
		intent.setClass(GuideActivity.this, TabActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_GUIDE_DONE:
			goMain();
			break;
		default:
			break;
		}
		// False lets the Handler's own handleMessage also run, and for a plain Handler it does
		// nothing.
		return false;
	}
}
