/*
 * A download screen with two tabs. Tab 0 shows DownloadFinishFragment and tab 1 shows
 * DownloadStillFragment, both in R.id.content; a switch hides both and then shows or adds the
 * chosen one. The selected tab lives in actionType, which is saved to and restored from the
 * instance state. Fragments are found again by tag, so recreation reuses them instead of adding
 * copies. While resumed, a Runnable re-posts itself every TIME milliseconds to refresh the
 * free-space display; onPause removes it. Registered edit listeners are told the index when their
 * tab is selected.
 */
package com.nornezo.wasuvideoplayer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.wasuvideoplayer.fragment.DownloadFinishFragment;
import com.nornezo.wasuvideoplayer.fragment.DownloadStillFragment;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.utils.AndroidDevices;
import com.nornezo.wasuvideoplayer.utils.Constants;

@ContentView(R.layout.activity_download_operation_tab)
public class DownloadOperationTabActivity extends RootFragmentActivity implements Handler.Callback {

	@ViewInject(R.id.btn_back)
	private Button   btn_back                 = null;
	@ViewInject(R.id.editStill)
	private Button   editStill                = null;
	@ViewInject(R.id.editFinish)
	private Button   editFinish               = null;
	@ViewInject(R.id.tabDownBtn)
	private Button   tabDownBtn               = null;
	@ViewInject(R.id.tabStillDownBtn)
	private Button   tabStillDownBtn          = null;
	@ViewInject(R.id.local_disk_count_text)
	private TextView counttext                = null;
	@ViewInject(R.id.title_txt)
	private TextView title_txt                = null;
	@ViewInject(R.id.local_disk_count_avi)
	private ImageView diskavi                 = null;
	
	private OnEditButtonClickedListener buttonClickedListener;  
	private OnEditButton1ClickedListener button1ClickedListener; 
	private DownloadFinishFragment      finishFragment;
	private DownloadStillFragment       stillFragment;
	/**
	 * Being static, it holds the manager of the most recently created instance of this activity.
	 */
	public static FragmentManager              fragmentManager               ;

	public boolean isEdit = false;
	/**
	 * Defaults to 1, so a fresh open shows tab 1 (stillFragment) unless a saved state restores
	 * another tab.
	 */
	private int actionType 					  = 1;
	private String pid = "";
	/**
	 * Milliseconds between refreshes of the disk-space display.
	 */
	private int TIME = 2000;
	
	
	/**
	 * Handles no specific message codes; it is used to post and remove the refresh runnable.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (null != msg) {
				switch (msg.what) {

				default:
					break;
				}
			}
		};
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Re-posting before refleshData keeps the loop going even when the refresh throws,
				// since the exception is caught and printed.
				handler.postDelayed(this, TIME);
				refleshData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		setListener();
		if (savedInstanceState != null) {
	          actionType= savedInstanceState.getInt("actionType");
	      }
		fragmentManager = getSupportFragmentManager();
		// The tags match those passed to transaction.add in setTabSelection. Finding surviving
		// fragments here stops setTabSelection from adding a second copy after recreation.
		finishFragment = (DownloadFinishFragment) fragmentManager.findFragmentByTag("finishFragment");
		stillFragment = (DownloadStillFragment) fragmentManager.findFragmentByTag("stillFragment");
		setTabSelection(actionType);
		title_txt.setText("下载");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("actionType", actionType);
		super.onSaveInstanceState(outState);
	}

	private void setListener(){
		btn_back.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PopView(null);
			}
		});
		
		tabDownBtn.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				setTabSelection(0);
			}
		});
		tabStillDownBtn.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				setTabSelection(1);
			}
		});
	}
	

	
	@Override
	protected void onResume() {
		super.onResume();
		// The first refresh comes after 1 second, then every TIME ms. onPause removes the pending
		// post, so one resume/pause pair keeps a single loop running.
		handler.postDelayed(runnable, 1000); // 打开定时器，1秒后执行runnable操作,用于刷新UI界面
	}
	
	private void refreshDiskCount() {
		AndroidDevices.showSpaceFree(counttext, diskavi);
	}
	
    private void refleshData() {
        // With no downloads in Constants.downloads, the disk-space display is left unchanged.
        if (Constants.downloads.size() > 0) {
            refreshDiskCount();
        }
    }
    
	@Override
	protected void onPause() {
		if (null != handler) {
			handler.removeCallbacks(runnable);
		}
		super.onPause();
	}
	

	
	private void setTabSelection(int index) {
		// Recorded first so onSaveInstanceState saves whichever tab was last selected.
		actionType = index;
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		switch (index) {
		case 0:
			if (null != buttonClickedListener) {
				buttonClickedListener.onClicked(index);
			}
			tabDownBtn.setBackgroundColor(getResources().getColor(R.color.download_tab_bg));
			tabDownBtn.setTextColor(getResources().getColor(R.color.white));
			
			if (finishFragment == null) {
				finishFragment = new DownloadFinishFragment();
				// This tag is what onCreate looks up after recreation.
				transaction.add(R.id.content, finishFragment, "finishFragment");
			} else {
				transaction.show(finishFragment);
			}
			// isSelectFragment marks which fragment is current; the other fragment's flag is
			// cleared when it exists.
			finishFragment.isSelectFragment = true;
			if(null != stillFragment)
			stillFragment.isSelectFragment = false;
			break;
		case 1:
			if (null != button1ClickedListener) {
				button1ClickedListener.onClicked(index);
			}
			
			tabStillDownBtn.setBackgroundColor(getResources().getColor(R.color.download_tab_bg));
			tabStillDownBtn.setTextColor(getResources().getColor(R.color.white));
			
			if (stillFragment == null) {
				stillFragment = new DownloadStillFragment();
				stillFragment.isSelectFragment = true;
				transaction.add(R.id.content, stillFragment, "stillFragment");
			} else {
				stillFragment.isSelectFragment = true;
				transaction.show(stillFragment);
			}
			if(null != finishFragment)
			finishFragment.isSelectFragment = false;
			break;
		// Any other index only resets the tab colors and hides both fragments, leaving the content
		// area empty.
		default:
			break;
		}
		// Lets a switch proceed even after state has been saved, at the cost of that switch
		// possibly not being restored.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 清空TAB的颜色为初始状态
	 */
	private void clearSelection() {
		tabStillDownBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
		tabStillDownBtn.setTextColor(getResources().getColor(R.color.download_tab_text_normal));
		tabDownBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
		tabDownBtn.setTextColor(getResources().getColor(R.color.download_tab_text_normal));
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (finishFragment != null) {
			transaction.hide(finishFragment);
		}
		if (stillFragment != null) {
			transaction.hide(stillFragment);
		}
	}
	/********************* 接口定义 ********************/
	public interface OnEditButtonClickedListener { 
        /**
         * Called with the tab index (0) when tab 0 is selected. Only one listener is held, and a
         * later setter call replaces it.
         */
        void onClicked(int type);
    }
	
	public interface OnEditButton1ClickedListener { 
        /**
         * Called with the tab index (1) when tab 1 is selected, under the same single-listener
         * rule.
         */
        void onClicked(int type);
    }
	
	


	/********************* 接口实现 ********************/
	
	public void setEditButtonClickedListener(OnEditButtonClickedListener editButtonClickedListener) { 
        buttonClickedListener = editButtonClickedListener;
    }
	
	public void setEditButton1ClickedListener(OnEditButton1ClickedListener editButtonClickedListener) { 
        button1ClickedListener = editButtonClickedListener;
    }

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public int getPanelID() {
		return 0;
	}


	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

}
