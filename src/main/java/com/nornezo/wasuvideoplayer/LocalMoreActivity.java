/*
 * Lists the downloaded and downloading episodes stored under one pid and lets the user delete
 * selected rows, open finished ones, or pause and resume unfinished ones. onResume loads the rows
 * from the database, sorts them, overlays live status from Constants.downloads and builds a new
 * adapter. A Runnable on the handler then refreshes that status every TIME ms until onDestroy
 * removes it. The adapter reports its selection back through handleMessage, and setDeleteCount
 * keeps deleteCount and isselectall in step with it. pauseIds holds list positions of paused
 * downloads, is shared with the adapter, and must be remapped whenever rows are removed.
 */
package com.nornezo.wasuvideoplayer;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.wasuvideoplayer.adapter.LocalMoreAdapter;
import com.nornezo.wasuvideoplayer.model.DownloadStoreSubDO;
import com.nornezo.wasuvideoplayer.model.DownloadingDO;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.DataBaseHelper;
import com.nornezo.wasuvideoplayer.utils.NetWork;
import com.nornezo.wasuvideoplayer.utils.ShowMessage;
import com.nornezo.wasuvideoplayer.utils.StatisticsTools;
import com.nornezo.wasuvideoplayer.utils.StorageUtil;
import com.nornezo.wasuvideoplayer.utils.Util;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@ContentView(R.layout.fragment_local_more)
public class LocalMoreActivity extends RootActivity implements Handler.Callback {

	private LayoutInflater inflater = null;
	@ViewInject(R.id.local_more_listview)
	private ListView listView = null;
	@ViewInject(R.id.edit)
	private TextView edit = null;
	@ViewInject(R.id.btn_select_all)
	private Button btn_select_all = null;
	@ViewInject(R.id.btn_select_delete)
	private Button btn_select_delete = null;
	@ViewInject(R.id.local_more_bottom)
	private LinearLayout bottom = null;
	@ViewInject(R.id.local_disk_count)
	private RelativeLayout diskInfo = null;
	@ViewInject(R.id.local_disk_count_text)
	private TextView counttext = null;
	@ViewInject(R.id.local_disk_count_avi)
	private ImageView diskavi = null;
	@ViewInject(R.id.local_more_name)
	private TextView topName = null;
	@ViewInject(R.id.all_none)
	private LinearLayout allNone = null;
	@ViewInject(R.id.btn_back)
	private Button btn_back = null;

	private boolean isEdit = false;
	private LocalMoreAdapter adapter = null;
	private boolean isselectall = false;
	private int deleteCount = 0;
	/**
	 * Positions of every row loaded in onResume, walked by the runnable. Entries are only added,
	 * so the runnable bounds each one with p < ddsList.size() before use.
	 */
	private Set<Integer> pos = null;
	private Handler handler = null;
	/**
	 * Selection set handed to the adapter in onResume; replaced whenever the adapter sends message
	 * 1 to handleMessage, and null until then.
	 */
	private Set<Integer> mSelectMap = null;
	private DbUtils dbUtils = null;
	private List<DownloadStoreSubDO> ddsList = null;
	/**
	 * Delay in milliseconds between two runs of the polling runnable.
	 */
	private int TIME = 2000;
	/**
	 * Indexes into ddsList whose matching download is paused; the adapter reads it after every
	 * setPauseIds call.
	 */
	private Set<Integer> pauseIds = null;

