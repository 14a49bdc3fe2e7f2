/*
 * Runs a content search screen: typing fetches keyword suggestions into a list, and a submitted
 * query fetches results that are sorted by type and category into ordered lists, each shown behind
 * its own tab button. When a query keeps no items, a recommendation request fills the same result
 * list instead, without tabs. History words live in the shared Constants.searchHistoryWords list
 * and are persisted on every search, while hot words arrive as a message on MyHandler after
 * onCreate requests them. A native ad is loaded for the recommend space at start and for the
 * search space on each query, and the search ad is put into the All list at index 2 once that list
 * holds at least two entries, whichever reply comes first. The isNotInput flag is cleared before
 * text is set from a history or hot-word tap so the text watcher sends no suggestion request for
 * it, and the search request's onFinish sets it back.
 */
package com.nornezo.wasuvideoplayer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mediav.ads.sdk.adcore.Mvad;
import com.mediav.ads.sdk.interfaces.IMvNativeAd;
import com.mediav.ads.sdk.interfaces.IMvNativeAdListener;
import com.mediav.ads.sdk.interfaces.IMvNativeAdLoader;
import com.nornezo.sdk.https.HttpDataClient;
import com.nornezo.sdk.models.item.AdExtendsItem;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.sdk.models.item.AssetPageItem;
import com.nornezo.wasuvideoplayer.adapter.SearchContentResultAdapter;
import com.nornezo.wasuvideoplayer.adapter.SearchHistoryAdapter;
import com.nornezo.wasuvideoplayer.adapter.SearchHotAdapter;
import com.nornezo.wasuvideoplayer.adapter.SearchKeywordAdapter;
import com.nornezo.wasuvideoplayer.components.MyProgressDialog;
import com.nornezo.wasuvideoplayer.components.RecommendAdView;
import com.nornezo.wasuvideoplayer.model.SearchSuggestionDO;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.request.Request;
import com.nornezo.wasuvideoplayer.request.builder.SearchHotBuild;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.DensityUtil;
import com.nornezo.wasuvideoplayer.utils.NetWork;
import com.nornezo.wasuvideoplayer.utils.SharedPreferencesUtils;
import com.nornezo.wasuvideoplayer.utils.ShowMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内容搜索
 */
public class ContentSearchActivity extends RootActivity implements OnClickListener {

	// ======历史与热词搜索
	private Button								clearHistoryBtn, searchCancelBtn;
	private ImageButton							deleteContentImg;
	private GridView							history_gridview, hot_gridview;
	/**
	 * Keyword suggestions from the latest keyword reply; each reply replaces it with a new list,
	 * so a row position in searchLv indexes straight into it when gotoActivity is called.
	 */
	private ArrayList<AssetItem>				assetItems			= null;
	private SearchKeywordAdapter				searchKeywordAdapter;
	private EditText							searchInputEdt;
	private ListView							searchLv, searchResultLv;
	private SearchHistoryAdapter				searchHistoryAdapter	= null;
	/**
	 * The history grid's own copy of Constants.searchHistoryWords; refreshHistoryAndHotView clears
	 * and refills it in place rather than replacing it, and the grid's click listener reads names
	 * from it by position.
	 */
	private List<String>						historys				= null;
	/**
	 * Header of searchResultLv, added once in initViews; its item_container is shown above
	 * recommendations and hidden above real search results.
	 */
	private View								nullHeaderView			= null;
	private LinearLayout						item_container			= null;
	private View								searchHistoryView, searchHotView;
	private SearchContentResultAdapter			searchContentResultAdapter;
	private LinearLayout						searchContentResultLayout, searchHotAndHistoryLayout, content_type_tab_layout;
	/**
	 * Items parsed from the latest search reply before they are sorted into buckets; emptied when
	 * each search request starts.
	 */
	private ArrayList<AssetItem>				searchAssetItems		= new ArrayList<AssetItem>();
	/**
	 * Last loaded search ad, wrapped as an AssetItem of type "ad". It is cleared when a new
	 * search starts and set again when that search's ad arrives.
	 */
	AssetItem									mNativeAssetitem;
	/**
	 * Map shown when a search keeps no items. It is created when a recommendation request starts,
	 * and while non-null it tells onClick that the cancel button should first return to the
	 * history and hot-word view instead of leaving the screen.
	 */
	Map<String, Object>							mapRecom				= null;
	/**
	 * Result buckets shared by searchResponseHandler, the tab click listeners and the search-ad
	 * callback. Each is created on first use and afterwards cleared in place at the start of every
	 * search, so the same list objects are reused across searches.
	 */
	List<AssetItem>								topAllList				= null;
	List<AssetItem>								filmList				= null;
	List<AssetItem>								tvList					= null;
	List<AssetItem>								cartoonList				= null;
	List<AssetItem>								varietyList				= null;

	/**
	 * One bucket per fixed category name tested in searchResponseHandler, in the order those names
	 * are tested there.
	 */
	List<AssetItem>								other1List				= null;
	List<AssetItem>								other2List				= null;
	List<AssetItem>								other3List				= null;
	List<AssetItem>								other4List				= null;
	List<AssetItem>								other5List				= null;
	List<AssetItem>								other6List				= null;
	List<AssetItem>								other7List				= null;
	List<AssetItem>								other8List				= null;
	List<AssetItem>								other9List				= null;
	List<AssetItem>								other10List				= null;
	List<AssetItem>								other11List				= null;
	/**
	 * The non-empty category buckets of the current reply, in other1List to other11List order; map
	 * gets one entry per bucket, keyed by category.
	 */
	List<List<AssetItem>>						others					= null;
	/**
	 * Search results by tab: a LinkedHashMap whose insertion order becomes the order of the tab
	 * buttons.
	 */
	Map<String, Object>							map						= null;
	/**
	 * Hot words delivered through MyHandler; null until that message arrives, which keeps
	 * searchHotView hidden in refreshHistoryAndHotView.
	 */
	private List<SearchSuggestionDO>			searchSuggestionDOs		= null;
	private InputMethodManager					imm						= null;
	private LinearLayout						nativeAd_view;
	private LayoutInflater						inflater				= null;
	// adboss
	IMvNativeAdLoader							mNativeLoader4;
	/**
	 * Gate for the text watcher: while true, typed text may fetch suggestions. Taps on a history
	 * or hot word set it false before filling the input box, so that text sends no suggestion
	 * request; the search's onFinish, its network check and its URL error path set it back to
	 * true.
	 */
	private boolean								isNotInput				= true;
	ArrayList<IMvNativeAd>						mvNativeAds4			= new ArrayList<IMvNativeAd>();

