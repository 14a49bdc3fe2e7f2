/*
 * Hosts one category's listing in R.id.content: a LivePagersFragment when the current category's
 * name is "直播", otherwise an AssertPagersFragment. onCreate reads the "CATEGORY" extra, then calls
 * initViews, initEvents, initDatas and setFragment in that order. initEvents must run before
 * setFragment because it assigns mFragManager. Tapping the top layout opens a CategoryPopupView
 * over Constants.categoryMainList, and a pick either reloads the current asset fragment or swaps
 * fragments. On first launch a full-screen guide overlay is added until tapped, tracked by the
 * "asset_list_guide" preference.
 */
package com.nornezo.wasuvideoplayer;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.sdk.https.HttpDataClient;
import com.nornezo.sdk.models.item.FilterInfo;
import com.nornezo.wasuvideoplayer.components.CategoryPopupView;
import com.nornezo.wasuvideoplayer.fragment.AssertPagersFragment;
import com.nornezo.wasuvideoplayer.fragment.LivePagersFragment;
import com.nornezo.wasuvideoplayer.model.CategoryDO;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description  直播、点播列表页面
 */
public class AssertListActivity extends RootFragmentActivity{
	
	public static boolean isShowErrorToast = false;
	
	@ViewInject(R.id.btn_back)
	private  Button 	btn_back					= null;
	@ViewInject(R.id.top_name)
	private  TextView 	topName 					= null;
	@ViewInject(R.id.top_layout)
	LinearLayout 		topLayout   				= null;
	@ViewInject(R.id.imgvSanjiaoxing)
	ImageView 			imgvSanjiaoxing   			= null;
	@ViewInject(R.id.layout03)
	RelativeLayout 		layout03   					= null;
	@ViewInject(R.id.live_search)
	private ImageView 	search        				= null;
	
	/**
	 * Built lazily on the first tap of topLayout and set back to null after every pick, so the
	 * next tap builds a fresh popup that receives the current mPopCategoryIndex.
	 */
	CategoryPopupView   popupView 					= null;
	/**
	 * Serves both as the popup position and as mCategoryType.index. initDatas overwrites it from
	 * the category, and the popup listener compares clicked positions against it.
	 */
	private int mPopCategoryIndex = 0;
	private  int 		currIndex 					= 0;
	private int 		offset						=0;
	private String 		filterStr 					= "time";
	private int 		bottomLineWidth;
	
	AssertPagersFragment mAssertFragment;
	LivePagersFragment   mLiveFragment;
	private FragmentManager              mFragManager;
	FilterInfo 			 mFilterInfo;
	
	CategoryDO           mCategoryType;
	private Resources 	 resources;
	private int 		 position_one;
	private int 		 position_two;

