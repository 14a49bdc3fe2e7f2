/*
 * Runs a search panel with a text field, delayed suggestions, a stored list of recent words, a
 * grid of hot words and a result list that can carry a header of up to three featured items. A
 * search starts from the icon, the keyboard search action, a history row, a hot word or a
 * suggestion. Each of these builds a keyword request whose reply comes back to MyHandler. The same
 * handler also receives two delayed messages posted by the activity itself, one for the keyboard
 * and one for suggestions. The recent words live in the shared Constants.searchHistoryWords list
 * and are written to preferences after every change. drawHeader fills the header for whichever
 * category filter is picked, and gotoActivity opens a detail panel for a tapped item.
 */
package com.nornezo.wasuvideoplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.wasuvideoplayer.adapter.SearchAdapter;
import com.nornezo.wasuvideoplayer.adapter.SearchHotAdapter;
import com.nornezo.wasuvideoplayer.components.MyProgressDialog;
import com.nornezo.wasuvideoplayer.model.ListAmuseDO;
import com.nornezo.wasuvideoplayer.model.SearchSuggestionDO;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.request.Request;
import com.nornezo.wasuvideoplayer.request.builder.SearchBuild;
import com.nornezo.wasuvideoplayer.request.builder.SearchHotBuild;
import com.nornezo.wasuvideoplayer.request.builder.SearchSuggestionBuild;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.SharedPreferencesUtils;
import com.nornezo.wasuvideoplayer.utils.ShowMessage;
import com.nornezo.wasuvideoplayer.utils.StatisticsTools;
import com.nornezo.wasuvideoplayer.utils.Tools;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 搜索
 */
@ContentView(R.layout.activity_search)
public class SearchActivity extends RootActivity {
	/**
	 * Set in onCreate and used for history rows, the result header and the adapters, so nothing
	 * may inflate before onCreate runs.
	 */
	private LayoutInflater inflater = null;
	@ViewInject(R.id.grid_search_hot)
	private GridView hot_gridview;
	@ViewInject(R.id.search_input)
	private EditText etSearchInput = null;
	@ViewInject(R.id.layout_back)
	private LinearLayout layout_back = null;
	@ViewInject(R.id.btn_back)
	private Button btn_back = null;
	@ViewInject(R.id.img_logo)
	private ImageView img_logo = null;
	@ViewInject(R.id.imgvDel)
	private ImageView imgvDel = null;
	@ViewInject(R.id.search_icon)
	private ImageView search_icon = null;
	@ViewInject(R.id.listview_search)
	private ListView listView = null;
	@ViewInject(R.id.search_his_ly)
	private LinearLayout searchHisLy;
	@ViewInject(R.id.search_none)
	private LinearLayout searchNone;
	@ViewInject(R.id.search_top)
	private RelativeLayout searchTop;
	@ViewInject(R.id.listview_suggestion)
	private ListView suggestionList;
	/**
	 * True from a typed change until the next search: only then is a suggestion reply shown.
	 */
	private boolean suggesting = false;
	private InputMethodManager imm = null;

	/**
	 * These two codes differ from the reply codes 18/19, 36/37 and 38/39 that handleMessage also
	 * switches on, so internal timers and network replies can share one handler.
	 */
	private static final int keybord_what = 123123;
	private static final int suggestion_what = 123125;

	/**
	 * Created on the first successful result reply and reused afterwards through setData, so the
	 * list keeps a single adapter.
	 */
	private SearchAdapter sAdapter = null;