	/**
	 * Handles keyword suggestion replies: the progress dialog spans the request, and a reply with
	 * at least one item swaps the history and hot-word views for the suggestion list.
	 */
	private AsyncHttpResponseHandler			searchKeyWordResponseHandler	= new JsonHttpResponseHandler() {
																					@Override
																					public void onStart() {
																						MyProgressDialog.display(getActivity());
																					}

																					// Called when the body is a JSON array; each
																					// non-null object in it becomes one AssetItem.
																					@Override
																					public void onSuccess(int statusCode, Header[] headers, org.json.JSONArray response) {
																						if (response != null) {
																							assetItems = new ArrayList<AssetItem>();
																							for (int i = 0; i < response.length(); i++) {
																								JSONObject obj = response.optJSONObject(i);
																								if (obj != null) {
																									assetItems.add(new AssetItem(obj));
																								}
																							}
																							// A reply of [] leaves assetItems empty, so the
																							// suggestion list is hidden and history and hot
																							// words come back.
																							if (assetItems != null && !assetItems.isEmpty()) {
																								searchContentResultLayout.setVisibility(View.GONE);
																								searchLv.setVisibility(View.VISIBLE);
																								searchHistoryView.setVisibility(View.GONE);
																								searchHotView.setVisibility(View.GONE);
																								searchKeywordAdapter.refreshAdapter(assetItems);
																							} else {
																								searchLv.setVisibility(View.GONE);
																								refreshHistoryAndHotView();
																							}

																						}
																					};

																					// Only the library's own handling runs here; the
																					// dialog is still closed in onFinish, which the
																					// library calls after success and failure alike.
																					@Override
																					public void onFailure(int statusCode, Throwable error, String content) {
																						super.onFailure(statusCode, error, content);
																					};

																					@Override
																					public void onFinish() {
																						MyProgressDialog.closeDialog();
																						super.onFinish();
																					}
																				};