	private String type = "";
	private String area = "";
	private String year = "";
	private Map<String, String> filterMap = new HashMap<String, String>();
	/**
	 * Used as the fallback when no category is given. Its index also decides whether a category
	 * switch crosses into or out of the live fragment.
	 */
	CategoryDO           mLiveCategory = Constants.getCategory("直播", null, null);
	CategoryDO           mChargeCategory = Constants.getCategory("付费", null, null);

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_assert_list);
		ViewUtils.inject(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 屏幕固定为纵向
		// May be null when the activity is opened without this extra; initDatas then derives a
		// category from the intent URI or falls back to mLiveCategory.
		mCategoryType=(CategoryDO) this.getIntent().getSerializableExtra("CATEGORY");
		initViews();
		initEvents();
		initDatas();
		// setFragment dereferences mCategoryType.name. It relies on initDatas having replaced a
		// null category, which initDatas only does when topName was injected.
		setFragment(mPopCategoryIndex);
		
		// A stored 0, or no stored value, means the guide has not been dismissed. The cast assumes
		// the preference holds an Integer.
		int landGuide=(Integer) SharedPreferencesUtils.getInstance().get("asset_list_guide",0);
		if(landGuide==0){
			final LinearLayout rl = new LinearLayout(this);  
			rl.setBackgroundResource(R.drawable.guide_asset_list);
			LinearLayout.LayoutParams   rd  = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT , ViewGroup.LayoutParams.FILL_PARENT);
			// 自定义View的事件监听 
	        rl.setOnClickListener(new OnClickListener() {  
	            @Override  
	            public void onClick(View v) {  
	            	// Hiding the overlay and storing 1 together keep the guide from reappearing,
	            	// both now and on later launches.
	            	v.setVisibility(View.GONE);
	            	SharedPreferencesUtils.getInstance().put("asset_list_guide", 1);
	            }  
	        });  
	          
	        // 添加到当前的Window  
	        addContentView(rl, rd); 
			
		}
	}

	  
    @Override  
    protected void onRestoreInstanceState(Bundle savedInstanceState) {  
        super.onRestoreInstanceState(savedInstanceState);   //不要遗忘了调用该方法
    }  
    
    @Override  
    public Object onRetainCustomNonConfigurationInstance() {  
        return super.onRetainCustomNonConfigurationInstance();
    }  

	

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		HttpDataClient.cancel(MyApplication.context);
		super.onDestroy();
	}

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public int getPanelID() {
		return 29;
	}
	
	protected void initViews(){
		// Charged categories (isCharge == 1) hide the search icon. The popup listener repeats the
		// same rule after every switch.
		if(mCategoryType != null && 1 == mCategoryType.isCharge){
			search.setVisibility(View.INVISIBLE);
		}else{
			search.setVisibility(View.VISIBLE);
		}
	}
	
	protected void initEvents(){
		search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		btn_back.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PopView(null);
			}
		});
		topLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null == popupView){
					popupView = new CategoryPopupView(AssertListActivity.this, imgvSanjiaoxing,Constants.categoryMainList,popupItemListener,mPopCategoryIndex);
				}
				popupView.togglePopupView(v);
			}
		});
		// setFragment uses this manager, so this assignment must happen before the first
		// setFragment call in onCreate.
		mFragManager = getSupportFragmentManager();
	}
	
	private OnItemClickListener popupItemListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The popup is dropped so the next open rebuilds it with the updated selection index.
			popupView.getPopupWindow().dismiss();
			popupView = null;
			// The category is taken even when the same position is picked again. In that case only
			// the search icon visibility is refreshed below.
			mCategoryType=Constants.categoryMainList.get(position);
			if(mPopCategoryIndex != position){
				
				// When neither the old nor the new index is the live category's index, the asset
				// fragment stays in place and reloads with the new category. Example: going from
				// the live index to position 2 takes the else branch, and setFragment then
				// replaces the live fragment with an asset fragment.
				if(mPopCategoryIndex != mLiveCategory.index && position != mLiveCategory.index){
					mPopCategoryIndex = position;
					initDatas();
					mAssertFragment.refleshData(mCategoryType);
				}else{
					mPopCategoryIndex = position;
					initDatas();
					setFragment(mPopCategoryIndex);
				}
			}
			if(1 == mCategoryType.isCharge){
				search.setVisibility(View.INVISIBLE);
			}else{
				search.setVisibility(View.VISIBLE);
			}
		}
	};
	
	private void initDatas(){
		
		// Only while no category is set yet (a screen opened by a link): when the launching
		// intent's host contains "column" and its path contains "3d", mCategoryType becomes the
		// category with type_name "3d". A later category switch keeps the category chosen.
		if(mCategoryType == null && this.getIntent() != null && this.getIntent().getData() != null){
			if(this.getIntent().getData().getHost() != null && this.getIntent().getData().getPath() != null){
				String host = this.getIntent().getData().getHost();
				String path = this.getIntent().getData().getPath();
				if(host.contains("column")){
					if(path.contains("3d")){
						mCategoryType=Constants.getCategory(null, null, "3d");
					}
				}
			}
		}
		
		// The null fallback and the index sync only happen when topName was injected. With a named
		// category, mPopCategoryIndex is reset to mCategoryType.index, replacing the position just
		// set by the popup listener.
		if(topName!=null){
			if(mCategoryType == null){
				mCategoryType = mLiveCategory;
			}
			if(mCategoryType.name!=null){
				topName.setText(mCategoryType.name);
				mPopCategoryIndex = mCategoryType.index;
			}
		}

	}
	
	/**
	 * Chooses the fragment from mCategoryType.name, not from the index argument.
	 */
	public void setFragment(int index){
		// Fragment 切换
		FragmentTransaction transaction = mFragManager.beginTransaction();
		
		// Clears the whole back stack first, so the replace below leaves no earlier entries
		// behind.
		mFragManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		if("直播".equals(mCategoryType.name)){
			if(mLiveFragment == null){
				mLiveFragment = LivePagersFragment.newInstance("");
			}
			transaction.replace(R.id.content, mLiveFragment);
			// Dropping the other fragment's reference means returning to it later builds a new
			// instance through newInstance.
			mAssertFragment = null;
		}else{
			if(mAssertFragment == null){
				mAssertFragment = AssertPagersFragment.newInstance(mCategoryType);
			}else{
				// An existing asset fragment is reused and handed the new category instead of
				// being recreated.
				mAssertFragment.refleshData(mCategoryType);
			}
			
			
			transaction.replace(R.id.content, mAssertFragment);
			mLiveFragment = null;
		}
		// Plain commit throws if called after the activity has saved its state, so this must run
		// while the activity is active.
		transaction.commit();
	}
	
}
