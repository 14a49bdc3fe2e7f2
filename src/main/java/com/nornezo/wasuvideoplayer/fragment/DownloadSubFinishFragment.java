/*
 * Lists a single downloaded title's finished episodes from the local xUtils database, with watch
 * progress, and lets the user open an item's detail panel or delete selected items with their
 * files. Loading runs on a pool thread through getDownloadStoreSubDOTask, which builds a fresh
 * list and hands it to the main thread to sort, filter, show and wrap in a new adapter. Reloads
 * are driven by a one-second poller that watches two static flags on MyApplication, which deletion
 * and view teardown set. Edit mode, selection counts and the delete button state are kept in
 * fields shared by the click handlers and the delete task, which replaces ddsList with the rows it
 * kept.
 */
package com.nornezo.wasuvideoplayer.fragment;

import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.sdk.utils.LogUtil;
import com.nornezo.wasuvideoplayer.DownloadSubTabActivity;
import com.nornezo.wasuvideoplayer.MyApplication;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.adapter.DownloadStillAdapter;
import com.nornezo.wasuvideoplayer.components.MyProgressDialog;
import com.nornezo.wasuvideoplayer.model.DownloadStoreDO;
import com.nornezo.wasuvideoplayer.model.DownloadStoreSubDO;
import com.nornezo.wasuvideoplayer.model.DownloadingDO;
import com.nornezo.wasuvideoplayer.model.PlayHistoryDO;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.utils.AndroidDevices;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.DataBaseHelper;
import com.nornezo.wasuvideoplayer.utils.StringUtils;
import com.nornezo.wasuvideoplayer.utils.assets_download.DownloadDoneNotification;
import com.nornezo.wasuvideoplayer.utils.assets_download.ExecutorPoolUtils;
import com.nornezo.wasuvideoplayer.utils.assets_download.Tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles its own button clicks and, as Handler.Callback, the reload message posted by the poller
 * and by other code through the handler.
 */