	/**
	 * Handles search results: onStart resets the shared buckets, onSuccess sorts the reply into
	 * them and shows tabs or falls back to recommendations, and onFinish re-enables suggestion
	 * fetching.
	 */
	private AsyncHttpResponseHandler			searchResponseHandler	= new JsonHttpResponseHandler() {
																			@Override
																			public void onStart() {
																				MyProgressDialog.display(getActivity());
																				// A fresh map per search; the tab listeners of the
																				// previous results keep the old map, whose lists are
																				// the shared buckets cleared just below.
																				map = new LinkedHashMap<String, Object>();

																				if (!searchAssetItems.isEmpty()) {
																					searchAssetItems.clear();
																				}
																				if (!map.isEmpty()) {
																					map.clear();
																				}

																				// Buckets are cleared rather than set to null, so
																				// the same list objects live on across searches and
																				// anything still holding them, such as the previous
																				// tab buttons, now sees them empty.
																				if (topAllList != null && !topAllList.isEmpty()) {
																					topAllList.clear();
																				}
																				if (filmList != null && !filmList.isEmpty()) {
																					filmList.clear();
																				}
																				if (tvList != null && !tvList.isEmpty()) {
																					tvList.clear();
																				}
																				if (cartoonList != null && !cartoonList.isEmpty()) {
																					cartoonList.clear();
																				}
																				if (varietyList != null && !varietyList.isEmpty()) {
																					varietyList.clear();
																				}
																				if (others != null && !others.isEmpty()) {
																					others.clear();
																				}

																				if (other1List != null && !other1List.isEmpty()) {
																					other1List.clear();
																				}
																				if (other2List != null && !other2List.isEmpty()) {
																					other2List.clear();
																				}
																				if (other3List != null && !other3List.isEmpty()) {
																					other3List.clear();
																				}
																				if (other4List != null && !other4List.isEmpty()) {
																					other4List.clear();
																				}
																				if (other5List != null && !other5List.isEmpty()) {
																					other5List.clear();
																				}
																				if (other6List != null && !other6List.isEmpty()) {
																					other6List.clear();
																				}
																				if (other7List != null && !other7List.isEmpty()) {
																					other7List.clear();
																				}
																				if (other8List != null && !other8List.isEmpty()) {
																					other8List.clear();
																				}
																				if (other9List != null && !other9List.isEmpty()) {
																					other9List.clear();
																				}
																				if (other10List != null && !other10List.isEmpty()) {
																					other10List.clear();
																				}
																				if (other11List != null && !other11List.isEmpty()) {
																					other11List.clear();
																				}

																			}

																			@Override
																			public void onSuccess(int statusCode, Header[] headers,
																					org.json.JSONArray response) {
																				if (response != null) {
																					// A new adapter for each non-null reply; the tab
																					// buttons, refreshAdapter, createSearchRecom and the
																					// search-ad callback all use this field afterwards.
																					searchContentResultAdapter = new SearchContentResultAdapter(
																							ContentSearchActivity.this);
																					searchResultLv.setAdapter(searchContentResultAdapter);
																					for (int i = 0; i < response.length(); i++) {
																						JSONObject obj = response.optJSONObject(i);
																						if (obj != null) {
																							searchAssetItems.add(new AssetItem(obj));
																						}
																					}

																					// Each item is placed by type first, then by
																					// category: e.g. a film item goes into topAllList
																					// and filmList, a tv item with dramadata into
																					// topAllList and tvList, an item of another type
																					// with category 体育 into other6List and topAllList,
																					// and one with an unlisted category only into
																					// topAllList.
																					for (AssetItem obj : searchAssetItems) {
																						if (!obj.type.equals("")
																								&& (obj.type.equals("cartoon")
																										|| obj.type.equals("tv")
																										|| obj.type.equals("film")
																										|| obj.type.equals("art"))) {
																							if (topAllList == null) {
																								topAllList = new ArrayList<AssetItem>();
																							}
																							// 对综艺和电视剧做过滤，没有子集的不显示出来
																							if ((obj.type.equals("tv")
																									&& (obj.dramadata == null || obj.dramadata
																											.isEmpty()))
																									|| (obj.type.equals("art")
																											&& (obj.artsubsets == null || obj.artsubsets
																													.isEmpty()))) {
																								// Because this continue comes before topAllList.add,
																								// a tv item without dramadata or an art item without
																								// artsubsets lands in no list at all.
																								continue;
																							}
																							topAllList.add(obj);
																							if (obj.type.equals("cartoon")) {
																								if (cartoonList == null) {
																									cartoonList = new ArrayList<AssetItem>();
																								}
																								cartoonList.add(obj);
																							} else if (obj.type.equals("tv")) {
																								if (obj.dramadata == null
																										|| obj.dramadata.isEmpty()) {
																									continue;
																								}
																								if (tvList == null) {
																									tvList = new ArrayList<AssetItem>();
																								}
																								tvList.add(obj);
																							} else if (obj.type.equals("film")) {
																								if (filmList == null) {
																									filmList = new ArrayList<AssetItem>();
																								}
																								filmList.add(obj);
																							} else if (obj.type.equals("art")) {
																								if (obj.artsubsets == null
																										|| obj.artsubsets.isEmpty()) {
																									continue;
																								}
																								if (varietyList == null) {
																									varietyList = new ArrayList<AssetItem>();
																								}
																								varietyList.add(obj);
																							}
																						} else {
																							// Items of any other type, including an empty one,
																							// go into a category bucket only when their category
																							// exactly matches one of the eleven names below;
																							// matched or not, each is added to topAllList.
																							if (obj.category != null
																									&& !obj.category.equals("")) {
																								if (obj.category.equals("生活")) {
																									if (other1List == null) {
																										other1List = new ArrayList<AssetItem>();
																									}
																									other1List.add(obj);
																								} else if (obj.category.equals("娱乐")) {
																									if (other2List == null) {
																										other2List = new ArrayList<AssetItem>();
																									}
																									other2List.add(obj);
																								} else if (obj.category.equals("片花")) {
																									if (other3List == null) {
																										other3List = new ArrayList<AssetItem>();
																									}
																									other3List.add(obj);
																								} else if (obj.category.equals("原创")) {
																									if (other4List == null) {
																										other4List = new ArrayList<AssetItem>();
																									}
																									other4List.add(obj);
																								} else if (obj.category.equals("资讯")) {
																									if (other5List == null) {
																										other5List = new ArrayList<AssetItem>();
																									}
																									other5List.add(obj);
																								} else if (obj.category.equals("体育")) {
																									if (other6List == null) {
																										other6List = new ArrayList<AssetItem>();
																									}
																									other6List.add(obj);
																								} else if (obj.category.equals("综合")) {
																									if (other7List == null) {
																										other7List = new ArrayList<AssetItem>();
																									}
																									other7List.add(obj);
																								} else if (obj.category.equals("微秀社区")) {
																									if (other8List == null) {
																										other8List = new ArrayList<AssetItem>();
																									}
																									other8List.add(obj);
																								} else if (obj.category.equals("汽车")) {
																									if (other9List == null) {
																										other9List = new ArrayList<AssetItem>();
																									}
																									other9List.add(obj);
																								} else if (obj.category.equals("旅游")) {
																									if (other10List == null) {
																										other10List = new ArrayList<AssetItem>();
																									}
																									other10List.add(obj);
																								} else if (obj.category.equals("风尚")) {
																									if (other11List == null) {
																										other11List = new ArrayList<AssetItem>();
																									}
																									other11List.add(obj);
																								}
																							}
																							if (topAllList == null) {
																								topAllList = new ArrayList<AssetItem>();
																							}
																							topAllList.add(obj);
																						}
																					}
																					// Every item placed in any bucket was also added to
																					// topAllList, so whenever map ends up non-empty it
																					// holds topAllList as its first key and the All tab
																					// comes first.
																					if (topAllList != null && !topAllList.isEmpty()) {
																						if (mNativeAssetitem != null) {
																							if (topAllList.size() > 1) {
																								// Reached when the search ad arrived before the
																								// results. The ad goes in as the third entry, e.g.
																								// five results become six rows with the ad at index
																								// 2; with exactly two it is appended, as when the ad
																								// arrives after the results.
																								topAllList.add(2, mNativeAssetitem);
																							}
																						}
																						map.put("topAllList", topAllList);
																					}

																					// Insertion order here fixes the tab order: All, TV,
																					// cartoon, film, variety, then the category tabs.
																					if (tvList != null && !tvList.isEmpty()) {
																						map.put("tvList", tvList);
																					}
																					if (cartoonList != null && !cartoonList.isEmpty()) {
																						map.put("cartoonList", cartoonList);
																					}
																					if (filmList != null && !filmList.isEmpty()) {
																						map.put("filmList", filmList);
																					}
																					if (varietyList != null && !varietyList.isEmpty()) {
																						map.put("varietyList", varietyList);
																					}

																					// Created once and cleared in onStart, so it only
																					// holds this reply's lists.
																					if (others == null) {
																						others = new ArrayList<List<AssetItem>>();
																					}

																					if (other1List != null && !other1List.isEmpty()) {
																						others.add(other1List);
																					}
																					if (other2List != null && !other2List.isEmpty()) {
																						others.add(other2List);
																					}
																					if (other3List != null && !other3List.isEmpty()) {
																						others.add(other3List);
																					}
																					if (other4List != null && !other4List.isEmpty()) {
																						others.add(other4List);
																					}
																					if (other5List != null && !other5List.isEmpty()) {
																						others.add(other5List);
																					}
																					if (other6List != null && !other6List.isEmpty()) {
																						others.add(other6List);
																					}
																					if (other7List != null && !other7List.isEmpty()) {
																						others.add(other7List);
																					}
																					if (other8List != null && !other8List.isEmpty()) {
																						others.add(other8List);
																					}
																					if (other9List != null && !other9List.isEmpty()) {
																						others.add(other9List);
																					}
																					if (other10List != null && !other10List.isEmpty()) {
																						others.add(other10List);
																					}
																					if (other11List != null && !other11List.isEmpty()) {
																						others.add(other11List);
																					}
																					// Each category bucket is keyed by its own category
																					// string, which createSearchResultAndTab also shows
																					// as the tab label; e.g. a bucket of 体育 items is
																					// stored under "体育".
																					for (int i = 0; i < others.size(); i++) {
																						List<AssetItem> as = others.get(i);
																						if (!as.isEmpty()) {
																							map.put(as.get(0).category, as);
																						}
																					}

																					// Both calls use the input box's window token to
																					// hide the soft keyboard once results are in.
																					if (imm != null) {
																						imm.hideSoftInputFromInputMethod(
																								searchInputEdt.getWindowToken(), 0);
																						imm.hideSoftInputFromWindow(
																								searchInputEdt.getWindowToken(), 0);
																					}
																					// When some item was kept, the header's
																					// item_container is hidden and tabs are built. When
																					// none was, e.g. an empty array or only tv items
																					// without dramadata, recommendations are requested
																					// and reuse the adapter created above. The cast
																					// holds because onStart creates map as a
																					// LinkedHashMap.
																					if (map != null && !map.isEmpty()) {
																						item_container.setVisibility(View.GONE);
																						createSearchResultAndTab((LinkedHashMap<String, Object>) map);
																					} else {
																						searchRecom();
																					}
																				}
																			};

																			@Override
																			public void onFailure(int statusCode, Throwable error, String content) {
																				super.onFailure(statusCode, error, content);
																			};

																			// Runs after success or failure, so suggestion
																			// fetching is re-enabled after every search request
																			// that was sent.
																			@Override
																			public void onFinish() {
																				MyProgressDialog.closeDialog();
																				isNotInput = true;
																				super.onFinish();
																			}
																		};