	/**
	 * Three header tiles share the screen width minus 40dp. For example, if the screen is 1080 px
	 * and 40dp comes to 120 px, each tile is (1080 - 120) / 3 = 320 px wide.
	 */
	private int sixwidth = (Constants.screen_width - Tools.dip2px(MyApplication.context, 40)) / 3;
	/**
	 * The tile height is 171/318 of the same 960 px, so 960 * 171 / 318 = 516 after integer
	 * division. Multiplying before dividing keeps the fraction from being truncated to zero. The
	 * picture area below uses 141/318, giving 425 px.
	 */
	private int sixheight = ((Constants.screen_width - Tools.dip2px(MyApplication.context, 40)) * 171) / 318;
	private int sixsubheight = ((Constants.screen_width - Tools.dip2px(MyApplication.context, 40)) * 141) / 318;
	// 过滤按钮布局参数
	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Constants.screen_width / 5,
			LinearLayout.LayoutParams.MATCH_PARENT);
	/**
	 * Network builders and the activity both post to this handler, and the Handler is created on
	 * the thread that constructs the activity, so every reply below runs on the UI thread.
	 */
	private final MyHandler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ViewUtils.inject sets the content view from the ContentView annotation and binds the
		// ViewInject fields, so the window feature must be requested before it and no injected
		// view may be touched before it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		inflater = LayoutInflater.from(this);
		StatisticsTools.sendPgy(this);
		// 获取输入法管理器用于键盘的弹出收缩
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (imm != null) {
					// Hides the keyboard from the input field's window before the panel is popped,
					// so it does not stay open over the previous panel.
					imm.hideSoftInputFromInputMethod(etSearchInput.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(etSearchInput.getWindowToken(), 0);
				}
				PanelManage.getInstance().PopView(null);

			}
		});

		imgvDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged with an empty string, which cancels any
				// pending suggestion request and hides the suggestion list.
				etSearchInput.setText("");

			}
		});
		// 搜索
		search_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				search();
			}
		});
		// 键盘的action（搜索按钮）
		etSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action starts a search. Returning false lets the editor still
				// handle the action in its default way.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
				}
				return false;
			}
		});
		// 输入停顿后取推荐词
		etSearchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit cancels the pending suggestion message and posts a new one, so only a
				// 500 ms pause sends a request. For example, typing "abc" quickly sends one
				// request for "abc" rather than three.
				mHandler.removeMessages(suggestion_what);
				suggesting = s.toString().trim().length() > 0;
				if (suggesting) {
					mHandler.sendEmptyMessageDelayed(suggestion_what, 500);
				} else {
					suggestionList.setVisibility(View.GONE);
				}
			}
		});
		// 延时弹出键盘
		if (imm != null) {
			// The keyboard message is posted only when imm exists, and the handler's keyboard case
			// relies on that when it calls imm without a check.
			mHandler.sendEmptyMessageDelayed(keybord_what, 600);
		}
		// The rows are built from a snapshot array, so later edits of the shared list by
		// addToHistory or delHistory do not change these rows.
		Object[] strs = Constants.searchHistoryWords.toArray();
		if (strs != null && strs.length > 0) {
			int leng = strs.length;
			// Rows are built from the newest entry to the oldest: addToHistory puts the newest
			// word first, so the most recent search is at the top.
			for (int i = 0; i < leng; i++) {
				final View sub = inflater.inflate(R.layout.item_search_history, null);
				TextView txt = (TextView) sub.findViewById(R.id.search_his_name);
				final String s = String.valueOf(strs[i]);
				txt.setText(s);
				FrameLayout delete = (FrameLayout) sub.findViewById(R.id.his_delete);
				// The tag carries the word, so the delete handler removes exactly that entry from
				// storage, independent of row position.
				delete.setTag(strs[i]);
				delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						searchHisLy.removeView(sub);
						delHistory((String) v.getTag());
						// The clear row is the last child. For example, with two words there are
						// three children, and deleting both leaves one, at which point the clear
						// row is removed too.
						if (searchHisLy.getChildCount() <= 1) {
							searchHisLy.removeAllViews();
						}
					}
				});
				sub.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// setText fires the text watcher, which posts a suggestion request.
						// hideSuggestion must come after it to cancel that request and reset
						// suggesting.
						etSearchInput.setText(s);
						hideSuggestion();
						SearchBuild build = new SearchBuild(mHandler);
						Map<String, Object> param = new HashMap<String, Object>();
						param.put("keyword", s);
						Request.getInstance().reuqstData(param, 0, null, build);
						// This moves the word to the front in storage. The rows on screen are
						// not reordered, because they are built only in onCreate.
						addToHistory(s);
						MyProgressDialog.display(SearchActivity.this);
					}
				});
				searchHisLy.addView(sub);
			}
			View sub_clear = inflater.inflate(R.layout.item_search_history_clear, null);
			TextView txt = (TextView) sub_clear.findViewById(R.id.search_his_name);
			txt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					searchHisLy.removeAllViews();
					clearHistory();
				}
			});
			// Inserting at index leng puts the clear row after all of the word rows.
			searchHisLy.addView(sub_clear, leng);
		}
		// 搜索推荐
		SearchHotBuild sbuild = new SearchHotBuild(mHandler);
		// Requests hot words with no parameters. The progress dialog shown here is closed by the
		// first message the handler receives.
		Request.getInstance().reuqstData(null, 0, null, sbuild);
		MyProgressDialog.display(this);
	}

	// 触发搜索
	private void search() {
		// Null, empty or whitespace-only input only shows a toast, with no request and no history
		// entry.
		if (etSearchInput.getText() == null || etSearchInput.getText().toString().trim().equals("")) {

			ShowMessage.TostMsg("请输入搜索关键字");
		} else {
			hideSuggestion();
			if (imm != null) {
				imm.hideSoftInputFromInputMethod(etSearchInput.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(etSearchInput.getWindowToken(), 0);
			}
			// The same trimmed text is both stored in the history and sent as the keyword.
			addToHistory(etSearchInput.getText().toString().trim());
			SearchBuild build = new SearchBuild(mHandler);
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("keyword", etSearchInput.getText().toString().trim());
			Request.getInstance().reuqstData(param, 0, null, build);
			MyProgressDialog.display(SearchActivity.this);
		}
	}

	/**
	 * Dispatches on msg.what. Result replies rebuild the list and header, hot-word replies fill
	 * the grid, suggestion replies fill the suggestion list, and the two internal codes show the
	 * keyboard or send a suggestion request. All of this is skipped once the weakly held activity
	 * is gone.
	 */
	private class MyHandler extends Handler {
		private final WeakReference<Context> mActivity;
		/**
		 * Remembers the header from the previous result, so that a new reply can remove it before
		 * adding another.
		 */
		private View header;

		public MyHandler(Context activity) {
			mActivity = new WeakReference<Context>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Context activity = mActivity.get();
			if (activity != null) {
				// Every message, including the internal keyboard and suggestion ones, closes the
				// progress dialog first.
				MyProgressDialog.closeDialog();
				switch (msg.what) {
				// Result replies 18 and 19 take the same path.
				case 18:
				case 19:
					if (imm != null) {
						imm.hideSoftInputFromInputMethod(etSearchInput.getWindowToken(), 0);
						imm.hideSoftInputFromWindow(etSearchInput.getWindowToken(), 0);
					}
					// Only arg1 10001 with a non-null map is treated as results. Any other reply
					// falls through to the empty-result view.
					if (msg.arg1 == 10001 && msg.obj != null) {
						final Map<String, Object> map = (Map<String, Object>) msg.obj;
						listView.setVisibility(View.VISIBLE);
						// Removing the old header before anything else keeps at most one header on
						// the list across repeated searches.
						if (header != null)
							listView.removeHeaderView(header);
						searchHisLy.setVisibility(View.VISIBLE);
						searchNone.setVisibility(View.GONE);
						// 处理顶部增加子类分类tab
						if (map.containsKey("topAllList") && map.get("topAllList") != null) {
							// A new header is inflated for each reply. Its filter listeners
							// capture this reply's map, so a tap always reads the current result
							// set.
							header = inflater.inflate(R.layout.search_top, null);
							final List<ListAmuseDO> topAllList = (List<ListAmuseDO>) map.get("topAllList");
							final Button filter1 = (Button) header.findViewById(R.id.search_filter1);
							final Button filter2 = (Button) header.findViewById(R.id.search_filter2);
							final Button filter3 = (Button) header.findViewById(R.id.search_filter3);
							final Button filter4 = (Button) header.findViewById(R.id.search_filter4);
							final Button filter5 = (Button) header.findViewById(R.id.search_filter5);
							// All five buttons share one params object of one fifth of the screen
							// width, for example 216 px on a 1080 px screen.
							filter1.setLayoutParams(params);
							filter2.setLayoutParams(params);
							filter3.setLayoutParams(params);
							filter4.setLayoutParams(params);
							filter5.setLayoutParams(params);
							final List<ListAmuseDO> cartoonList = (List<ListAmuseDO>) map.get("cartoonList");
							final List<ListAmuseDO> tvList = (List<ListAmuseDO>) map.get("tvList");
							final List<ListAmuseDO> filmList = (List<ListAmuseDO>) map.get("filmList");
							final List<ListAmuseDO> varietyList = (List<ListAmuseDO>) map.get("varietyList");

							// filter1 is always visible. Each of the other four is hidden when its
							// category list is null or empty.
							if (tvList == null || tvList.size() == 0)
								filter2.setVisibility(View.GONE);
							if (filmList == null || filmList.size() == 0)
								filter3.setVisibility(View.GONE);
							if (cartoonList == null || cartoonList.size() == 0)
								filter4.setVisibility(View.GONE);
							if (varietyList == null || varietyList.size() == 0)
								filter5.setVisibility(View.GONE);
							// When topAllList is empty, the header is inflated but gets no
							// listeners and is never added to the list.
							if (topAllList.size() > 0) {
								filter1.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										// Each filter marks itself as selected, clears the other
										// four and redraws the same header with its own category
										// list.
										filter1.setBackgroundResource(R.drawable.detail_select_bg);
										filter2.setBackgroundResource(R.drawable.detail_no_select_bg);
										filter3.setBackgroundResource(R.drawable.detail_no_select_bg);
										filter4.setBackgroundResource(R.drawable.detail_no_select_bg);
										filter5.setBackgroundResource(R.drawable.detail_no_select_bg);
										drawHeader(topAllList, header);
									}
								});
								filter2.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										filter1.setBackgroundResource(R.drawable.detail_no_select_bg);
										filter2.setBackgroundResource(R.drawable.detail_select_bg);
										filter3.setBackgroundResource(R.drawable.detail_no_select_bg);
										filter4.setBackgroundResource(R.drawable.detail_no_select_bg);
										filter5.setBackgroundResource(R.drawable.detail_no_select_bg);
										drawHeader((List<ListAmuseDO>) map.get("tvList"), header);
									}
								});
								filter3.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										filter1.setBackgroundResource(R.drawable.detail_no_select_bg);
										filter2.setBackgroundResource(R.drawable.detail_no_select_bg);
										filter3.setBackgroundResource(R.drawable.detail_select_bg);
										filter4.setBackgroundResource(R.drawable.detail_no_select_bg);
										filter5.setBackgroundResource(R.drawable.detail_no_select_bg);
										drawHeader((List<ListAmuseDO>) map.get("filmList"), header);
									}
								});
								filter4.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										filter1.setBackgroundResource(R.drawable.detail_no_select_bg);
										filter2.setBackgroundResource(R.drawable.detail_no_select_bg);
										filter3.setBackgroundResource(R.drawable.detail_no_select_bg);
										filter4.setBackgroundResource(R.drawable.detail_select_bg);
										filter5.setBackgroundResource(R.drawable.detail_no_select_bg);
										drawHeader((List<ListAmuseDO>) map.get("cartoonList"), header);
									}
								});
								filter5.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										filter1.setBackgroundResource(R.drawable.detail_no_select_bg);
										filter2.setBackgroundResource(R.drawable.detail_no_select_bg);
										filter3.setBackgroundResource(R.drawable.detail_no_select_bg);
										filter4.setBackgroundResource(R.drawable.detail_no_select_bg);
										filter5.setBackgroundResource(R.drawable.detail_select_bg);
										drawHeader((List<ListAmuseDO>) map.get("varietyList"), header);
									}
								});
								// The header first shows the all-categories list before it is
								// attached.
								drawHeader(topAllList, header);
								// 点击更多，跳转更多页面
								LinearLayout search_more_go = (LinearLayout) header.findViewById(R.id.search_more_go);
								search_more_go.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										Bundle bd = new Bundle();
										// Passes every category list to panel 17. Each value is
										// cast to Serializable to fit into the Bundle.
										bd.putSerializable("topList", (Serializable) topAllList);
										bd.putSerializable("filmList", (Serializable) map.get("filmList"));
										bd.putSerializable("cartoonList", (Serializable) map.get("cartoonList"));
										bd.putSerializable("tvList", (Serializable) map.get("tvList"));
										bd.putSerializable("varietyList", (Serializable) map.get("varietyList"));
										PanelManage.getInstance().PushView(17, bd);
									}
								});
								try {
									// Adding a header after an adapter is set is wrapped in try,
									// and the adapter is then notified so the list redraws with
									// the header.
									listView.addHeaderView(header);
									if (sAdapter != null)
										sAdapter.notifyDataSetChanged();
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}

						}
						// The remaining results go to the adapter. The adapter is created on the
						// first reply and its data is replaced on later ones.
						List<ListAmuseDO> sslist = (List<ListAmuseDO>) map.get("otherList");
						if (sAdapter == null) {
							sAdapter = new SearchAdapter(inflater, sslist);
							listView.setAdapter(sAdapter);
						} else {
							sAdapter.setData(sslist);
							sAdapter.notifyDataSetChanged();
						}
						// Scrolls back to the top so that a new result set is not shown at the old
						// scroll position.
						listView.setSelectionFromTop(0, 0);
					} else {
						// No results: shows the empty view, hides the list, the header and the
						// history, and empties the adapter so that old results cannot reappear.
						searchNone.setVisibility(View.VISIBLE);
						searchHisLy.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
						if (header != null)
							listView.removeHeaderView(header);
						if (sAdapter != null) {
							sAdapter.setData(null);
							sAdapter.notifyDataSetChanged();
						}

					}
					break;
				case 38: // 热门搜索词
				case 39:
					// Hot words are shown only for arg1 10001 with a non-null list. Otherwise the
					// grid keeps whatever it had.
					if (msg.arg1 == 10001) {
						if (msg.obj != null) {
							final List<SearchSuggestionDO> list = (List<SearchSuggestionDO>) msg.obj;
							hot_gridview.setAdapter(new SearchHotAdapter(inflater, list));
							hot_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
									SearchBuild build = new SearchBuild(mHandler);
									String name = list.get(i).url;
									// The keyword is the part of the url after its last slash. For
									// example, "a/b/c" gives "c", and a url with no slash gives
									// the whole string, since lastIndexOf returns -1.
									name = list.get(i).url.substring(name.lastIndexOf("/") + 1);
									// A url that ends in a slash gives an empty name, and the tap
									// is then ignored.
									if (name == null || name.trim().equals("")) {
										return;
									}
									addToHistory(name);
									Map<String, Object> param = new HashMap<String, Object>();
									param.put("keyword", name);
									etSearchInput.setText(name);
									hideSuggestion();
									Request.getInstance().reuqstData(param, 0, null, build);
									MyProgressDialog.display(SearchActivity.this);
								}
							});
						}
					}
					break;
				case 36: // 推荐词
				case 37:
					// A suggestion reply is shown only while suggesting is still true, so a reply
					// that arrives after a search has started is hidden instead.
					if (msg.arg1 == 10001 && msg.obj != null && suggesting) {
						final List<String> names = new ArrayList<String>();
						// Only the name of each suggestion is shown, through a plain ArrayAdapter.
						for (SearchSuggestionDO d : (List<SearchSuggestionDO>) msg.obj) {
							names.add(d.name);
						}
						suggestionList.setAdapter(new ArrayAdapter<String>(SearchActivity.this,
								R.layout.item_search_suggestion, R.id.search_his_sugg_name, names));
						suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
								// Tapping a suggestion fills the field and searches at once, and
								// search() hides the list again.
								etSearchInput.setText(names.get(i));
								search();
							}
						});
						suggestionList.setVisibility(View.VISIBLE);
					} else {
						suggestionList.setVisibility(View.GONE);
					}
					break;
				case keybord_what: { // 弹出键盘
					// SHOW_FORCED opens the keyboard 600 ms after creation, which gives the input
					// field time to be laid out.
					imm.showSoftInput(etSearchInput, InputMethodManager.SHOW_FORCED);
					break;
				}
				case suggestion_what: { // 取得推荐词
					// The keyword is read when the delayed message fires, not when it was posted,
					// so the request uses the latest text.
					SearchSuggestionBuild build = new SearchSuggestionBuild(mHandler);
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("keyword", etSearchInput.getText().toString().trim());
					Request.getInstance().reuqstData(param, 0, null, build);
				}
				}
			}

		}

	}

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key, so the panel itself handles no key.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public int getPanelID() {
		// Identifies this panel to PanelManage. The panels opened from here are pushed as 17 and
		// 25.
		return 16;
	}

	/**
	 * Fills the header's three fixed tiles from the first three items of list. Extra items are
	 * ignored, and fewer items hide the titles of the empty tiles. It resets every tile first, so
	 * switching filters to a shorter list leaves no stale title, picture or click target.
	 */
	public void drawHeader(List<ListAmuseDO> list, View header) {
		LinearLayout one = (LinearLayout) header.findViewById(R.id.search_one);
		LinearLayout two = (LinearLayout) header.findViewById(R.id.search_two);
		LinearLayout three = (LinearLayout) header.findViewById(R.id.search_three);
		FrameLayout subone = (FrameLayout) header.findViewById(R.id.search_one_sub);
		FrameLayout subtwo = (FrameLayout) header.findViewById(R.id.search_two_sub);
		FrameLayout subthree = (FrameLayout) header.findViewById(R.id.search_three_sub);

		// Applies the tile sizes computed from the screen width in the fields.
		one.getLayoutParams().width = sixwidth;
		one.getLayoutParams().height = sixheight;
		two.getLayoutParams().width = sixwidth;
		two.getLayoutParams().height = sixheight;
		three.getLayoutParams().width = sixwidth;
		three.getLayoutParams().height = sixheight;

		subone.getLayoutParams().height = sixsubheight;
		subtwo.getLayoutParams().height = sixsubheight;
		subthree.getLayoutParams().height = sixsubheight;

		TextView title1 = (TextView) header.findViewById(R.id.search_one_title);
		TextView type1 = (TextView) header.findViewById(R.id.search_one_type);
		SimpleDraweeView pic1 = (SimpleDraweeView) header.findViewById(R.id.search_one_pic);
		TextView title2 = (TextView) header.findViewById(R.id.search_two_title);
		TextView type2 = (TextView) header.findViewById(R.id.search_two_type);
		SimpleDraweeView pic2 = (SimpleDraweeView) header.findViewById(R.id.search_two_pic);
		TextView title3 = (TextView) header.findViewById(R.id.search_three_title);
		TextView type3 = (TextView) header.findViewById(R.id.search_three_type);
		SimpleDraweeView pic3 = (SimpleDraweeView) header.findViewById(R.id.search_three_pic);

		// Clears texts, pictures and click listeners before filling, because the same header is
		// redrawn on each filter tap.
		title1.setText("");
		title2.setText("");
		title3.setText("");
		type1.setText("");
		type2.setText("");
		type3.setText("");

		pic1.setImageBitmap(null);
		pic2.setImageBitmap(null);
		pic3.setImageBitmap(null);
		pic1.setOnClickListener(null);
		pic2.setOnClickListener(null);
		pic3.setOnClickListener(null);
		// Null or empty hides all three titles. One item hides titles two and three. Two items
		// hide title three only.
		if (list != null && list.size() > 0) {
			title1.setText(list.get(0).name);
			title1.setVisibility(View.VISIBLE);
			type1.setText(list.get(0).clas);
			pic1.setImageURI(Uri.parse(list.get(0).intropic));
			pic1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The item is read at click time from the list this call received, so each
					// tile opens the item it shows.
					ListAmuseDO obj = list.get(0);
					gotoActivity(obj);
				}
			});
			if (list.size() >= 2) {
				title2.setText(list.get(1).name);
				title2.setVisibility(View.VISIBLE);
				type2.setText(list.get(1).clas);
				pic2.setImageURI(Uri.parse(list.get(1).intropic));
				pic2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ListAmuseDO obj = list.get(1);
						gotoActivity(obj);
					}
				});
			} else {
				title2.setVisibility(View.GONE);
				title3.setVisibility(View.GONE);
			}
			if (list.size() >= 3) {
				title3.setText(list.get(2).name);
				title3.setVisibility(View.VISIBLE);
				type3.setText(list.get(2).clas);
				pic3.setImageURI(Uri.parse(list.get(2).intropic));
				pic3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ListAmuseDO obj = list.get(2);
						gotoActivity(obj);
					}
				});
			} else {
				title3.setVisibility(View.GONE);
			}
		} else {
			title1.setVisibility(View.GONE);
			title2.setVisibility(View.GONE);
			title3.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the detail arguments from obj and pushes panel 25. The category label put under DATA
	 * depends on obj.type.
	 */
	private void gotoActivity(ListAmuseDO obj) {
		Bundle bd = new Bundle();
		bd.putString("url", obj.info);
		bd.putSerializable("DETAIL", obj.changeToAssetItem());
		// A null type opens nothing at all.
		if (obj.type != null) {
			if (obj.type.equals("tv")) {
				bd.putSerializable("DATA", Constants.getCategory("电视剧", null, null));
			} else if (obj.type.equals("film")) {
				bd.putSerializable("DATA", Constants.getCategory("电影", null, null));
			} else if (obj.type.equals("cartoon")) {
				bd.putSerializable("DATA", Constants.getCategory("动漫", null, null));
			} else if (obj.type.equals("art")) {
				// Only the "art" type also passes the item's name and pic.
				bd.putString("name", obj.name);
				bd.putString("pic", obj.pic);
				bd.putSerializable("DATA", Constants.getCategory("综艺", null, null));
			} else if (obj.type.equals("URL_LIVE_LIST") || obj.type.equals("live")) {
				// Live items pass info a second time, under "liveurl".
				bd.putString("liveurl", obj.info);
				bd.putSerializable("DATA", Constants.getCategory("直播", null, null));
			}
			// A non-null type that matches no branch is still pushed, with url and DETAIL but
			// without DATA.
			PanelManage.getInstance().PushView(25, bd);
		}
	}

	@Override
	protected void onDestroy() {
		// Hides the keyboard before the window is torn down.
		if (imm != null) {
			imm.hideSoftInputFromInputMethod(etSearchInput.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(etSearchInput.getWindowToken(), 0);
		}
		super.onDestroy();
	}

	/**
	 * Keeps at most five words, newest first (the order ContentSearchActivity keeps in the same
	 * list). A word that is already present is removed and re-added, so searching it again moves
	 * it to the front. When a sixth word arrives, the last (oldest) element is dropped.
	 */
	private void addToHistory(String name) {
		if (Constants.searchHistoryWords.contains(name)) {
			Constants.searchHistoryWords.remove(name);
		}
		Constants.searchHistoryWords.add(0, name);
		// 超过5条时移除最早的一条
		if (Constants.searchHistoryWords.size() > 5) {
			Constants.searchHistoryWords.remove(Constants.searchHistoryWords.size() - 1);
		}
		// Stores the list as one string with each word followed by "~~", including the last one.
		// For example, ["b","a"] is saved as "b~~a~~".
		StringBuffer names = new StringBuffer();
		for (String str : Constants.searchHistoryWords) {
			names.append(str).append("~~");
		}
		SharedPreferencesUtils.getInstance().put("s_history", names.toString());
	}

	/**
	 * Removes only the first entry equal to name. It then rewrites the stored string in the same
	 * "~~" format that addToHistory uses.
	 */
	private void delHistory(String name) {
		if (Constants.searchHistoryWords != null) {
			Iterator<String> it = Constants.searchHistoryWords.iterator();
			while (it.hasNext()) {
				String s = it.next();
				if (s.equals(name)) {
					it.remove();
					break;
				}
			}
		}
		StringBuffer names = new StringBuffer();
		for (String str : Constants.searchHistoryWords) {
			names.append(str).append("~~");
		}
		SharedPreferencesUtils.getInstance().put("s_history", names.toString());
	}

	/**
	 * Drops a pending suggestion request and hides the list, for a text that is searched now.
	 */
	private void hideSuggestion() {
		mHandler.removeMessages(suggestion_what);
		suggesting = false;
		suggestionList.setVisibility(View.GONE);
	}

	/**
	 * Empties the shared list and the stored value. The caller has already removed the rows on
	 * screen.
	 */
	private void clearHistory() {
		Constants.searchHistoryWords.clear();
		SharedPreferencesUtils.getInstance().put("s_history", "");
	}
}