public class DownloadSubFinishFragment extends Fragment implements
		View.OnClickListener, Handler.Callback {
	/**
	 * Containers switched between the empty state, the list and the edit-mode bottom bar; the
	 * download-control bar is hidden once in onViewCreated.
	 */
	private LinearLayout allNone, localMoreBottom, localControlDownloadBottom;
	private ListView listView;
	private Button editFinish=null;
	private TextView counttext = null;
	private ImageView diskavi = null;
	/**
	 * handler runs on the main thread with this fragment as callback; ahandler is taken from the
	 * host activity in onCreate.
	 */
	private Handler handler = null, ahandler = null;
	private DbUtils dbUtils = null;
	/**
	 * ddsList is the list the adapter shows and is replaced, not edited, on each reload or delete;
	 * ddsTempList is only filled by GetDownloadStoreSubDOTask.
	 */
	private List<DownloadStoreSubDO> ddsList = null, ddsTempList = new ArrayList<DownloadStoreSubDO>();
	/**
	 * All downloading rows from the last load, later used by the delete task to find files and
	 * notifications for the selected items.
	 */
	private List<DownloadingDO> downloadingDOs = null;
	private List<PlayHistoryDO> historys = null;
	private LayoutInflater inflater = null;
	private DownloadStillAdapter adapter;
	private boolean isEdit = false;
	private boolean isselectall = false;
	private Button btn_select_all, btn_select_delete, editStill;
	/**
	 * Number of rows marked for deletion; the delete button does nothing while it is zero.
	 */
	private int deleteCount = 0;
	private Set<Integer> pos = null;
	private boolean isHasDowing=false;

	/**
	 * cid of the parent download record, read from the "pid" argument; it stays empty when no
	 * arguments are given.
	 */
	private String pid="";

	/**
	 * The host must be a DownloadSubTabActivity, or the cast throws. Registers for its edit button
	 * and sets up the handler, database and inflater used by every later step.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DownloadSubTabActivity activity = (DownloadSubTabActivity) getActivity();
		activity.setEditButtonClickedListener(new DownloadSubTabActivity.OnEditButtonClickedListener() {

			@Override
			public void onClicked(int tab) {
				editBtnAction(tab);
			}
		});
		Bundle bd = getArguments();
		if(bd!=null)
			this.pid = bd.getString("pid");
		ahandler = activity.handler;
		handler = new Handler(this);
		dbUtils = DataBaseHelper.getInstance(getActivity());
		inflater = LayoutInflater.from(getActivity());
		pos = new HashSet<Integer>();
	}

	/**
	 * Runs when the activity's edit button is pressed; only tab 0 is handled. It rewires the click
	 * listeners and shows this fragment's edit button only when rows are listed, then checks off
	 * the main thread whether any listed item still has a downloading row whose process is 下载中,
	 * and reloads if one was found.
	 */
	private void editBtnAction(int tab) {
		if (tab == 0) {
			if (editFinish != null && listView != null) {
				setListener();
				if (ddsList != null && !ddsList.isEmpty()) {
					editFinish.setVisibility(View.VISIBLE);
					editStill.setVisibility(View.GONE);
				} else {
					editFinish.setVisibility(View.GONE);
					editStill.setVisibility(View.GONE);
				}
			}
			// A copy is scanned so the background loop does not iterate the list that a reload may
			// replace meanwhile.
			final List<DownloadStoreSubDO> shownList = ddsList != null ? new ArrayList<DownloadStoreSubDO>(ddsList) : null;
			ExecutorPoolUtils.cashedExecute(new Runnable() {

				@Override
				public void run() {
					try {
						if (shownList != null) {
							// Each shown row is compared by cid against every downloading row, so
							// the cost is rows times downloads.
							List<DownloadingDO> downloadingDOs=dbUtils.findAll(Selector.from(DownloadingDO.class).where("process","=","下载中"));
							for (DownloadStoreSubDO storeSubo : shownList) {
								for (DownloadingDO down : downloadingDOs) {
									if(storeSubo.cid.equals(down.cid)){
										isHasDowing=true;
									}
								}
							}
							if(isHasDowing)
							getDownloadStoreSubDOTask();
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Inflated with no parent, so the layout's root parameters are not applied by a container.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_download_still, null);
	}

	/**
	 * Looks up the fragment's own views and, by id, the edit buttons and disk-space views owned by
	 * the host activity, then starts the first load on a pool thread.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ListView) view.findViewById(R.id.local_listview);
		allNone = (LinearLayout) view.findViewById(R.id.all_none);
		localMoreBottom = (LinearLayout) view
				.findViewById(R.id.local_more_bottom);
		localControlDownloadBottom = (LinearLayout) view
				.findViewById(R.id.local_control_download_bottom);
		localControlDownloadBottom.setVisibility(View.GONE);
		btn_select_all = (Button) view.findViewById(R.id.btn_select_all);
		btn_select_delete = (Button) view.findViewById(R.id.btn_select_delete);
		btn_select_all.setOnClickListener(this);
		btn_select_delete.setOnClickListener(this);
		// 使用DownloadSubtabactivity中的控件
		editStill = (Button) getActivity().findViewById(R.id.editStill);
		// These activity views must exist before setListener or the load's UI step run, since both
		// use them without null checks.
		editFinish = (Button) getActivity().findViewById(R.id.editFinish);

		counttext = (TextView) getActivity().findViewById(
				R.id.local_disk_count_text);
		diskavi = (ImageView) getActivity().findViewById(
				R.id.local_disk_count_avi);
		ExecutorPoolUtils.cashedExecute(new Runnable() {

			@Override
			public void run() {
				getDownloadStoreSubDOTask();
			}
		});
	}

	/**
	 * setListener needs listView and editFinish, set in onViewCreated, which runs before this.
	 * Posting the poller here starts the one-second check cycle.
	 */
	@Override
	public void onResume() {
		setListener();
		handler.post(runnable);
		LogUtil.d("--------------- onResume ---------------");
		super.onResume();
	}

	/**
	 * Stops the poller and raises isDownloadSubPlay, so when the view is created and resumed again
	 * the first poll triggers a reload at once.
	 */
	@Override
	public void onDestroyView() {
		if (handler != null) {
			handler.removeCallbacks(runnable);
			MyApplication.isDownloadSubPlay=true;
		}
		super.onDestroyView();
	}

	/**
	 * Polls every second. When either static flag is raised it clears both and sends message
	 * 888888, which reloads the list; if both were raised only one reload is sent.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				// Reposting first keeps the cycle alive even if the rest of the body throws.
				handler.postDelayed(this, 1000);
				if (MyApplication.isDownloadSubPlay) {
					MyApplication.isDownloadSubPlay = false;
					MyApplication.isDownloadSubChanged=false;
					handler.sendEmptyMessage(888888);
				}
				else if(MyApplication.isDownloadSubChanged)
				{
					MyApplication.isDownloadSubPlay = false;
					MyApplication.isDownloadSubChanged=false;
					handler.sendEmptyMessage(888888);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Sets the edit toggle and the row click handler. Called from onResume and on each edit button
	 * press; each call replaces the earlier listeners.
	 */
	private void setListener() {
		editFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips edit mode in the fragment and the adapter together, and shows the bottom
				// select/delete bar only while editing.
				if (isEdit) {
					isEdit = false;
					adapter.setEdit(false);
					adapter.notifyDataSetChanged();
				} else {
					isEdit = true;
					adapter.setEdit(true);
					adapter.notifyDataSetChanged();
				}

				localMoreBottom.setVisibility(isEdit ? View.VISIBLE
						: View.GONE);
				editFinish.setText(isEdit ? "取消" : "编辑");
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				// In edit mode a click toggles the row's checkbox instead of opening it; the
				// toggle is posted to the handler and reads the ViewHolder stored as the row
				// view's tag.
				if (isEdit) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							DownloadStillAdapter.ViewHolder holder = (DownloadStillAdapter.ViewHolder) view
									.getTag();
							holder.delCK.toggle();
							adapter.getIsSelected().put(position,
									holder.delCK.isChecked());

							// The count is rebuilt from every true entry in the adapter's
							// selection map, so it stays right after select-all or a clear; e.g.
							// entries {0:true, 1:false, 2:true} give 2.
							int selectedSize = 0;
							LinkedHashMap<Integer, Boolean> map = adapter
									.getSelected();
							if (map != null) {
								for (Map.Entry<Integer, Boolean> entry : map
										.entrySet()) {
									if (entry.getValue()) {
										selectedSize += 1;
									}
								}
								setDeleteCount(selectedSize);
							}
						}
					});
				} else {
					// Outside edit mode, builds arguments for panel 25 from the row's type code,
					// always with fromLocal set to 1. Types 1, 5 and 6 pass a vodinfo address
					// built from cid; types 2, 11, 3, 19, 37 and 4 pass pid and sid and a detail
					// address built from pid.
					Bundle bd = new Bundle();
					DownloadStoreSubDO co = ddsList.get(position);
					if (co != null) {
						// co.type must not be null here, or equals throws; the same holds for the
						// other type checks.
						if (co.type.equals("1")) {
							bd.putString("url",
									"http://clientapi.example/Phone/vodinfo/id/"
											+ co.cid);
							bd.putInt("fromLocal", 1);
							bd.putSerializable("DATA",
									Constants.getCategory("电影", null, null));
							AssetItem detailData = new AssetItem();
							detailData.info = "http://clientapi.example/Phone/vodinfo/id/"
									+ co.cid;
							bd.putSerializable("DETAIL", detailData);
						} else if (co.type.equals("2")||co.type.equals("11")) {
							// Types 2 and 11 share the category named by the literal below; 3 and
							// 19 share another.
							bd.putInt("fromLocal", 1);
							bd.putString("pid", co.pid);
							bd.putString("sid", co.cid);
							bd.putSerializable("DATA",
									Constants.getCategory("电视剧", null, null));
							AssetItem detailData = new AssetItem();
							detailData.info = "http://clientapi.example/Phone/vodinfo/id/"
									+ co.pid;
							bd.putSerializable("DETAIL", detailData);
						} else if (co.type.equals("3")||co.type.equals("19")) {
							bd.putInt("fromLocal", 1);
							bd.putString("pid", co.pid);
							bd.putString("sid", co.cid);
							bd.putSerializable("DATA",
									Constants.getCategory("动漫", null, null));
							AssetItem detailData = new AssetItem();
							detailData.info = "http://clientapi.example/Phone/vodinfo/id/"
									+ co.pid;
							bd.putSerializable("DETAIL", detailData);
						} else if (co.type.equals("37")||co.type.equals("4")) {
							// Types 37 and 4 use the columninfo address built from pid instead of
							// vodinfo.
							AssetItem detailData = new AssetItem();
							bd.putInt("fromLocal", 1);
							detailData.info = "http://clientapi.example/Phone/columninfo/id/"
									+ co.pid;
							bd.putString("pid", co.pid);
							bd.putString("sid", co.cid);
							bd.putSerializable("DETAIL", detailData);
							bd.putSerializable("DATA",
									Constants.getCategory("综艺", null, null));
						} else if (co.type.equals("5")) {
							bd.putString("url",
									"http://clientapi.example/Phone/vodinfo/id/"
											+ co.cid);
							bd.putSerializable("DATA",
									Constants.getCategory("娱乐", null, null));
							bd.putInt("fromLocal", 1);
							AssetItem detailData = new AssetItem();
							detailData.info = "http://clientapi.example/Phone/vodinfo/id/"
									+ co.cid;
							bd.putSerializable("DETAIL", detailData);
						} else if (co.type.equals("6")) {
							bd.putString("url",
									"http://clientapi.example/Phone/vodinfo/id/"
											+ co.cid);
							bd.putSerializable("DATA",
									Constants.getCategory("资讯", null, null));
							bd.putInt("fromLocal", 1);
							AssetItem detailData = new AssetItem();
							detailData.info = "http://clientapi.example/Phone/vodinfo/id/"
									+ co.cid;
							bd.putSerializable("DETAIL", detailData);
						} else {
							// Any other type code: with a pid, the row opens as an episode of that
							// pid, adding sid only when cid is set; without a pid it opens by cid
							// alone.
							bd.putInt("fromLocal", 1);
							AssetItem detailData = new AssetItem();
							if (!StringUtils.isEmpty(co.pid)) {
								bd.putString("pid", co.pid);
								if (!StringUtils.isEmpty(co.cid)) {
									bd.putString("sid", co.cid);
								}
								detailData.info = "http://clientapi.example/Phone/vodinfo/id/"
										+ co.pid;
							} else {
								bd.putString("url",
										"http://clientapi.example/Phone/vodinfo/id/"
												+ co.cid);
								detailData.info = "http://clientapi.example/Phone/vodinfo/id/"
										+ co.cid;
							}
							// The category here is looked up by the row's type code rather than by
							// a category name.
							bd.putSerializable("DATA",
									Constants.getCategory(null, co.type, null));
							bd.putSerializable("DETAIL", detailData);
						}
						// Hands the bundle to the panel manager as view 25 to show the detail
						// page.
						PanelManage.getInstance().PushView(25, bd);
					}
				}
			}
		});
	}

	/**
	 * Select-all toggles every row on or off and sets the count from the adapter's row count;
	 * delete starts the background delete only when a list exists and at least one row is marked.
	 */
	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.btn_select_all:
			if (isselectall) {
				isselectall = false;
				btn_select_all.setText("全选");
				setDeleteCount(0);
				adapter.donotselectAll();
				adapter.notifyDataSetChanged();
			} else {
				isselectall = true;
				btn_select_all.setText("取消全选");
				// The count is set before the adapter's selection changes; with 4 rows it becomes
				// 4, which also matches ddsList's size and keeps the select-all label in its
				// selected state.
				setDeleteCount(adapter.getCount());
				adapter.selectAll();
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.btn_select_delete:
			if (ddsList != null && deleteCount > 0) {
				new DeleteSelectDownloadIngAssets().execute();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * AsyncTask form of the same load done by getDownloadStoreSubDOTask, but it fills the shared
	 * ddsTempList, points ddsList at it, and uses a different progress rule.
	 */
	private class GetDownloadStoreSubDOTask extends
			AsyncTask<Void, Void, List<DownloadStoreSubDO>> {
		private DownloadStoreDO storeDO = null;

		@Override
		protected void onPreExecute() {
			// The shared temporary list is emptied first so rows from a previous load are not
			// shown again.
			if (ddsTempList != null && !ddsTempList.isEmpty()) {
				ddsTempList.clear();
			}
			MyProgressDialog.display(getActivity());
			super.onPreExecute();
		}

		@Override
		protected List<DownloadStoreSubDO> doInBackground(Void... params) {
			try {
				// The parent record is the first DownloadStoreDO whose cid equals pid; when none
				// is found ddsList keeps its earlier value.
				storeDO = dbUtils.findFirst(Selector
						.from(DownloadStoreDO.class).where("cid", "=", pid)
						.orderBy("name"));
				downloadingDOs = dbUtils.findAll(Selector
						.from(DownloadingDO.class));
				if (storeDO != null) {
					// Types 2, 3 and 4 have episode rows stored under the parent's cid; any other
					// type is listed as one row copied from the parent record.
					if (storeDO.type.equals("2") || storeDO.type.equals("3")||storeDO.type.equals("4")) {

						final String mPid = storeDO.cid;
						List<DownloadStoreSubDO> tempDdsList = dbUtils
								.findAll(Selector.from(DownloadStoreSubDO.class)
										.orderBy("episode")
										.where("pid", "=", mPid));
						if (!tempDdsList.isEmpty()) {
							ddsTempList.addAll(tempDdsList);
						}
					} else {
						DownloadStoreSubDO tempDds = new DownloadStoreSubDO();
						tempDds.cid = storeDO.cid;
						tempDds.episode = storeDO.episode;
						tempDds.name = storeDO.name;
						tempDds.type = storeDO.type;
						tempDds.url = storeDO.url;
						tempDds.pic = storeDO.pic;
						ddsTempList.add(tempDds);
					}
					// ddsList now refers to the same object as ddsTempList, so the next
					// onPreExecute clearing ddsTempList also empties ddsList.
					ddsList = ddsTempList;

					if (ddsList != null && !ddsList.isEmpty()) {
						historys = dbUtils.findAll(Selector
								.from(PlayHistoryDO.class)
								.where("pid", "=", storeDO.cid)
								.orderBy("name"));
						if (historys != null) {
							for (int i = 0; i < ddsList.size(); i++) {
								for (PlayHistoryDO his : historys) {
									// A history row matches a listed row when its episode equals
									// the row's cid.
									if (his.episode.equals(ddsList.get(i).cid)) {
										if (his.duration != 0
												&& his.current_time != 0) {
											// With nonzero duration and current time the label
											// shows the whole percent, e.g. 450 of 1000 gives 45.0
											// and "已观看45%"; any other matching history gets the
											// zero-percent label.
											double playPro = (double) his.current_time
													/ (double) his.duration * 100;
											ddsList.get(i).playStatus = "已观看"
													+ (int) playPro
													+ "%";
											continue;
										}
										if (his.duration != 0
												&& his.current_time != 0
												&& his.duration == his.current_time) {
											ddsList.get(i).playStatus = "播放完成";
											continue;
										}
										ddsList.get(i).playStatus = "已观看0%";
									}
								}
							}
						}
						// Rows with no label are marked as not watched, and the watched value is
						// copied from the downloading row with the same cid.
						for (int i = 0; i < ddsList.size(); i++) {
							if (ddsList.get(i).playStatus == null
									|| ddsList.get(i).playStatus.equals("")) {
								ddsList.get(i).playStatus = "未观看";
							}
							for (DownloadingDO d : downloadingDOs) {
								if (d.cid.equals(ddsList.get(i).cid)) {
									ddsList.get(i).watched = d.watched;
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ddsList;
		}

		@Override
		protected void onPostExecute(List<DownloadStoreSubDO> downloadStoreSubDOs) {
			// Sorts by the episode as an integer when showing rows; a value that fails to parse
			// ends the sort and the list is left in whatever order it then has.
			MyProgressDialog.closeDialog();
			if (ddsList != null && ddsList.size() > 0) {
				allNone.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				editFinish.setVisibility(View.VISIBLE);
				try {
					Collections.sort(ddsList,
							new Comparator<DownloadStoreSubDO>() {

								@Override
								public int compare(DownloadStoreSubDO arg0,
										DownloadStoreSubDO arg1) {
									Integer a0 = Integer
											.parseInt(arg0.episode);
									Integer a1 = Integer
											.parseInt(arg1.episode);
									return a0.compareTo(a1);
								}
							});
				} catch (NumberFormatException e) {
				} catch (NullPointerException e) {
				} catch (Exception e) {
				}
			} else {
				allNone.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				editFinish.setVisibility(View.GONE);
				localMoreBottom.setVisibility(View.GONE);
			}
			refreshDiskCount();
			List<DownloadStoreSubDO> tempsudos = new ArrayList<DownloadStoreSubDO>();
			if (ddsList != null) {
				tempsudos.addAll(ddsList);
			}
			// Filters a copy so rows can be removed from ddsList while looping; only rows whose
			// episode field equals "下载已完成" are kept.
			for (DownloadStoreSubDO sub : tempsudos) {
				if (!sub.episode.equals("下载已完成")) {
					ddsList.remove(sub);
				}
			}
			if (ddsList != null && ddsList.isEmpty()) {
				allNone.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				editFinish.setVisibility(View.GONE);
				localMoreBottom.setVisibility(View.GONE);
			}
			// A new adapter is made for the resulting list on each load, carrying over the current
			// edit mode.
			adapter = new DownloadStillAdapter(inflater, ddsList, handler,
					listView, getActivity());
			adapter.setEdit(isEdit);
			listView.setAdapter(adapter);
			super.onPostExecute(downloadStoreSubDOs);
		}
	}

	/**
	 * Must run off the main thread, since it queries the database directly; it is called from pool
	 * threads only. The progress dialog is shown and closed through handler posts.
	 */
	private void getDownloadStoreSubDOTask() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				MyProgressDialog.display(getActivity());
			}
		});
		// Rows are built into a fresh list, and the field ddsList is pointed at it on the main
		// thread, so the list that the adapter currently shows is not changed from this thread.
		final List<DownloadStoreSubDO> ddsList = new ArrayList<DownloadStoreSubDO>();
		try {
			// The parent record is the first DownloadStoreDO whose cid equals pid; with none found
			// the list stays empty and the empty view is shown.
			DownloadStoreDO storeDO = dbUtils.findFirst(Selector.from(DownloadStoreDO.class)
					.where("cid", "=", pid).orderBy("name"));
			downloadingDOs = dbUtils.findAll(Selector
					.from(DownloadingDO.class));
			if (storeDO != null) {
				// Types 2, 3 and 4 have episode rows stored under the parent's cid; any other type
				// is listed as a single row copied from the parent.
				if (storeDO.type.equals("2") || storeDO.type.equals("3")
						|| storeDO.type.equals("4")) {

					final String mPid = storeDO.cid;
					List<DownloadStoreSubDO> tempDdsList = dbUtils
							.findAll(Selector.from(DownloadStoreSubDO.class)
									.orderBy("episode")
									.where("pid", "=", mPid));
					if (!tempDdsList.isEmpty()) {
						ddsList.addAll(tempDdsList);
					}
				} else {
					DownloadStoreSubDO tempDds = new DownloadStoreSubDO();
					tempDds.cid = storeDO.cid;
					tempDds.episode = storeDO.episode;
					tempDds.name = storeDO.name;
					tempDds.type = storeDO.type;
					tempDds.url = storeDO.url;
					tempDds.pic = storeDO.pic;
					ddsList.add(tempDds);
				}

				if (ddsList != null && !ddsList.isEmpty()) {
					// History rows are read by the parent's cid and matched to listed rows by
					// comparing history episode with row cid.
					historys = dbUtils.findAll(Selector
							.from(PlayHistoryDO.class)
							.where("pid", "=", storeDO.cid).orderBy("name"));
					if (historys != null) {
						for (int i = 0; i < ddsList.size(); i++) {
							for (PlayHistoryDO his : historys) {
								if (his.episode.equals(ddsList.get(i).cid)) {
									if (his.duration != 0
											&& his.current_time != 0) {
										// Progress is current time over duration times 100, and 98
										// or more counts as finished; e.g. 990 of 1000 gives 99.0
										// and "播放完成", while 450 of 1000 gives "已观看45%". A zero
										// duration or time gives the zero-percent label.
										double playPro = (double) his.current_time
												/ (double) his.duration * 100;
										ddsList.get(i).playStatus = playPro >= 98.00 ? "播放完成"
												: "已观看" + (int) playPro + "%";
									} else {
										ddsList.get(i).playStatus = "已观看0%";
									}
									// Any row with a matching history is marked watched; the loop
									// below then copies the watched value from a downloading row
									// with the same cid.
									ddsList.get(i).watched = 1;
								}
							}
						}
					}
					for (int i = 0; i < ddsList.size(); i++) {
						if (ddsList.get(i).playStatus == null
								|| ddsList.get(i).playStatus.equals("")) {
							ddsList.get(i).playStatus = "未观看";
						}
						// Every listed row is compared with every downloading row by cid, so a
						// match found later in downloadingDOs overrides an earlier one.
						for (DownloadingDO d : downloadingDOs) {
							if (d.cid.equals(ddsList.get(i).cid)) {
								ddsList.get(i).watched = d.watched;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				MyProgressDialog.closeDialog();
				// The field is only replaced here on the main thread, after the background work is
				// done.
				DownloadSubFinishFragment.this.ddsList = ddsList;
				if (ddsList != null && ddsList.size() > 0) {
					allNone.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					editFinish.setVisibility(View.VISIBLE);
					try {
						// Sorts by the episode as an integer; if any value is null or not a number
						// the sort stops and the order is left as it stands.
						Collections.sort(ddsList,
								new Comparator<DownloadStoreSubDO>() {

									@Override
									public int compare(DownloadStoreSubDO arg0,
											DownloadStoreSubDO arg1) {
										Integer a0 = Integer
												.parseInt(arg0.episode);
										Integer a1 = Integer
												.parseInt(arg1.episode);
										return a0.compareTo(a1);
									}
								});
					} catch (NumberFormatException e) {
					} catch (NullPointerException e) {
					} catch (Exception e) {
					}
				} else {
					allNone.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					editFinish.setVisibility(View.GONE);
					localMoreBottom.setVisibility(View.GONE);
				}
				refreshDiskCount();
				List<DownloadStoreSubDO> tempsudos = new ArrayList<DownloadStoreSubDO>();
				if (ddsList != null) {
					tempsudos.addAll(ddsList);
				}
				// Loops over a copy so removals from ddsList do not disturb the iteration; only
				// rows whose episode equals "下载已完成" stay listed.
				for (DownloadStoreSubDO sub : tempsudos) {
					if (!sub.episode.equals("下载已完成")) {
						ddsList.remove(sub);
					}
				}
				// Filtering can empty a list that was shown a moment earlier, so the empty state
				// is checked a second time.
				if (ddsList != null && ddsList.isEmpty()) {
					allNone.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					editFinish.setVisibility(View.GONE);
					localMoreBottom.setVisibility(View.GONE);
				}
				// Each load builds a new adapter on the final list and keeps the current edit
				// mode.
				adapter = new DownloadStillAdapter(inflater, ddsList, handler,
						listView, getActivity());
				adapter.setEdit(isEdit);
				listView.setAdapter(adapter);
			}
		});
	}

	/**
	 * Updates the activity's free-space text and image.
	 */
	private void refreshDiskCount() {
		AndroidDevices.showSpaceFree(counttext, diskavi);
	}

	/**
	 * Shows the count on the delete button and picks its color list by whether anything is marked.
	 * Also keeps the select-all button in step: when the count equals the row count, e.g. 3 of 3,
	 * it shows the deselect label and isselectall is true.
	 */
	public void setDeleteCount(int c) {
		btn_select_delete.setText("删除 (" + c + " )");
		deleteCount = c;
		if (c > 0) {
			ColorStateList csl = getResources().getColorStateList(
					R.color.btn_select_del_txt_selector);
			btn_select_delete.setTextColor(csl);
		} else {
			ColorStateList csl = getResources().getColorStateList(
					R.color.btn_select_all_txt_selector);
			btn_select_delete.setTextColor(csl);
		}
		if (ddsList != null && ddsList.size() == c) {
			isselectall = true;
			btn_select_all.setText("取消全选");
		} else {
			isselectall = false;
			btn_select_all.setText("全选");
		}
	}

	/**
	 * Deletes the marked rows in the background and keeps the unmarked ones in temp, which becomes
	 * the new list shown.
	 */
	private class DeleteSelectDownloadIngAssets extends AsyncTask<Void, Void, Void> {
		List<DownloadStoreSubDO> temp = null;
		ArrayList<Integer> selectIndexs = null;
		@Override
		protected void onPreExecute() {
			MyProgressDialog.show(getActivity(), "删除中...");
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Selected positions are the keys whose value is true; they are matched against
				// ddsList indexes, so the adapter must be showing ddsList in the same order.
				LinkedHashMap<Integer, Boolean> map = adapter.getSelected();
				if (map != null) {
					selectIndexs = new ArrayList<Integer>();
					for (Map.Entry<Integer, Boolean> entry : map.entrySet()) {
						if (entry.getValue()) {
							selectIndexs.add(entry.getKey());
						}
					}
					// Unmarked rows are kept in their current order; each marked row is removed
					// along with its download data.
					int len = ddsList.size();
					temp = new ArrayList<DownloadStoreSubDO>();
					for (int i = 0; i < len; i++) {
						DownloadStoreSubDO col = ddsList.get(i);
						if (!selectIndexs.contains(i)) {
							temp.add(col);
						} else {
							// For a marked row, every downloading row with the same cid is looked
							// up again, its file deleted through Tool.delFile, its row deleted and
							// its notification removed.
							if (downloadingDOs != null
									&& !downloadingDOs.isEmpty()) {
								int count = downloadingDOs.size();
								for (int k = 0; k < count; k++) {
									if (downloadingDOs.get(k).cid
											.equals(col.cid)) {
										DownloadingDO dl = dbUtils.findFirst(Selector
												.from(DownloadingDO.class)
												.where("cid",
														"=",
														downloadingDOs.get(k).cid));
										if (dl != null) {
											boolean delRes = Tool.delFile(dl.url);
											LogUtil.d(dl.url + "删除"+ delRes);
											dbUtils.delete(dl);
											DownloadDoneNotification.deleteNofification(dl.cid,getActivity());
										}
									}
								}
							}
							// After the item row is gone, if no DownloadStoreSubDO rows remain
							// under its pid, the parent DownloadStoreDO and its notification are
							// removed as well.
							dbUtils.delete(col);
							List<DownloadStoreSubDO> storeSus = dbUtils
									.findAll(Selector
											.from(DownloadStoreSubDO.class)
											.where("pid", "=", col.pid));
							if (storeSus == null || storeSus.size() < 1) {
								DownloadStoreDO store = dbUtils.findFirst(Selector
										.from(DownloadStoreDO.class).where(
												"cid", "=", col.pid));
								if (store != null) {
									dbUtils.deleteById(DownloadStoreDO.class,
											store.id);
									DownloadDoneNotification.deleteNofification(store.cid,getActivity());
								}
							}
						}
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// Resets the count, then raises isDownloadSubChanged so the poller reloads from the
			// database within about a second.
			MyProgressDialog.closeDialog();
			setDeleteCount(0);
			MyApplication.isDownloadSubChanged=true;
			ddsList = temp;
			if (ddsList != null && ddsList.size() > 0) {
				allNone.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				editFinish.setVisibility(View.VISIBLE);
				localMoreBottom.setVisibility(View.VISIBLE);
			} else {
				allNone.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				editFinish.setVisibility(View.GONE);
				localMoreBottom.setVisibility(View.GONE);
			}
			// The current adapter is given the kept rows and all selection is cleared, so no stale
			// positions stay marked.
			adapter.setData(temp);
			adapter.donotselectAll();
			adapter.notifyDataSetChanged();
			listView.invalidate();
			refreshDiskCount();
			super.onPostExecute(aVoid);
		}
	}

	/**
	 * Message 888888 starts a reload on a pool thread, since getDownloadStoreSubDOTask queries the
	 * database directly.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {

		case 888888:
			ExecutorPoolUtils.cashedExecute(new Runnable() {

				@Override
				public void run() {
					getDownloadStoreSubDOTask();
				}
			});
			break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well; the plain Handler made
		// here adds nothing.
		return false;
	}
}