	// ======= 搜索推荐解析
	private AsyncHttpResponseHandler			searchRecomResponseHandler	= new JsonHttpResponseHandler() {
																				// These shadow the activity fields of the same
																				// names, so recommendation parsing never touches the
																				// search buckets that the tabs and the search-ad
																				// callback use.
																				List<AssetItem>	topAllList				= null;
																				List<AssetItem>	filmList				= null;
																				List<AssetItem>	tvList					= null;
																				List<AssetItem>	cartoonList				= null;
																				List<AssetItem>	varietyList				= null;
																				List<AssetItem>	otherList				= null;
																				AssetPageItem	asspageItem				= null;
																				List<AssetItem>	searchRecomAssetItems	= null;

																				@Override
																				public void onStart() {
																					MyProgressDialog.display(getActivity());
																					mapRecom = new LinkedHashMap<String, Object>();
																					// Reset to null for each request so each reply
																					// builds its own lists.
																					topAllList = filmList = tvList = cartoonList = varietyList = otherList = null;
																					if (!mapRecom.isEmpty()) {
																						mapRecom.clear();
																					}
																				}

																				// Expects a JSON object that AssetPageItem parses;
																				// its datas list holds the items to show.
																				@Override
																				public void onSuccess(int statusCode, Header[] headers,
																						org.json.JSONObject response) {
																					if (response != null) {
																						try {
																							asspageItem = new AssetPageItem(response);
																						} catch (JsonSyntaxException jsex) {
																							jsex.printStackTrace();
																						}
																						searchRecomAssetItems = asspageItem.datas;
																						// Same type split as the search handler but without
																						// the dramadata and artsubsets filter, and items of
																						// any other type share one otherList. Each item also
																						// goes into topAllList, so a non-empty mapRecom
																						// always holds it.
																						for (AssetItem obj : searchRecomAssetItems) {
																							if (!obj.type.equals("")
																									&& (obj.type.equals("cartoon")
																											|| obj.type.equals("tv")
																											|| obj.type.equals("film") || obj.type
																												.equals("art"))) {
																								if (topAllList == null) {
																									topAllList = new ArrayList<AssetItem>();
																								}
																								if (obj.type
																										.equals("cartoon")
																										|| obj.type
																												.equals("tv")) {
																									topAllList.add(obj);
																								} else {
																									topAllList.add(obj);
																								}
																								if (obj.type.equals("cartoon")) {
																									if (cartoonList == null) {
																										cartoonList = new ArrayList<AssetItem>();
																									}
																									cartoonList.add(obj);
																								} else if (obj.type.equals("tv")) {
																									if (tvList == null) {
																										tvList = new ArrayList<AssetItem>();
																									}
																									tvList.add(obj);
																								} else if (obj.type.equals("film")) {
																									if (filmList == null) {
																										filmList = new ArrayList<AssetItem>();
																									}
																									filmList.add(obj);
																								} else if (obj.type.equals("art")) {
																									if (varietyList == null) {
																										varietyList = new ArrayList<AssetItem>();
																									}
																									varietyList.add(obj);
																								}
																							} else {
																								if (otherList == null) {
																									otherList = new ArrayList<AssetItem>();
																								}
																								otherList.add(obj);
																								if (topAllList == null) {
																									topAllList = new ArrayList<AssetItem>();
																								}
																								topAllList.add(obj);
																							}
																						}
																						if (topAllList != null && !topAllList.isEmpty()) {
																							mapRecom.put("topAllList", topAllList);
																						}

																						if (tvList != null && !tvList.isEmpty()) {
																							mapRecom.put("tvList", tvList);
																						}
																						if (cartoonList != null && !cartoonList.isEmpty()) {

																							mapRecom.put("cartoonList", cartoonList);
																						}
																						if (filmList != null && !filmList.isEmpty()) {
																							mapRecom.put("filmList", filmList);
																						}
																						if (varietyList != null && !varietyList.isEmpty()) {
																							mapRecom.put("varietyList", varietyList);
																						}
																						if (otherList != null && !otherList.isEmpty()) {
																							mapRecom.put("otherList", otherList);
																						}
																						if (imm != null) {
																							imm.hideSoftInputFromInputMethod(
																									searchInputEdt.getWindowToken(), 0);
																							imm.hideSoftInputFromWindow(
																									searchInputEdt.getWindowToken(), 0);
																						}
																						// Recommendations are shown under the now visible
																						// item_container header, with no tabs.
																						if (mapRecom != null && !mapRecom.isEmpty()) {
																							item_container.setVisibility(View.VISIBLE);
																							createSearchRecom((LinkedHashMap<String, Object>) mapRecom);
																						}
																					}
																				};

																				@Override
																				public void onFailure(int statusCode, Throwable error, String content) {
																					super.onFailure(statusCode, error, content);
																				};

																				@Override
																				public void onFinish() {
																					MyProgressDialog.closeDialog();
																					super.onFinish();
																				}
																			};

	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper; it
	 * receives the hot-word reply and runs the posted adapter refreshes.
	 */
	private final MyHandler						mHandler				= new MyHandler(this);