	/**
	 * Filter for the database query in onResume; stays empty when the intent carries no non-empty
	 * pid.
	 */
	String mPid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the content view is set, which ViewUtils.inject does from @ContentView;
		// injection also has to precede every listener below, because the view fields are null
		// until then.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		inflater = LayoutInflater.from(this);
		handler = new Handler(this);
		dbUtils = DataBaseHelper.getInstance(getActivity());
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			// The title is set only together with a non-empty pid.
			if (!(bd.getString("pid") == null || bd.getString("pid").equals(""))) {
				mPid = bd.getString("pid");
				String title = bd.getString("name");
				topName.setText(Util.getTitle(title));
			}
		}

		pauseIds = new HashSet<Integer>();
		pos = new HashSet<Integer>();
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving edit mode clears the selection and hides the bottom bar; entering it
				// keeps the current selection.
				if (isEdit) {
					isEdit = false;
					edit.setText("\u7f16\u8f91");
					bottom.setVisibility(View.GONE);
					mSelectMap.clear();
					adapter.setSelected(mSelectMap);
					adapter.setEdit(false);
					adapter.notifyDataSetChanged();
				} else {
					isEdit = true;
					edit.setText("\u53d6\u6d88");
					bottom.setVisibility(View.VISIBLE);
					adapter.setEdit(true);
					adapter.notifyDataSetChanged();
				}
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PopView(null);
			}
		});

		btn_select_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setDeleteCount also rewrites isselectall and the button text from the count, so
				// both branches end in a state it agrees with.
				if (isselectall) {
					isselectall = false;
					btn_select_all.setText("\u5168\u9009");
					setDeleteCount(0);
					adapter.donotselectAll();
					adapter.notifyDataSetChanged();
				} else {
					isselectall = true;
					btn_select_all.setText("\u53d6\u6d88\u5168\u9009");
					setDeleteCount(adapter.getCount());
					adapter.selectAll();
					adapter.notifyDataSetChanged();
				}
			}
		});

		btn_select_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rows not selected are copied to temp and their paused positions are remapped to
				// the new indexes. Example: 4 rows, selected {1}, paused {2,3}; rows 0,2,3 become
				// temp indexes 0,1,2, so paused becomes {1,2}.
				if (ddsList != null && deleteCount > 0) {
					Set<Integer> map = adapter.getSelected();
					int len = ddsList.size();
					List<DownloadStoreSubDO> temp = new ArrayList<DownloadStoreSubDO>();
					Set<Integer> keptPauseIds = new HashSet<Integer>();
					for (int i = 0; i < len; i++) {
						DownloadStoreSubDO col = ddsList.get(i);
						if (!map.contains(i)) {
							if (pauseIds.contains(i)) {
								keptPauseIds.add(temp.size());
							}
							temp.add(col);
						} else {
							try {

								// For a selected row whose cid matches a running download, the
								// local file and its DownloadingDO record are deleted and the
								// download is stopped before the row itself is deleted.
								if (Constants.downloads.size() > 0) {
									int count = Constants.downloads.size();
									for (int k = 0; k < count; k++) {
										if (Constants.downloads.get(k).getId()
												.equals(col.cid)) {
											DownloadingDO dl = dbUtils.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", Constants.downloads.get(k).getId()));
											if (dl != null) {
												File f = new File(dl.url);
												if (f.exists()) {
													f.delete();
												}
												dbUtils.delete(dl);
											}
											pauseIds.remove(i);
											adapter.setPauseIds(pauseIds);
											Constants.downloads.get(k)
													.stopDownloading();
										}
									}
								}
								dbUtils.delete(col);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}
					setDeleteCount(0);
					ddsList = temp;
					pauseIds.clear();
					pauseIds.addAll(keptPauseIds);
					adapter.setPauseIds(pauseIds);
					// Same empty-state switch as onResume, except that a non-empty list keeps the
					// bottom bar visible because edit mode is still on.
					if (ddsList == null || (ddsList != null && ddsList.size() <= 0)) {
						allNone.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						edit.setVisibility(View.GONE);
						bottom.setVisibility(View.GONE);
					} else {
						allNone.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						edit.setVisibility(View.VISIBLE);
						bottom.setVisibility(View.VISIBLE);
					}
					// The adapter is given the new list and cleared selection before the redraw,
					// so stale selected indexes cannot point at shifted rows.
					adapter.setData(temp);
					adapter.donotselectAll();
					adapter.notifyDataSetChanged();
					refreshDiskCount();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Bundle bd = new Bundle();
				// All three branches find the first download whose id equals the row cid; if none
				// matches, the tap does nothing. When getProcess equals the fixed status text the
				// detail view is pushed, otherwise the tap toggles pause.
				if (ddsList.get(position).type.equals("2")) {
					int len = Constants.downloads.size();
					for (int i = 0; i < len; i++) {
						if (ddsList.get(position).cid.equals(Constants.downloads.get(i).getId())) {
							if (Constants.downloads.get(i).getProcess().equals("\u4e0b\u8f7d\u5df2\u5b8c\u6210")) {
								bd.putInt("fromLocal", 1);
								bd.putString("pid", ddsList.get(position).pid);
								bd.putString("sid", ddsList.get(position).cid);
								bd.putSerializable("DATA", Constants.getCategory("\u7535\u89c6\u5267", null, null));
								AssetItem detailData = new AssetItem();
								detailData.info = "http://clientapi.media.example/Phone/vodinfo/id/" + ddsList.get(position).pid;
								bd.putSerializable("DETAIL", detailData);
								PanelManage.getInstance().PushView(25, bd);
							} else {
								if (!Constants.downloads.get(i).isPause) {
									Constants.downloads.get(i).pauseDownloading();
									Constants.downloads.get(i).isPause = true;
									pauseIds.add(position);
								} else {
									// Resuming needs Constants.isSwitchOn or an active Wi-Fi
									// connection; otherwise a toast is shown and the download and
									// pauseIds stay unchanged.
									if (Constants.isSwitchOn == true || NetWork.isWifiActive(MyApplication.context)) {
										Constants.downloads.get(i).resumeDownloading();
										Constants.downloads.get(i).isPause = false;
										pauseIds.remove(position);
									} else {
										ShowMessage.TostMsg(getString(R.string.download_net_msg));
									}

								}
								adapter.setPauseIds(pauseIds);
								adapter.notifyDataSetChanged();
							}
							break;
						}
					}
				} else if (ddsList.get(position).type.equals("3")) {
					int len = Constants.downloads.size();
					for (int i = 0; i < len; i++) {
						if (ddsList.get(position).cid.equals(Constants.downloads.get(i).getId())) {
							if (Constants.downloads.get(i).getProcess().equals("\u4e0b\u8f7d\u5df2\u5b8c\u6210")) {
								bd.putInt("fromLocal", 1);
								bd.putString("pid", ddsList.get(position).pid);
								bd.putString("sid", ddsList.get(position).cid);
								bd.putSerializable("DATA", Constants.getCategory("\u52a8\u6f2b", null, null));
								AssetItem detailData = new AssetItem();
								detailData.info = "http://clientapi.media.example/Phone/vodinfo/id/" + ddsList.get(position).pid;
								bd.putSerializable("DETAIL", detailData);
								PanelManage.getInstance().PushView(25, bd);
							} else {
								if (!Constants.downloads.get(i).isPause) {
									Constants.downloads.get(i).pauseDownloading();
									Constants.downloads.get(i).isPause = true;
									pauseIds.add(position);
								} else {
									if (Constants.isSwitchOn == true || NetWork.isWifiActive(MyApplication.context)) {
										Constants.downloads.get(i).resumeDownloading();
										Constants.downloads.get(i).isPause = false;
										pauseIds.remove(position);
									} else {
										ShowMessage.TostMsg(getString(R.string.download_net_msg));
									}
								}
								adapter.setPauseIds(pauseIds);
								adapter.notifyDataSetChanged();
							}
							break;
						}
					}
				} else {
					int len = Constants.downloads.size();
					for (int i = 0; i < len; i++) {
						if (ddsList.get(position).cid.equals(Constants.downloads.get(i).getId())) {
							if (Constants.downloads.get(i).getProcess().equals("\u4e0b\u8f7d\u5df2\u5b8c\u6210")) {
								AssetItem detailData = new AssetItem();
								bd.putInt("fromLocal", 1);
								// Types "37" and "4" fill column_url and use a different category;
								// every other type fills info.
								if (ddsList.get(position).type.equals("37") || ddsList.get(position).type.equals("4")) {
									detailData.column_url = "http://clientapi.media.example/Phone/columninfo/id/" + ddsList.get(position).pid;
									bd.putString("pid", ddsList.get(position).pid);
									bd.putString("sid", ddsList.get(position).cid);
									bd.putSerializable("DATA", Constants.getCategory("\u7efc\u827a", null, null));
								} else {
									detailData.info = "http://clientapi.media.example/Phone/vodinfo/id/" + ddsList.get(position).pid;
									bd.putString("pid", ddsList.get(position).pid);
									bd.putString("sid", ddsList.get(position).cid);
									bd.putSerializable("DATA", Constants.getCategory("\u7535\u89c6\u5267", null, null));
								}
								bd.putSerializable("DETAIL", detailData);
								PanelManage.getInstance().PushView(25, bd);
							} else {
								if (!Constants.downloads.get(i).isPause) {
									Constants.downloads.get(i).pauseDownloading();
									Constants.downloads.get(i).isPause = true;
									pauseIds.add(position);
								} else {
									if (Constants.isSwitchOn == true || NetWork.isWifiActive(MyApplication.context)) {
										Constants.downloads.get(i).resumeDownloading();
										Constants.downloads.get(i).isPause = false;
										pauseIds.remove(position);
									} else {
										ShowMessage.TostMsg(getString(R.string.download_net_msg));
									}
								}
								adapter.setPauseIds(pauseIds);
								adapter.notifyDataSetChanged();
							}
							break;
						}
					}

				}
			}
		});

		// The first poll runs 100 ms after creation; later polls reschedule themselves.
		handler.postDelayed(runnable, 100);
		StatisticsTools.sendPgy(this);
	}

	// Polls the running downloads every TIME ms and refreshes the progress shown in the list
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Rescheduling happens first, so an exception caught below does not stop the
				// polling.
				handler.postDelayed(this, TIME);
				if (Constants.downloads.size() > 0) {
					int len = Constants.downloads.size();
					boolean flag = false;
					// For each position, the live process string of the matching download is
					// copied into episode. A position with no matching download is treated like a
					// finished one: episode gets the fixed status text and the position leaves
					// pauseIds.
					for (Integer p : pos) {
						int temp = -1;
						flag = false;
						for (int i = 0; i < len; i++) {
							// The size and position bounds are re-checked on every step before
							// indexing either list.
							if (Constants.downloads.size() > i
									&& p < ddsList.size()
									&& ddsList.get(p).cid
											.equals(Constants.downloads.get(i)
													.getId())) {
								flag = true;
								if (Constants.downloads.get(i).getProcess().equals("\u4e0b\u8f7d\u5df2\u5b8c\u6210")) {
									temp = p;
								}
								ddsList.get(p).episode = Constants.downloads
										.get(i).getProcess();
							}
						}
						if (!flag) {
							temp = p;
							if (p < ddsList.size()) {
								ddsList.get(p).episode = "\u4e0b\u8f7d\u5df2\u5b8c\u6210";
							}
						}

						if (temp >= 0) {
							pauseIds.remove(temp);
							adapter.setPauseIds(pauseIds);
						}
					}
					adapter.setData(ddsList);
					adapter.notifyDataSetChanged();
					refreshDiskCount();
				} else {
					// With no downloads at all, every row gets the fixed status text.
					if (ddsList != null) {
						int len = ddsList.size();
						for (int i = 0; i < len; i++) {
							ddsList.get(i).episode = "\u4e0b\u8f7d\u5df2\u5b8c\u6210";
						}
						adapter.setData(ddsList);
						adapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onResume() {
		try {
			// Rows for mPid ordered by the episode column; if the query throws, ddsList keeps its
			// previous value, which is null on the first resume.
			ddsList = dbUtils
					.findAll(Selector.from(DownloadStoreSubDO.class)
							.orderBy("episode")
							.where("pid", "=", mPid));
		} catch (DbException e1) {
			e1.printStackTrace();
		}

		if (ddsList == null
				|| (ddsList != null && ddsList.size() <= 0)) {
			allNone.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			edit.setVisibility(View.GONE);
			bottom.setVisibility(View.GONE);
		} else {
			allNone.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// Sort by episode number; non-numeric episodes leave the order as it is
			try {
				Collections.sort(ddsList, new Comparator<DownloadStoreSubDO>() {
					@Override
					public int compare(DownloadStoreSubDO arg0, DownloadStoreSubDO arg1) {
						Integer a0 = Integer.parseInt(arg0.episode);
						Integer a1 = Integer.parseInt(arg1.episode);
						return a0.compareTo(a1);
					}
				});
			} catch (Exception e1) {
			}
			// pauseIds is rebuilt from the live isPause flags. The sort above uses the stored
			// episode values, which are then overwritten with live process strings for rows that
			// have a download.
			pauseIds.clear();
			int leng = ddsList.size();
			int count = Constants.downloads.size();
			for (int i = 0; i < leng; i++) {
				pos.add(i);
				for (int k = 0; k < count; k++) {
					if (Constants.downloads.get(k).getId().equals(ddsList.get(i).cid)) {
						ddsList.get(i).episode = Constants.downloads.get(k).getProcess();
						if (Constants.downloads.get(k).isPause) {
							pauseIds.add(i);
						} else {
							pauseIds.remove(i);
						}
						break;
					}
				}
			}
		}

		// refreshDiskCount
		refreshDiskCount();

		// A new adapter is built on every resume with the current mSelectMap, and isEdit is
		// applied again so edit mode survives a pause.
		adapter = new LocalMoreAdapter(this, inflater, ddsList, mSelectMap,
				handler, this);
		adapter.setEdit(isEdit);
		adapter.setPauseIds(pauseIds);
		listView.setAdapter(adapter);
		super.onResume();
	}

	/**
	 * Bar width is available/total to three decimals times the screen width. Example: 8 and 32
	 * give 0.250; with a width of 1080 that is 270 px. A zero result is raised to 1 px.
	 * Non-numeric store strings throw NumberFormatException, and a zero total throws
	 * ArithmeticException from divide.
	 */
	private void refreshDiskCount() {
		BigDecimal b1 = new BigDecimal(Double.toString(Double
				.parseDouble(StorageUtil.getAvailableStore())));
		BigDecimal b2 = new BigDecimal(Double.toString(Double
				.parseDouble(StorageUtil.getAllStore())));

		double rslt = b1.divide(b2, 3, BigDecimal.ROUND_HALF_DOWN).doubleValue();
		int length = (int) (Constants.screen_width * rslt);
		if (length <= 0) {
			length = 1;
		}
		diskavi.getLayoutParams().width = length;
		counttext.setText("\u5269\u4f59\u7a7a\u95f4 " + StorageUtil.getAvailableStore() + "GB / \u603b\u7a7a\u95f4 "
				+ StorageUtil.getAllStore() + "GB");
	}

	/**
	 * Updates the delete label and text color, and derives select-all state: a count equal to the
	 * list size marks everything as selected.
	 */
	public void setDeleteCount(int c) {
		btn_select_delete.setText("\u5220\u9664 (" + c + " )");
		deleteCount = c;
		if (c > 0) {
			@SuppressWarnings("deprecation")
			ColorStateList csl = getResources()
					.getColorStateList(R.color.btn_select_del_txt_selector);
			btn_select_delete.setTextColor(csl);
		} else {
			@SuppressWarnings("deprecation")
			ColorStateList csl = getResources()
					.getColorStateList(R.color.btn_select_all_txt_selector);
			btn_select_delete.setTextColor(csl);
		}
		if (ddsList != null && ddsList.size() == c) {
			isselectall = true;
			btn_select_all.setText("\u53d6\u6d88\u5168\u9009");
		} else {
			isselectall = false;
			btn_select_all.setText("\u5168\u9009");
		}
	}

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public int getPanelID() {
		return 18;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (msg.obj != null)
				mSelectMap = (Set<Integer>) msg.obj;
			break;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Without this the runnable would keep reposting itself after the activity is gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
}