	/**
	 * inflater must be set before initViews, which inflates the result-list header with it, and
	 * initViews must run before the adapters below are attached to its views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content_search);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inflater = LayoutInflater.from(this);
		initViews();
		// The history view starts visible only when saved history words exist.
		if (Constants.searchHistoryWords == null || Constants.searchHistoryWords.isEmpty()) {
			searchHistoryView.setVisibility(View.GONE);
		} else {
			searchHistoryView.setVisibility(View.VISIBLE);
		}
		searchKeywordAdapter = new SearchKeywordAdapter(this);
		searchLv.setAdapter(searchKeywordAdapter);
		createHistory();
		// Requests hot words; the reply comes back as a message to mHandler, whose handleMessage
		// closes the progress dialog shown next.
		SearchHotBuild sbuild = new SearchHotBuild(mHandler);
		Request.getInstance().reuqstData(null, 0, null, sbuild);
		MyProgressDialog.display(this);
		setListener();

		// Loads the recommend-space ad, which the ad callback places in nativeAd_view.
		loadAdData("YOUR_RECOMMEND_AD_SPACE_ID");
	}

	/**
	 * 添加对手机键盘删除键以及搜索联想回调
	 */
	private void setListener() {
		// Rows map one-to-one to assetItems, as searchLv has no header.
		searchLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				gotoActivity(assetItems.get(position));
			}
		});
		// Only the IME search action starts a search, with surrounding spaces trimmed; returning
		// false leaves the editor's default handling in place.
		searchInputEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// 搜索动作
					search(searchInputEdt.getText().toString().trim());

				}
				return false;
			}
		});
		searchInputEdt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts on key-up of the delete key, when the text already lacks the deleted
				// character: deleting from "ab" leaves "a", length 1, so suggestions are hidden
				// and history and hot words return, while from "abc" the remaining "ab" is sent
				// for suggestions.
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						String content = searchInputEdt.getText().toString();
						int length = content.length();
						if (length <= 1) {
							searchLv.setVisibility(View.GONE);
							refreshHistoryAndHotView();
						} else {
							searchKeywordData(content);
						}
					}
				}
				return false;
			}
		});
		searchInputEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			// Fetches suggestions only for text of two or more characters and only while
			// isNotInput is true, so a single character, or a word filled in from a tap, sends
			// nothing.
			@Override
			public void afterTextChanged(Editable s) {
				// 每当在搜索输入框输入的内容变化时调用
				if (s.toString().length() > 1 && isNotInput) {
					searchKeywordData(s.toString());
				}
			}
		});
	}

	/**
	 * Sends the raw text as the last path segment of the keyword URL; replies go to
	 * searchKeyWordResponseHandler.
	 */
	private void searchKeywordData(String keywrod) {
		if (!NetWork.isNetworkAvailable(this)) {
			ShowMessage.TostMsg("网络似乎有问题，请检查手机网络");
			return;
		}
		// Blank or whitespace-only text sends no request.
		if (keywrod == null || keywrod.trim().equals("")) {
			return;
		}
		isNotInput = true;
		String url = "http://clientapi.example/Phone/getKeyword/k/" + keywrod;
		// If the HTTP client rejects the built URL with IllegalArgumentException, a toast is shown
		// and no request is made.
		try {
			HttpDataClient.get(url, null, searchKeyWordResponseHandler);
		} catch (IllegalArgumentException iae) {
			ShowMessage.TostMsg("输入的内容有问题哦.");
		}
	}

	/**
	 * Starts a full search. The previous search ad is dropped and a new one requested before the
	 * search request is sent, so either reply may come first; searchResponseHandler handles the ad
	 * arriving first and the ad callback handles it arriving second.
	 */
	private void search(String inputStr) {
		if (!NetWork.isNetworkAvailable(this)) {
			ShowMessage.TostMsg("网络似乎有问题，请检查手机网络");
			// onFinish will not run without a request, so isNotInput is restored here.
			isNotInput = true;
			return;
		}
		// Empty text only shows a toast; callers pass trimmed or non-blank text, so
		// whitespace-only queries never reach the request.
		if (inputStr == null || inputStr.equals("")) {
			ShowMessage.TostMsg("请输入搜索关键字");
			return;
		} else {
			mNativeAssetitem = null;
			loadAdData("YOUR_SEARCH_AD_SPACE_ID");
			if (imm != null) {
				imm.hideSoftInputFromInputMethod(searchInputEdt.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(searchInputEdt.getWindowToken(), 0);
			}
			// The query is recorded and persisted before the request is sent, so it stays in
			// history even if the request fails.
			addToHistory(inputStr);
			String url = "http://clientapi.example/Phone/search/keyword/" + inputStr;
			try {
				HttpDataClient.get(url, null, searchResponseHandler);
			} catch (IllegalArgumentException iae) {
				isNotInput = true;
				ShowMessage.TostMsg("输入的内容有问题哦.");
			}
		}
	}

	/**
	 * Builds the history grid over a copy of the shared history list; a tap fills the input box
	 * and searches at once.
	 */
	private void createHistory() {
		historys = new ArrayList<String>();
		historys.addAll(Constants.searchHistoryWords);
		searchHistoryAdapter = new SearchHistoryAdapter(inflater, historys);
		history_gridview.setAdapter(searchHistoryAdapter);
		history_gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = historys.get(position);
				if (name == null || name.trim().equals("")) {
					return;
				}
				isNotInput = false;
				searchInputEdt.setText(name);
				search(name);
			}
		});
	}

	// 创建搜索内容结过tab菜单对应的页卡
	private void createSearchResultAndTab(final LinkedHashMap<String, Object> map) {
		if (map == null) {
			return;
		}
		searchContentResultLayout.setVisibility(View.VISIBLE);
		searchHotAndHistoryLayout.setVisibility(View.GONE);
		searchLv.setVisibility(View.GONE);
		// Drops the previous tab buttons so tabs never pile up across searches.
		content_type_tab_layout.removeAllViews();
		// Sizes are given in dp and converted to pixels: each tab is 60 by 35 dp with 3 dp above
		// and below.
		final int tabBtnLeftRightSpace = DensityUtil.dip2px(this, 5);
		final int tabBtnPaddingTopBottomSpace = DensityUtil.dip2px(this, 3);
		final int tabBtnHeight = DensityUtil.dip2px(this, 35);
		final int tabBtnWidth = DensityUtil.dip2px(this, 60);

		// Keys come in map insertion order. Only the All tab starts in the selected colour and
		// fills the list straight away.
		for (final String key : map.keySet()) {
			Button tabBtn = (Button) inflater.inflate(R.layout.search_result_tab, null);
			tabBtn.setTextColor(getResources().getColor(R.color.search_tab_text_normal_color));
			// 设置文字说明
			if (key.contentEquals("topAllList")) {
				tabBtn.setText("全部");
				tabBtn.setTextColor(getResources().getColor(R.color.search_tab_text_selected_color));
				searchContentResultAdapter.refreshAdapter((ArrayList<AssetItem>) map.get("topAllList"));
				// The All tab refreshes the adapter directly; every other tab goes through
				// refreshAdapter, which posts the refresh and also scrolls to the top.
				tabBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clearTabResources();
						((Button) v).setTextColor(getResources().getColor(R.color.search_tab_text_selected_color));
						searchContentResultAdapter.refreshAdapter((ArrayList<AssetItem>) map.get("topAllList"));
					}
				});
			} else if (key.contentEquals("cartoonList")) {
				tabBtn.setText("动漫");
				tabBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clearTabResources();
						((Button) v).setTextColor(getResources().getColor(R.color.search_tab_text_selected_color));
						refreshAdapter((ArrayList<AssetItem>) map.get("cartoonList"));
					}
				});
			} else if (key.contentEquals("tvList")) {
				tabBtn.setText("电视剧");
				tabBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clearTabResources();
						((Button) v).setTextColor(getResources().getColor(R.color.search_tab_text_selected_color));
						refreshAdapter((ArrayList<AssetItem>) map.get("tvList"));
					}
				});
			} else if (key.contentEquals("filmList")) {
				tabBtn.setText("电影");
				tabBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clearTabResources();
						((Button) v).setTextColor(getResources().getColor(R.color.search_tab_text_selected_color));
						refreshAdapter((ArrayList<AssetItem>) map.get("filmList"));
					}
				});
			} else if (key.contentEquals("varietyList")) {
				tabBtn.setText("综艺");
				tabBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clearTabResources();
						((Button) v).setTextColor(getResources().getColor(R.color.search_tab_text_selected_color));
						refreshAdapter((ArrayList<AssetItem>) map.get("varietyList"));
					}
				});
			} else {
				// Category tabs are labelled with their key, which is the category string itself.
				tabBtn.setText(key);
				tabBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clearTabResources();
						((Button) v).setTextColor(getResources().getColor(R.color.search_tab_text_selected_color));
						refreshAdapter((ArrayList<AssetItem>) map.get(key));
					}
				});
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(tabBtnWidth, tabBtnHeight);
			lp.setMargins(0, tabBtnPaddingTopBottomSpace, 0, tabBtnPaddingTopBottomSpace);
			tabBtn.setLayoutParams(lp);
			content_type_tab_layout.addView(tabBtn);
			// Position 0 is the header view, so this scrolls the result list to its very top.
			searchResultLv.setSelection(0);
		}
	}

	/**
	 * Posts the refresh to mHandler so it runs after the current click handling, then scrolls back
	 * to the header at position 0.
	 */
	private void refreshAdapter(final ArrayList<AssetItem> assetItems) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				searchContentResultAdapter.refreshAdapter(assetItems);
				searchResultLv.setSelection(0);
			}
		});
	}

	/**
	 * Only called from searchResponseHandler after it has created searchContentResultAdapter,
	 * which createSearchRecom then reuses.
	 */
	private void searchRecom() {
		String url = "http://clientapi.example/Phone/getSearchRecom";
		HttpDataClient.get(url, null, searchRecomResponseHandler);
	}

	private void createSearchRecom(final LinkedHashMap<String, Object> map) {
		if (map == null) {
			return;
		}
		// Shows the result area without tabs; the previous tab buttons are removed so none of them
		// can switch away from the recommendations.
		searchContentResultLayout.setVisibility(View.VISIBLE);
		searchHotAndHistoryLayout.setVisibility(View.GONE);
		searchLv.setVisibility(View.GONE);
		content_type_tab_layout.removeAllViews();

		// topAllList is present here because searchRecomResponseHandler only calls this with a
		// non-empty map and every parsed item is in topAllList.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				searchContentResultAdapter.refreshAdapter((ArrayList<AssetItem>) map.get("topAllList"));
			}
		});
	}

	// 将所有tab的文字恢复为未选中颜色
	private void clearTabResources() {
		// Every child is cast to Button; createSearchResultAndTab only ever adds buttons to this
		// layout.
		int count = content_type_tab_layout.getChildCount();
		for (int i = 0; i < count; i++) {
			Button tab = (Button) content_type_tab_layout.getChildAt(i);
			if (tab != null) {
				tab.setTextColor(getResources().getColor(R.color.search_tab_text_normal_color));
			}
		}
	}

	@SuppressWarnings("unused")
	private void initViews() {
		searchLv = ((ListView) findViewById(R.id.search_lv));
		searchResultLv = ((ListView) findViewById(R.id.search_result_lv));
		// The header is added before searchResultLv gets any adapter; on older Android versions a
		// ListView header must be added before setAdapter.
		nullHeaderView = inflater.inflate(R.layout.search_content_result_null_header, null);
		item_container = (LinearLayout) nullHeaderView.findViewById(R.id.item_container);
		// Stays hidden until recommendations are shown.
		item_container.setVisibility(View.GONE);
		searchResultLv.addHeaderView(nullHeaderView);
		searchContentResultLayout = (LinearLayout) findViewById(R.id.searchContentResultLayout);
		searchHotAndHistoryLayout = (LinearLayout) findViewById(R.id.searchHotAndHistoryLayout);
		content_type_tab_layout = (LinearLayout) findViewById(R.id.content_type_tab_layout);
		searchHistoryView = findViewById(R.id.searchHistoryView);
		searchHotView = findViewById(R.id.searchHotView);
		clearHistoryBtn = ((Button) findViewById(R.id.clearHistoryBtn));
		clearHistoryBtn.setOnClickListener(this);
		deleteContentImg = ((ImageButton) findViewById(R.id.deleteContentImg));
		deleteContentImg.setOnClickListener(this);
		searchCancelBtn = ((Button) findViewById(R.id.searchCancelBtn));
		searchCancelBtn.setOnClickListener(this);
		searchInputEdt = (EditText) findViewById(R.id.searchInputEditxt);
		history_gridview = (GridView) findViewById(R.id.grid_search_history);
		hot_gridview = ((GridView) findViewById(R.id.grid_search_hot));
		nativeAd_view = (LinearLayout) findViewById(R.id.nativeAd_view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clearing the text leaves length 0, so the text watcher fetches nothing.
		case R.id.deleteContentImg:
			searchInputEdt.setText("");
			searchLv.setVisibility(View.GONE);
			refreshHistoryAndHotView();
			break;
		case R.id.searchCancelBtn:
			// A non-null mapRecom means recommendations were requested since the last cancel: the
			// first cancel goes back to history and hot words and sets it to null, and only a
			// later cancel pops the panel. With normal results or no search shown, the panel is
			// popped straight away.
			if (mapRecom != null) {
				mapRecom = null;
				searchLv.setVisibility(View.GONE);
				searchContentResultLayout.setVisibility(View.GONE);
				searchHotAndHistoryLayout.setVisibility(View.VISIBLE);
				refreshHistoryAndHotView();
				searchInputEdt.setText("");
				return;
			}
			PanelManage.getInstance().PopView(null);
			break;
		case R.id.clearHistoryBtn:
			clearHistory();
			break;
		}
	}

	/**
	 * Re-copies the shared history into historys and shows each grid only when it has content:
	 * history when the copy is non-empty, hot words once searchSuggestionDOs has arrived and is
	 * non-empty.
	 */
	private void refreshHistoryAndHotView() {
		if (Constants.searchHistoryWords == null || Constants.searchHistoryWords.isEmpty()) {
			historys.clear();
			searchHistoryAdapter.refreshAdapter(historys);
		} else {

			if (historys != null && !historys.isEmpty()) {
				historys.clear();
			}
			historys.addAll(Constants.searchHistoryWords);
			searchHistoryAdapter.refreshAdapter(historys);
		}
		searchHistoryView.setVisibility((historys == null || historys.isEmpty()) ? View.GONE : View.VISIBLE);
		searchHotView.setVisibility((searchSuggestionDOs == null || searchSuggestionDOs.isEmpty()) ? View.GONE
				: View.VISIBLE);
	}

	/**
	 * Moves the word to the front without duplicates and persists the whole list under
	 * "s_history", each word followed by "~~": e.g. history [a, b, c] and a search for b gives [b,
	 * a, c], stored as "b~~a~~c~~". The visible grid only changes when refreshHistoryAndHotView
	 * re-copies the list.
	 */
	private void addToHistory(String name) {
		if (Constants.searchHistoryWords.contains(name)) {
			Constants.searchHistoryWords.remove(name);
		}
		Constants.searchHistoryWords.add(0, name);
		StringBuffer names = new StringBuffer();
		for (String str : Constants.searchHistoryWords) {
			names.append(str).append("~~");
		}
		// 持久化
		SharedPreferencesUtils.getInstance().put("s_history", names.toString());

	}

	/**
	 * Empties the shared list and its stored copy and hides the history view; the grid's own copy
	 * in historys is emptied at the next refreshHistoryAndHotView.
	 */
	private void clearHistory() {
		// 持久化
		Constants.searchHistoryWords.clear();
		SharedPreferencesUtils.getInstance().put("s_history", "");
		searchHistoryView.setVisibility(View.GONE);
	}

	/**
	 * Opens the detail panel for a suggestion: the item's url is copied into info and sent as
	 * "url", and the DATA entry is chosen by type.
	 */
	private void gotoActivity(AssetItem obj) {
		// DETAIL
		Bundle bd = new Bundle();
		obj.info = obj.url;
		bd.putString("url", obj.info);
		bd.putSerializable("DETAIL", obj);
		// type
		if (obj.type != null && !obj.type.equals("")) {
			// tv, film, cartoon and art each pick their own category, art also sends name and pic,
			// other picks 资讯, and URL_LIVE_LIST or live pick 直播 and send liveurl. Any other
			// non-empty type, such as "ad", gets no DATA entry.
			if (obj.type.equals("tv")) {
				bd.putSerializable("DATA", Constants.getCategory("电视剧", null, null));
			} else if (obj.type.equals("film")) {
				bd.putSerializable("DATA", Constants.getCategory("电影", null, null));
			} else if (obj.type.equals("cartoon")) {
				bd.putSerializable("DATA", Constants.getCategory("动漫", null, null));
			} else if (obj.type.equals("art")) {
				bd.putString("name", obj.title);
				bd.putString("pic", obj.pic);
				bd.putSerializable("DATA", Constants.getCategory("综艺", null, null));
			} else if (obj.type.equals("other")) {
				bd.putSerializable("DATA", Constants.getCategory("资讯", null, null));
			} else if (obj.type.equals("URL_LIVE_LIST") || obj.type.equals("live")) {
				bd.putString("liveurl", obj.info);
				bd.putSerializable("DATA", Constants.getCategory("直播", null, null));
			}
		} else {
			// A null or empty type falls back to 资讯.
			bd.putSerializable("DATA", Constants.getCategory("资讯", null, null));
		}
		PanelManage.getInstance().PushView(25, bd);
	}

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/************************************************************************/
	private class MyHandler extends Handler {
		/**
		 * Held weakly; handleMessage ignores messages once the context is gone.
		 */
		private final WeakReference<Context>	mActivity; 
		private View			header;

		public MyHandler(Context activity) {
			mActivity = new WeakReference<Context>(activity);

		}

		/**
		 * Closes the progress dialog for any message before the code is checked, which ends the
		 * spinner shown in onCreate for the hot-word request.
		 */
		@Override
		public void handleMessage(Message msg) {
			Context activity = mActivity.get();
			if (activity != null) {
				MyProgressDialog.closeDialog();
				switch (msg.what) {
				// Codes 38 and 39 share one path; only arg1 10001 with a non-null object is used,
				// and that object is taken as the hot-word list.
				case 38:
				case 39:
					if (msg.arg1 == 10001 && msg.obj != null) {
						searchSuggestionDOs = (List<SearchSuggestionDO>) msg.obj;
						hot_gridview.setAdapter(new SearchHotAdapter(inflater, searchSuggestionDOs));
						// Same tap behaviour as history: isNotInput goes false so setting the text
						// fetches no suggestions, then the word is searched.
						hot_gridview.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								String name = searchSuggestionDOs.get(position).name;
								if (name == null || name.trim().equals("")) {
									return;
								}
								isNotInput = false;
								searchInputEdt.setText(name);
								search(name);
							}
						});
					}
					break;
				}
			}
		}
	}

	@Override
	public int getPanelID() {
		return 0;
	}

	/**
	 * adboss广告请求
	 */
	private void loadAdData(final String adSpaceid) {
		// adboss广告请求
		mNativeLoader4 = Mvad.initNativeAdLoader(getActivity(), adSpaceid,
				new IMvNativeAdListener() {

					// Runs when the SDK delivers ads; adSpaceid is captured, so the same listener
					// code serves both the recommend and the search space.
					@Override
					public void onNativeAdLoadSucceeded(ArrayList<IMvNativeAd> nativeAds) {
						// All delivered ads are kept in mvNativeAds4. Only the first non-null one
						// is displayed.
						// 获取到广告对象
						IMvNativeAd mNativeAd = null;
						if (nativeAds != null) {
							mvNativeAds4.addAll(nativeAds);

							for (IMvNativeAd ad : nativeAds) {
								if (ad != null) {
									mNativeAd = ad;
									break;
								}
							}
							// With no usable ad nothing is built, and for the search space
							// mNativeAssetitem stays null, so results show without an ad.
							if (mNativeAd == null) {
								return;
							}
							AssetItem rObj = new AssetItem();
							// org.json getString throws JSONException when a key is missing, which
							// abandons the item; rObj is only used after every field is read, so a
							// half-filled item is never shown or stored.
							try {
								rObj.title = mNativeAd.getContent().getString("title"); // 广告标题
								rObj.desc = mNativeAd.getContent().getString("desc"); // 广告描述
								rObj.pic = mNativeAd.getContent().getString("contentimg");
								rObj.ad_extends = new AdExtendsItem();
								rObj.ad_extends.ad_obj = mNativeAd;
								rObj.ad_extends.ad_logo = mNativeAd.getContent().getString("logo");
								rObj.ad_extends.ad_text = mNativeAd.getContent().getString("btntext");
								rObj.type = "ad";
								// Recommend space: the previous ad view is replaced by one built
								// from this ad.
								if (adSpaceid.equals("YOUR_RECOMMEND_AD_SPACE_ID")) {
									nativeAd_view.removeAllViews();
									final RecommendAdView adView = new RecommendAdView(ContentSearchActivity.this, rObj,
											mNativeAd);
									adView.initData(rObj, mNativeAd);
									nativeAd_view.addView(adView);
								} else if (adSpaceid.equals("YOUR_SEARCH_AD_SPACE_ID")) {
									// Search space: kept so searchResponseHandler can insert it if
									// the results arrive later.
									mNativeAssetitem = rObj;
									// If results are already shown with at least two entries, the
									// ad becomes the third row and the All list is refreshed; with
									// fewer than two results it is not inserted.
									if (topAllList != null && !topAllList.isEmpty()) {
										if (topAllList.size() > 1) {
											topAllList.add(2, mNativeAssetitem);
											map.put("topAllList", topAllList);
											searchContentResultAdapter.refreshAdapter(topAllList);
										}
									}

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

					// A failed load changes nothing; since search cleared mNativeAssetitem, no
					// earlier search ad is inserted.
					@Override
					public void onNativeAdLoadFailed() {

					}
				}, false);
		// If the SDK returns no loader, no ad request is made.
		if (mNativeLoader4 != null) {
			mNativeLoader4.loadAds();
		}

	}

}
