/*
 * Shows the list of finished downloads on a tabbed download screen, using three database tables
 * read through xUtils DbUtils: top-level store rows, sub rows linked to a store by pid, and
 * downloading rows keyed by cid. When the view is created, a background pass removes finished
 * records whose files can no longer be found in the download folders. It then rebuilds the list
 * summaries and posts them to onPostExecuteMethod, which reorders the rows and installs a new
 * adapter. A one-second handler loop reloads the list whenever shared flags on MyApplication
 * report a change. In edit mode, a row tap toggles its checkbox, and the bottom bar either selects
 * all rows or starts a delete AsyncTask that stops active downloads, removes files and rows, and
 * keeps the unselected items.
 */
package com.nornezo.wasuvideoplayer.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.nornezo.sdk.utils.LogUtil;
import com.nornezo.wasuvideoplayer.DownloadOperationTabActivity;
import com.nornezo.wasuvideoplayer.MyApplication;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.adapter.DownloadFinishAdapter;
import com.nornezo.wasuvideoplayer.components.MyProgressDialog;
import com.nornezo.wasuvideoplayer.model.DownloadStoreDO;
import com.nornezo.wasuvideoplayer.model.DownloadStoreSubDO;
import com.nornezo.wasuvideoplayer.model.DownloadingDO;
import com.nornezo.wasuvideoplayer.model.ListAmuseDO;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.utils.AndroidDevices;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.DataBaseHelper;
import com.nornezo.wasuvideoplayer.utils.SharedPreferencesUtils;
import com.nornezo.wasuvideoplayer.utils.assets_download.DownloadDoneNotification;
import com.nornezo.wasuvideoplayer.utils.assets_download.ExecutorPoolUtils;
import com.nornezo.wasuvideoplayer.utils.assets_download.FileDownloader;
import com.nornezo.wasuvideoplayer.utils.assets_download.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own click listener for the two bottom-bar buttons and its own Handler
 * callback, so a message with what 888888 sent to handler triggers a reload.
 */
public class DownloadFinishFragment extends Fragment implements View.OnClickListener, Handler.Callback {

    /**
     * Empty-state layout, shown in place of listView whenever the loaded list is null or empty.
     */
    private LinearLayout allNone;

    /**
     * Edit/cancel toggle found in the host activity's layout, not in this fragment's view; it
     * stays null until onViewCreated, which is why editBtnAction checks it before use.
     */
    private Button editFinish = null;

    /**
     * A second button from the activity layout; every path in this class only sets it to GONE.
     */
    private Button editStill;

    /**
     * Free-space text and icon from the activity layout, both refreshed through
     * AndroidDevices.showSpaceFree after each load and each delete.
     */
    private TextView counttext = null;

    private ImageView diskavi = null;

    /**
     * Created in onCreate with this fragment as callback; background work posts UI updates through
     * it, it drives the polling runnable, and it is also handed to every new adapter.
     */
    private Handler handler = null;

    private ListView listView;

    private DbUtils dbUtils = null;

    /**
     * Replaced with a new instance on each reload in onPostExecuteMethod; it holds the
     * per-position checkbox map that the selection and delete paths read.
     */
    private DownloadFinishAdapter adapter;

    /**
     * Rows currently shown, in adapter order; the keys of the adapter's selection map are
     * positions in this list, so it is replaced together with the adapter data.
     */
    private List<DownloadStoreDO> ddsList = null;

    /**
     * Snapshot of every downloading row, refreshed on each reload; row taps and the delete task
     * match stores and subs against it by cid.
     */
    private List<DownloadingDO> downloadingDOs = null;

    private LayoutInflater inflater = null;

    /**
     * True while edit mode is on; it switches row taps from opening an item to toggling its
     * checkbox and decides whether the bottom bar is visible.
     */
    private boolean isEdit = false;

    private Button btn_select_all;

    private Button btn_select_delete;

    private LinearLayout localMoreBottom;

    /**
     * Mirrors whether every row is checked; setDeleteCount recomputes it from the checked count
     * rather than trusting the last button press.
     */
    private boolean isselectall = false;

    /**
     * Written on the calling thread in deleteSelectDownload and read later in a posted runnable to
     * decide whether to ask before deleting.
     */
    private boolean isHasDowing = false;

    /**
     * Number of checked rows as last passed to setDeleteCount; deleteSelectDownload does nothing
     * while it is zero.
     */
    private int deleteCount = 0;

    /**
     * Set from outside; when true, a non-empty load makes editFinish visible.
     */
    public boolean isSelectFragment = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException under any other host activity; the listener
        // registered here forwards the tab index of each edit-button click to editBtnAction.
        DownloadOperationTabActivity activity = ((DownloadOperationTabActivity) getActivity());

        activity.setEditButtonClickedListener(new DownloadOperationTabActivity.OnEditButtonClickedListener() {
            @Override
            public void onClicked(int tab) {
                editBtnAction(tab);
            }
        });
        // The handler is created before any view exists because onResume, the polling runnable and
        // the background tasks all post to it.
        handler = new Handler(this);

        dbUtils = DataBaseHelper.getInstance(getActivity());

        inflater = LayoutInflater.from(getActivity());
    }

    /**
     * Only tab 0 is handled. It rebinds the listeners and matches button and bottom-bar visibility
     * to the current list, then on a pool thread rescans the folders, but only when at least one
     * downloading row still has the downloading status.
     */
    private void editBtnAction(int tab) {
        if (tab == 0) {
            // Skipped until onViewCreated has looked up the views; the background check below
            // still runs either way.
            if (editFinish != null && listView != null) {
                setListener();
                if (ddsList == null || ddsList.isEmpty()) {
                    editFinish.setVisibility(View.GONE);
                } else {
                    editFinish.setVisibility(View.VISIBLE);
                    editStill.setVisibility(View.GONE);
                }
                localMoreBottom.setVisibility(isEdit ? View.VISIBLE : View.GONE);
            }
            // DbUtils queries run off the UI thread here; checkDirFileAndOperateDbTask ends by
            // reloading the list, which posts its result back through handler.
            ExecutorPoolUtils.cashedExecute(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<DownloadingDO> downloadingDOs = dbUtils.findAll(
                                Selector.from(DownloadingDO.class).where("process", "=", "下载中"));
                        if (downloadingDOs != null && !downloadingDOs.isEmpty()) {
                            checkDirFileAndOperateDbTask();
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters from the fragment container are not
        // applied to the root view.
        View view = inflater.inflate(R.layout.fragment_download_finish, null);
        return view;
    }

    @Override
    public void onResume() {
        // Listeners are rebound on every resume; onViewCreated has already run by this point in
        // the lifecycle, so the views are looked up.
        setListener();
        // The runnable reschedules itself, so this one post starts a loop that keeps going until
        // onDestroyView removes it.
        handler.post(runnable);
        super.onResume();
    }

    /**
     * Polls the shared MyApplication flags once a second; the next run is scheduled before the
     * check, so an exception during a reload does not end the loop.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                handler.postDelayed(this, 1000);
                // Both flags are cleared before the reload, so one change leads to one reload;
                // opening a finished item from this list sets isDownloadSubPlay, which refreshes
                // the list on the next tick.
                if (MyApplication.isDownloadSubChanged || MyApplication.isDownloadSubPlay) {
                    MyApplication.isDownloadSubChanged = false;
                    MyApplication.isDownloadSubPlay = false;
                    // Called on the handler's thread, so the database queries inside
                    // getDownloadStoreSubDOTask run there as well.
                    getDownloadStoreSubDOTask();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public void onDestroyView() {
        if (handler != null) {
            // Removes the scheduled next run of the polling loop so it does not touch views that
            // are being torn down.
            handler.removeCallbacks(runnable);
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.local_listview);

        allNone = (LinearLayout) view.findViewById(R.id.all_none);

        localMoreBottom = (LinearLayout) view.findViewById(R.id.local_more_bottom);

        btn_select_all = (Button) view.findViewById(R.id.btn_select_all);
        btn_select_delete = (Button) view.findViewById(R.id.btn_select_delete);

        btn_select_all.setOnClickListener(this);
        btn_select_delete.setOnClickListener(this);
        // These four views are looked up through getActivity() because they belong to the activity
        // layout, not to the view inflated above.
        editStill = (Button) getActivity().findViewById(R.id.editStill);
        editFinish = (Button) getActivity().findViewById(R.id.editFinish);
        counttext = (TextView) getActivity().findViewById(R.id.local_disk_count_text);
        diskavi = (ImageView) getActivity().findViewById(R.id.local_disk_count_avi);

        editStill.setVisibility(View.GONE);

        // First load: prune stale records against the files on disk, then rebuild the list, all on
        // a pool thread.
        ExecutorPoolUtils.cashedExecute(new Runnable() {
            @Override
            public void run() {
                checkDirFileAndOperateDbTask();
            }
        });
    }

    /**
     * Both listeners are replaced on each call, so the repeated calls from onResume and
     * editBtnAction do not stack up. Both callbacks use adapter, which is only assigned once a
     * load reaches onPostExecuteMethod.
     */
    private void setListener() {
        editFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the adapter's edit flag and notifying it redraws the rows with or
                // without checkboxes; the button text switches between cancel and edit to match.
                if (isEdit) {
                    isEdit = false;
                    adapter.setEdit(false);
                    adapter.notifyDataSetChanged();
                } else {
                    isEdit = true;
                    adapter.setEdit(true);
                    adapter.notifyDataSetChanged();
                }
                localMoreBottom.setVisibility(isEdit ? View.VISIBLE : View.GONE);
                editFinish.setText(isEdit ? "取消" : "编辑");
                editStill.setVisibility(View.GONE);
            }
        });
        /**
         * ListView 条目选择监听
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position,
                                    long id) {
                // Outside edit mode a tap opens the item, and the stored type code picks the
                // target panel and the bundle contents.
                if (!isEdit) {
                    DownloadStoreDO store = ddsList.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putInt("fromLocal", 1);
                    // Single-download types look up the item's downloading row by cid and open it
                    // only when that row reports the finished status; the loop stops at the first
                    // cid match whether or not it is finished, and nothing opens when no row
                    // matches.
                    if (store.type.equals("1")) { //电影
                        int len = downloadingDOs.size();
                        for (int i = 0; i < len; i++) {
                            if (ddsList.get(position).cid.equals(downloadingDOs.get(i).cid)) {
                                if (downloadingDOs.get(i).process.equals("下载已完成")) {
                                    bundle.putString("url", "http://clientapi.example/Phone/vodinfo/id/" + store.cid);
                                    bundle.putInt("fromLocal", 1);
                                    bundle.putSerializable("DATA", Constants.getCategory("电影", null, null));
                                    ListAmuseDO detailData = new ListAmuseDO();
                                    detailData.info = "http://clientapi.example/Phone/vodinfo/id/" + store.cid;
                                    // Type 1 stores the ListAmuseDO itself under DETAIL, while the
                                    // branches for types 5, 6 and the fallback store its
                                    // changeToAssetItem() result instead.
                                    bundle.putSerializable("DETAIL", detailData);
                                    // Setting this flag makes the polling runnable reload the list
                                    // on its next tick.
                                    MyApplication.isDownloadSubPlay = true;
                                    PanelManage.getInstance().PushView(25, bundle);
                                }
                                break;
                            }
                        }
                    } else if (store.type.equals("2")) {
                        bundle.putString("name", store.name);
                        bundle.putString("pid", store.cid);
                        PanelManage.getInstance().PushView(33, bundle);

                    } else if (store.type.equals("3")) {
                        bundle.putString("name", store.name);
                        bundle.putString("pid", store.cid);
                        PanelManage.getInstance().PushView(33, bundle);
                    } else if (store.type.equals("4")) {
                        bundle.putString("pid", store.cid);
                        bundle.putString("name", store.name);
                        PanelManage.getInstance().PushView(33, bundle);
                    } else if (store.type.equals("5")) {// 娱乐

                        // Same lookup as the type 1 branch: open only when the first downloading
                        // row with this cid is finished.
                        int len = downloadingDOs.size();
                        for (int i = 0; i < len; i++) {
                            if (ddsList.get(position).cid.equals(downloadingDOs.get(i).cid)) {
                                if (downloadingDOs.get(i).process.equals("下载已完成")) {
                                    bundle.putString("url", "http://clientapi.example/Phone/vodinfo/id/" + store.cid);
                                    bundle.putSerializable("DATA", Constants.getCategory("娱乐", null, null));
                                    bundle.putInt("fromLocal", 1);
                                    ListAmuseDO detailData = new ListAmuseDO();
                                    detailData.info = "http://clientapi.example/Phone/vodinfo/id/" + store.cid;
                                    bundle.putSerializable("DETAIL", detailData.changeToAssetItem());
                                    MyApplication.isDownloadSubPlay = true;
                                    PanelManage.getInstance().PushView(25, bundle);
                                }
                                break;
                            }
                        }
                    } else if (store.type.equals("6")) {//资讯
                        int len = downloadingDOs.size();
                        for (int i = 0; i < len; i++) {
                            if (ddsList.get(position).cid.equals(downloadingDOs.get(i).cid)) {
                                if (downloadingDOs.get(i).process.equals("下载已完成")) {
                                    bundle.putString("url", "http://clientapi.example/Phone/vodinfo/id/" + store.cid);
                                    bundle.putSerializable("DATA", Constants.getCategory("资讯", null, null));
                                    ListAmuseDO detailData = new ListAmuseDO();
                                    detailData.info = "http://clientapi.example/Phone/vodinfo/id/" + store.cid;
                                    bundle.putSerializable("DETAIL", detailData.changeToAssetItem());
                                    MyApplication.isDownloadSubPlay = true;
                                    PanelManage.getInstance().PushView(25, bundle);
                                }
                                break;
                            }
                        }
                    } else {
                        // Any other type uses the same finished-only lookup but passes the raw
                        // type code to Constants.getCategory in place of a category name.
                        int len = downloadingDOs.size();
                        for (int i = 0; i < len; i++) {
                            if (ddsList.get(position).cid.equals(downloadingDOs.get(i).cid)) {
                                if (downloadingDOs.get(i).process.equals("下载已完成")) {
                                    bundle.putString("url", "http://clientapi.example/Phone/vodinfo/id/" + store.cid);
                                    bundle.putSerializable("DATA", Constants.getCategory(null, store.type, null));
                                    ListAmuseDO detailData = new ListAmuseDO();
                                    detailData.info = "http://clientapi.example/Phone/vodinfo/id/" + store.cid;
                                    bundle.putSerializable("DETAIL", detailData.changeToAssetItem());
                                    MyApplication.isDownloadSubPlay = true;
                                    PanelManage.getInstance().PushView(25, bundle);
                                }
                                break;
                            }
                        }
                    }
                } else {
                    // In edit mode the toggle is posted instead of done inline; the checkbox comes
                    // from the ViewHolder stored as the row view's tag.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            DownloadFinishAdapter.ViewHolder holder = (DownloadFinishAdapter.ViewHolder) view.getTag();
                            holder.delCK.toggle();// 改变CheckBox的状态
                            // The selection map is keyed by list position, the same index the
                            // delete path later uses into ddsList.
                            adapter.getIsSelected().put(position, holder.delCK.isChecked()); // 将CheckBox的选中状况记录下来
                            int size = 0;
                            // The checked entries are recounted from scratch rather than adjusted
                            // by one, so unchecked keys left in the map do no harm; for example
                            // {0=true, 1=false, 2=true} gives 2.
                            LinkedHashMap<Integer, Boolean> linkedHashMap = adapter
                                    .getSelected();
                            if (linkedHashMap != null) {
                                for (Iterator<Map.Entry<Integer, Boolean>> iterator = linkedHashMap
                                        .entrySet().iterator(); iterator.hasNext(); ) {
                                    Map.Entry<Integer, Boolean> entry = iterator.next();
                                    boolean isChecked = entry.getValue();
                                    if (isChecked) {
                                        size++;
                                    }
                                }
                                // setDeleteCount also updates the select-all state, so checking
                                // the last unchecked row switches that button to
                                // cancel-select-all.
                                setDeleteCount(size);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select_all:
                // Select-all works as a toggle: it either sets the count to adapter.getCount() and
                // checks every row, or clears both.
                if (isselectall) {
                    isselectall = false;
                    btn_select_all.setText("全选");
                    setDeleteCount(0);
                    // 全不选
                    adapter.donotselectAll();
                    adapter.notifyDataSetChanged();
                } else {
                    isselectall = true;
                    btn_select_all.setText("取消全选");
                    // The count is set before selectAll; because setDeleteCount compares it with
                    // ddsList.size(), a full count also sets isselectall.
                    setDeleteCount(adapter.getCount());
                    // 全选
                    adapter.selectAll();
                    adapter.notifyDataSetChanged();
                }
                editStill.setVisibility(View.GONE);
                break;
            case R.id.btn_select_delete:
                // 删除选择的下载信息
                try {
                    // Database failures while gathering the selection are only printed.
                    deleteSelectDownload();
                } catch (DbException e) {
                    e.printStackTrace();
                }
                editStill.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 删除选择的下载信息 从数据库中删除 从下载任务列表中删除
     *
     * @throws DbException
     */
    public void deleteSelectDownload() throws DbException {
        // Runs only when something is checked. It gathers the checked stores and all their sub
        // rows, then looks for a sub whose downloading row is downloading, paused or waiting. If
        // one is found the user must confirm before the delete task starts; otherwise the task
        // starts at once.
        if (ddsList != null && deleteCount > 0) {
            MyProgressDialog.show(getActivity(), "加载中...");
            LinkedHashMap<Integer, Boolean> linkedHashMap = adapter.getSelected();
            if (linkedHashMap != null) {
                // These lists only feed the sub-row lookup below; the delete task rebuilds its own
                // index list from the adapter's map when it runs.
                final List<DownloadStoreDO> selectedStores = new ArrayList<DownloadStoreDO>();
                ArrayList<Integer> selectIndexs = new ArrayList<Integer>();
                for (Iterator<Map.Entry<Integer, Boolean>> iterator = linkedHashMap.entrySet()
                        .iterator(); iterator.hasNext(); ) {
                    Map.Entry<Integer, Boolean> entry = iterator.next();
                    boolean isChecked = entry.getValue();
                    if (isChecked) {
                        selectIndexs.add(entry.getKey());
                        // entry.getKey() is a position in ddsList as currently displayed.
                        selectedStores.add(ddsList.get(entry.getKey()));
                    }
                }

                // Called from onClick, so these queries run on the UI thread while the progress
                // dialog is showing.
                List<DownloadingDO> downloadingDOs = dbUtils.findAll(Selector.from(DownloadingDO.class));
                List<DownloadStoreSubDO> tempStoreSudos = new ArrayList<DownloadStoreSubDO>();
                for (DownloadStoreDO storedo : selectedStores) {
                    List<DownloadStoreSubDO> storeSudos = dbUtils.findAll(Selector.from(DownloadStoreSubDO.class).where("pid", "=", storedo.cid));
                    if (storeSudos != null) {
                        tempStoreSudos.addAll(storeSudos);
                    }
                }

                // Reset before scanning so the result of an earlier delete does not carry over.
                isHasDowing = false;
                if (downloadingDOs != null) {
                    for (DownloadStoreSubDO storeSudo : tempStoreSudos) {
                        for (DownloadingDO dl : downloadingDOs) {
                            // Only sub rows are compared, so a selected store with no sub rows
                            // never triggers the prompt, even when its own downloading row is
                            // active; break leaves only the inner loop.
                            if (storeSudo.cid.equals(dl.cid) && (dl.process.equals("下载中") || dl.process.equals("暂停") || dl.process.equals("等待中"))) {
                                isHasDowing = true;
                                break;
                            }
                        }
                    }
                }
                // Posted so the dialog is built on the UI thread after this method returns; the
                // progress dialog is closed first.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MyProgressDialog.closeDialog();
                        if (isHasDowing) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setCancelable(true);
                            builder.setTitle("删除提示");
                            builder.setMessage("当前所选择删除的集合有正在下载的任务是否继续删除？");
                            builder.setPositiveButton("继续",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            // Confirming starts the delete task; cancelling only
                                            // dismisses the dialog and leaves the selection and
                                            // edit mode as they were.
                                            dialog.cancel();
                                            DeleteSelectDownloadIngAssets mTask = new DeleteSelectDownloadIngAssets();
                                            mTask.execute();
                                        }
                                    });
                            builder.setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            dialog.cancel();
                                        }
                                    });
                            builder.show();
                        } else {
                            DeleteSelectDownloadIngAssets mTask = new DeleteSelectDownloadIngAssets();
                            mTask.execute();
                        }
                    }
                });

            }
        }
    }

    /**
     * Runs on a pool thread. It collects the entries directly under the default download folder of
     * each storage directory and under the app's download folder on each extended directory, then
     * removes finished records whose stored url is not among those paths.
     * getDownloadStoreSubDOTask runs at the end even after an exception.
     */
    private void checkDirFileAndOperateDbTask() {
        try {
            SharedPreferencesUtils.getInstance().get("DOWNLOAD_PATH");
            List<File> filest = new ArrayList<File>();
            ArrayList<String> storageDirs = AndroidDevices.getStorageDirectories();
            for (String s : storageDirs) {
                // listFiles returns null for a missing or unreadable folder, which is then
                // skipped; entries are not searched recursively.
                File[] listed = new File(s + Constants.downloadDefaultDir).listFiles();
                if (listed != null) {
                    filest.addAll(Arrays.asList(listed));
                }
            }
            ArrayList<String> extendDirs = AndroidDevices.getExtendDirectories();
            for (String s : extendDirs) {
                File[] listed = new File(s + "/Android/data/com.nornezo.wasuvideoplayer/wasu/download/").listFiles();
                if (listed != null) {
                    filest.addAll(Arrays.asList(listed));
                }
            }

            File[] files = filest.toArray(new File[0]);
            if (files == null) {
                dbUtils.deleteAll(DownloadStoreSubDO.class);
                dbUtils.deleteAll(DownloadStoreDO.class);
                dbUtils.deleteAll(DownloadingDO.class);
            }
            List<DownloadStoreDO> allStores = dbUtils
                    .findAll(Selector.from(DownloadStoreDO.class));
            if (allStores != null && !allStores.isEmpty()) {
                // The paths are built only when stores exist, and they are compared below exactly
                // as File.getPath() returns them.
                String[] fileNames = new String[files.length];
                for (int i = 0; i < files.length; i++) {
                    fileNames[i] = files[i].getPath();
                }
                // When no folder holds any entry, all three tables are cleared; the loop below
                // still walks the stores read before the clear, but its lookups find nothing, so
                // it changes nothing.
                if (files != null && (files.length == 0)) {
                    // 清除所有数据库缓存数据
                    dbUtils.deleteAll(DownloadStoreSubDO.class);
                    dbUtils.deleteAll(DownloadStoreDO.class);
                    dbUtils.deleteAll(DownloadingDO.class);
                }

                // Grouped stores are checked one sub at a time: each finished sub with a missing
                // file loses its downloading row and its sub row, and the parent store is deleted
                // once the query for its remaining subs returns empty.
                for (DownloadStoreDO store : allStores) {
                    List<DownloadStoreSubDO> allStoreSubs = dbUtils.findAll(Selector.from(DownloadStoreSubDO.class)
                            .where("pid", "=", store.cid));
                    if (allStoreSubs != null && !allStoreSubs.isEmpty()) {
                        Log.d("fileNames_:", fileNames.toString());
                        for (DownloadStoreSubDO storeSub : allStoreSubs) {
                            // Rows that are not finished are kept whether or not a file exists, so
                            // partial downloads survive this pass.
                            DownloadingDO dl = dbUtils.findFirst(Selector.from(DownloadingDO.class)
                                    .where("cid", "=", storeSub.cid));
                            if (dl != null && dl.process.equals("下载已完成")) {
                                // The match is exact on the path string. dl.url must equal
                                // File.getPath() of an entry listed directly under
                                // one of those folders. A file inside a deeper subfolder is
                                // never in fileNames, so its finished record counts as missing.
                                boolean isExist = Arrays.asList(fileNames).contains(dl.url);
                                if (!isExist) {
                                    dbUtils.delete(dl);
                                    dbUtils.deleteById(DownloadStoreSubDO.class, storeSub.id);

                                    List<DownloadStoreSubDO> groupStoreSubs = dbUtils.findAll(Selector.from(DownloadStoreSubDO.class)
                                            .where("pid", "=", storeSub.pid));
                                    if (groupStoreSubs != null && groupStoreSubs.isEmpty() && groupStoreSubs.size() == 0) {
                                        dbUtils.delete(DownloadStoreDO.class, WhereBuilder.b("cid", "=", storeSub.pid));
                                    }
                                }
                            }
                        }
                    } else {
                        // A store whose sub query returns no rows is checked as a single item through
                        // its own cid.
                        DownloadingDO dl = dbUtils.findFirst(Selector.from(DownloadingDO.class)
                                .where("cid", "=", store.cid));
                        if (dl != null && dl.process.equals("下载已完成")) {
                            boolean isExist = Arrays.asList(fileNames).contains(dl.url);
                            if (!isExist) {
                                dbUtils.delete(dl);
                                // Only the downloading row and the store row, found by its id, are
                                // removed; no file is deleted, since the file was not found in the
                                // listing.
                                dbUtils.deleteById(DownloadStoreDO.class, store.id);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Placed after the try so the list is rebuilt whether or not the pruning finished.
        getDownloadStoreSubDOTask();
    }

    /**
     * Rebuilds the display list from the database and posts it to onPostExecuteMethod, wrapping
     * the work in the progress dialog through posts. Its queries run on whichever thread calls it:
     * a pool thread for the prune pass, the handler's thread for the polling runnable and
     * handleMessage.
     */
    private void getDownloadStoreSubDOTask() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                MyProgressDialog.display(getActivity());
            }
        });
        // The list is built locally; the field is only replaced on the UI thread.
        List<DownloadStoreDO> ddsList = null;
        try {
            // Sorted by the type column and then reversed, so the highest-sorting types come
            // first; onPostExecuteMethod reorders the rows again afterwards.
            ddsList = dbUtils.findAll(Selector.from(DownloadStoreDO.class)
                    .orderBy("type"));
            // The field is updated here, on the calling thread, while the display list itself
            // waits for the UI-thread post.
            downloadingDOs = dbUtils.findAll(Selector.from(DownloadingDO.class));
            if (ddsList != null && ddsList.size() > 0) {
                Collections.reverse(ddsList);
                int leng = ddsList.size();

                for (int i = 0; i < leng; i++) {
                    if (i < ddsList.size() && ddsList.get(i) != null) {
                        // These type codes are the ones that may own sub rows; every other type is
                        // summarised from its own downloading row.
                        if (ddsList.get(i).type.equals("2") || ddsList.get(i).type.equals("3")
                                || ddsList.get(i).type.equals("4") || ddsList.get(i).type.equals("11")
                                || ddsList.get(i).type.equals("37") || ddsList.get(i).type.equals("19")) {
                            String pid = ddsList.get(i).cid;
                            Selector sql = Selector.from(DownloadStoreSubDO.class).where("pid", "=", pid);
                            List<DownloadStoreSubDO> ll = dbUtils.findAll(sql);
                            // With no sub rows, the store is treated as a single download and
                            // summarised from the downloading row that shares its cid.
                            if ((ll == null || ll.isEmpty() || ll.size() <= 0) || !pid.equals(ddsList.get(i).cid)) {
                                for (DownloadingDO d : downloadingDOs) {
                                    if (ddsList.get(i).cid.equals(d.cid)) {
                                        if (d.process
                                                .equals("下载已完成")) {
                                            // A finished row with filesize above 0 gets the
                                            // finished text plus Tool.show_human_size(filesize),
                                            // and with 0 just the finished text; when no finished
                                            // row matches, episode keeps its stored value, and
                                            // onPostExecuteMethod drops stores whose episode is an
                                            // empty string.
                                            if (d.filesize > 0) {
                                                ddsList.get(i).episode = "下载已完成，共"
                                                        + Tool.show_human_size(d.filesize);
                                            } else {
                                                ddsList.get(i).episode = "下载已完成";
                                            }
                                            ddsList.get(i).length = d.filesize;
                                            ddsList.get(i).watched = d.watched;
                                        }
                                    }
                                }
                            } else {
                                // Sub lengths are added onto the length loaded with the store, and
                                // subs whose episode text is the finished status are counted
                                // separately from the rest.
                                StringBuilder episodeStr = new StringBuilder();
                                int downloaded = 0;
                                int downloading = 0;
                                for (DownloadStoreSubDO subdo : ll) {
                                    ddsList.get(i).length += subdo.length;
                                    if (subdo.episode.equals("下载已完成")) {
                                        downloaded++;
                                    } else {
                                        downloading++;
                                    }
                                    for (DownloadingDO d : downloadingDOs) {
                                        if (d.cid.equals(subdo.cid)) {
                                            // watched ends up as the value from the last sub that
                                            // has a matching downloading row.
                                            ddsList.get(i).watched = d.watched;
                                            break;
                                        }
                                    }
                                }
                                // Example: 5 subs with 3 finished gives "downloaded 3 episodes, 2
                                // more downloading"; with all 5 finished and a total length above
                                // 0 it gives "downloaded 5 episodes" plus the readable total size.
                                episodeStr.append("已下载" + downloaded + "集");
                                if (downloaded == ll.size()) {
                                    if (ddsList.get(i).length > 0) {
                                        episodeStr.append("，共"
                                                + Tool.show_human_size(ddsList.get(i).length));
                                    }
                                } else {
                                    episodeStr.append("，还有" + downloading + "集正在下载");
                                }
                                ddsList.get(i).episode = episodeStr.toString();
                            }
                        } else {
                            // Non-grouped types get the same finished-row summary as the
                            // single-download case above.
                            for (DownloadingDO d : downloadingDOs) {
                                if (ddsList.get(i).cid.equals(d.cid)) {
                                    if (d.process.equals("下载已完成")) {
                                        if (d.filesize > 0) {
                                            ddsList.get(i).episode = "下载已完成，共"
                                                    + Tool.show_human_size(d.filesize);
                                        } else {
                                            ddsList.get(i).episode = "下载已完成";
                                        }
                                        ddsList.get(i).length = d.filesize;
                                        ddsList.get(i).watched = d.watched;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // After a failure, whatever was built so far, possibly partly summarised or null, is
            // still posted and shown.
            e.printStackTrace();
        }
        // A final copy so the posted runnable can capture the local list.
        final List<DownloadStoreDO> loadedList = ddsList;
        handler.post(new Runnable() {
            @Override
            public void run() {
                MyProgressDialog.closeDialog();
                // Runs on the UI thread, where both the field and the adapter are replaced.
                onPostExecuteMethod(loadedList);
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void onPostExecuteMethod(List<DownloadStoreDO> downloadStoreSubDOs) {
        ddsList = downloadStoreSubDOs;
        if (ddsList == null || ddsList.isEmpty()) {
            // 显示为空界面
            allNone.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            editFinish.setVisibility(View.GONE);
            localMoreBottom.setVisibility(View.GONE);
            // An empty list also leaves edit mode, so the next non-empty load starts outside it.
            isEdit = false;
            editFinish.setText("编辑");
        } else {
            allNone.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // editFinish is shown only when isSelectFragment is set.
            if (isSelectFragment) {
                editFinish.setVisibility(View.VISIBLE);
                editStill.setVisibility(View.GONE);
            }
            localMoreBottom.setVisibility(View.GONE);
        }
        refreshDiskCount();

        if (ddsList != null && !ddsList.isEmpty()) {

            // The loop runs over a copy because ddsList changes inside it. Rows with an empty
            // episode are removed; type 2, 3 and 4 rows move to the front and all others to the
            // back. Example: [A(type 1), B(type 2), C(type 3)] becomes [C, B, A], since each front
            // insert lands before the rows moved earlier.
            List<DownloadStoreDO> tempsudos = new ArrayList<DownloadStoreDO>();
            tempsudos.addAll(ddsList);
            for (DownloadStoreDO sub : tempsudos) {
                if (sub.episode.equals("")) {
                    ddsList.remove(sub);
                } else {
                    ddsList.remove(sub);
                    if (sub.type.equals("2") || sub.type.equals("3") || sub.type.equals("4")) {
                        ddsList.add(0, sub);
                    } else {
                        ddsList.add(sub);
                    }
                }
            }
        }
        // A new adapter is built on every load, and isEdit is passed on so edit mode survives a
        // reload.
        adapter = new DownloadFinishAdapter(inflater, ddsList, handler, getActivity());
        adapter.setEdit(isEdit);
        listView.setAdapter(adapter);
        // Resets the delete label and derives the select-all button text from a zero count.
        setDeleteCount(0);
        localMoreBottom.setVisibility(isEdit ? View.VISIBLE : View.GONE);
    }

    /**
     * 刷新磁盘容量界面显示
     */
    private void refreshDiskCount() {
        AndroidDevices.showSpaceFree(counttext, diskavi);
    }

    /**
     * Updates the delete button's label and colour and derives select-all from the count: all rows
     * count as selected when c equals ddsList.size(). With 3 rows, c = 3 sets isselectall and
     * shows cancel-select-all, while c = 2 clears it; an empty list with c = 0 also counts as all
     * selected.
     */
    public void setDeleteCount(int c) {
        btn_select_delete.setText("删除 (" + c + " )");
        deleteCount = c;
        if (c > 0) {
            // The text colour switches between two selector resources depending on whether
            // anything is checked.
            ColorStateList csl = getResources().getColorStateList(R.color.btn_select_del_txt_selector);
            btn_select_delete.setTextColor(csl);
        } else {
            ColorStateList csl = getResources().getColorStateList(R.color.btn_select_all_txt_selector);
            btn_select_delete.setTextColor(csl);
        }
        // 记录全选状态的选择.
        if (ddsList != null && ddsList.size() == c) {
            isselectall = true;
            btn_select_all.setText("取消全选");
        } else {
            isselectall = false;
            btn_select_all.setText("全选");
        }
    }

    /**
     * Deletes the checked stores in the background and keeps the others, in order, in temp, which
     * onPostExecute installs as the list. For each checked store, the downloading rows of its
     * subs, or of the store itself when it has no subs, lose their file, row and notification,
     * active downloads are stopped first, and the store row is deleted last.
     */
    private class DeleteSelectDownloadIngAssets extends
            AsyncTask<Void, Void, Void> {

        List<DownloadStoreDO> temp = null;

        ArrayList<Integer> selectIndexs = null;

        @Override
        protected void onPreExecute() {
            MyProgressDialog.show(getActivity(), "删除中...");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The selection map is read again at run time; its keys are positions in ddsList.
                LinkedHashMap<Integer, Boolean> linkedHashMap = adapter
                        .getSelected();
                if (linkedHashMap != null) {
                    selectIndexs = new ArrayList<Integer>();
                    for (Iterator<Map.Entry<Integer, Boolean>> iterator = linkedHashMap
                            .entrySet().iterator(); iterator.hasNext(); ) {
                        Map.Entry<Integer, Boolean> entry = iterator.next();
                        boolean isChecked = entry.getValue();
                        if (isChecked) {
                            selectIndexs.add(entry.getKey());
                        }
                    }
                    // ddsList is read from the background thread here, and unselected positions
                    // are copied into temp in their original order.
                    int len = ddsList.size();
                    temp = new ArrayList<DownloadStoreDO>();
                    for (int i = 0; i < len; i++) {
                        DownloadStoreDO col = ddsList.get(i);
                        // 判断取到的数据是不是要删除的集合内的
                        if (!selectIndexs.contains(i)) {
                            temp.add(col);
                        } else {
                            List<DownloadStoreSubDO> ll = dbUtils.findAll(Selector.from(DownloadStoreSubDO.class).where("pid", "=", col.cid));
                            if (ll != null && !ll.isEmpty()) {
                                int leng = ll.size();
                                for (int j = 0; j < leng; j++) {
                                    // downloadingDOs is the snapshot from the last reload; each
                                    // match is read again from the database by cid so the current
                                    // status decides what happens.
                                    if (downloadingDOs != null && !downloadingDOs.isEmpty()) {
                                        int count = downloadingDOs.size();
                                        for (int k = 0; k < count; k++) {
                                            if (downloadingDOs.get(k).cid
                                                    .equals(ll.get(j).cid)) {
                                                DownloadingDO dl = dbUtils.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", downloadingDOs.get(k).cid));
                                                if (dl != null) {
                                                    // Only downloading and paused rows get a
                                                    // FileDownloader built for them, using the
                                                    // DOWNLOAD_PATH folder, so destroy_download can stop
                                                    // them; waiting and finished rows go straight to
                                                    // file deletion.
                                                    if (dl.process.equals("下载中") || dl.process.equals("暂停")) {
                                                        FileDownloader fd = new FileDownloader(MyApplication.context, dl.cid, ll.get(j).name, ll.get(j).url, new File((String) SharedPreferencesUtils.getInstance().get("DOWNLOAD_PATH")), 1);
                                                        fd.destroy_download();
                                                        MyApplication.isDownloadIngSubDel = true;
                                                        LogUtil.d("@", "fd =" + fd.fileName);
                                                    }
                                                    // The file is deleted through the url stored on the
                                                    // downloading row, the same path the prune pass
                                                    // compares against the folder listing.
                                                    boolean delRes = Tool.delFile(dl.url);
                                                    LogUtil.d("@", "删除 dl.url =" + delRes);
                                                    dbUtils.delete(dl);
                                                    DownloadDoneNotification.deleteNofification(dl.cid, getActivity());
                                                }
                                            }
                                        }
                                    }
                                    // A sub row can also carry its own FileDownloader in fd, which
                                    // is stopped before the row is deleted.
                                    if (ll.get(j).fd != null) {
                                        ll.get(j).fd.destroy_download();
                                    }
                                    dbUtils.delete(ll.get(j));
                                }
                            } else {
                                // A store without sub rows is handled as one download: the file,
                                // the downloading row and the notification for its own cid are
                                // removed.
                                if (downloadingDOs != null && !downloadingDOs.isEmpty()) {

                                    int count = downloadingDOs.size();
                                    for (int k = 0; k < count; k++) {
                                        if (downloadingDOs.get(k).cid
                                                .equals(col.cid)) {
                                            DownloadingDO dl = dbUtils.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", downloadingDOs.get(k).cid));
                                            if (dl != null) {
                                                boolean delRes = Tool.delFile(dl.url);
                                                LogUtil.d(dl.url + "删除" + delRes);
                                                dbUtils.delete(dl);
                                                DownloadDoneNotification.deleteNofification(dl.cid, getActivity());
                                            }
                                        }
                                    }
                                }
                            }
                            // The store row is deleted after its subs and downloading rows; an
                            // exception stops the loop and leaves temp holding only the rows
                            // gathered up to that point.
                            dbUtils.delete(col);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Back on the UI thread: puts temp in place, clears the checks and the count, and
            // refreshes the disk space.
            MyProgressDialog.closeDialog();
            // Runs before ddsList is replaced, so the select-all check compares 0 with the old
            // list size, which is above 0 whenever something was deleted.
            setDeleteCount(0);
            ddsList = temp;
            if (ddsList != null && ddsList.size() > 0) {
                allNone.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                if (isSelectFragment) {
                    editStill.setVisibility(View.GONE);
                }
                // When rows remain, the bottom bar stays visible and edit mode stays on for
                // further deletes.
                localMoreBottom.setVisibility(View.VISIBLE);
            } else {
                allNone.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                // When nothing remains, the list and edit controls are hidden; isEdit keeps its
                // value here.
                editFinish.setVisibility(View.GONE);
                localMoreBottom.setVisibility(View.GONE);
            }
            // The existing adapter is reused with the new data rather than rebuilt.
            adapter.setData(temp);
            adapter.donotselectAll();
            adapter.notifyDataSetChanged();
            refreshDiskCount();
            super.onPostExecute(aVoid);
        }

    }

    @Override
    public boolean handleMessage(Message message) {
        // what 888888 reloads the list on the handler's thread; returning false lets the Handler's
        // own handleMessage run afterwards.
        switch (message.what) {
            case 888888:
                getDownloadStoreSubDOTask();
                break;
        }
        return false;
    }

    /**
     * An AsyncTask version of the same reload: its background step writes ddsList and
     * downloadingDOs directly and returns ddsList, and onPostExecute passes it to
     * onPostExecuteMethod. Unlike getDownloadStoreSubDOTask, it does not copy watched for
     * single-download rows.
     */
    private class GetDownloadStoreSubDOTask extends AsyncTask<Void, Void, List<DownloadStoreDO>> {

        @Override
        protected void onPreExecute() {
            MyProgressDialog.display(getActivity());
            super.onPreExecute();
        }

        @Override
        protected List<DownloadStoreDO> doInBackground(Void... params) {
            try {
                ddsList = dbUtils.findAll(Selector.from(DownloadStoreDO.class).orderBy("type"));
                downloadingDOs = dbUtils.findAll(Selector.from(DownloadingDO.class));
                if (ddsList != null && ddsList.size() > 0) {
                    Collections.reverse(ddsList);
                    int leng = ddsList.size();

                    for (int i = 0; i < leng; i++) {
                        if (i < ddsList.size() && ddsList.get(i) != null) {
                            if (ddsList.get(i).type.equals("2") || ddsList.get(i).type.equals("3")
                                    || ddsList.get(i).type.equals("4") || ddsList.get(i).type.equals("11")
                                    || ddsList.get(i).type.equals("37") || ddsList.get(i).type.equals("19")) {
                                List<DownloadStoreSubDO> ll = dbUtils.findAll(Selector.from(DownloadStoreSubDO.class).where("pid", "=", ddsList.get(i).cid));
                                // A grouped store with no sub rows is summarised as a single
                                // download, and continue skips the episode count below.
                                if (ll == null || ll.isEmpty()) {
                                    for (DownloadingDO d : downloadingDOs) {
                                        if (ddsList.get(i).cid.equals(d.cid)) {
                                            if (d.process.equals("下载已完成")) {
                                                if (d.filesize > 0) {
                                                    ddsList.get(i).episode = "下载已完成，共"
                                                            + Tool.show_human_size(d.filesize);
                                                } else {
                                                    ddsList.get(i).episode = "下载已完成";
                                                }
                                                ddsList.get(i).length = d.filesize;
                                            }
                                        }
                                    }
                                    continue;
                                }
                                StringBuilder episodeStr = new StringBuilder();
                                int downloaded = 0;
                                int downloading = 0;
                                for (DownloadStoreSubDO subdo : ll) {
                                    ddsList.get(i).length += subdo.length;
                                    if (subdo.episode.equals("下载已完成")) {
                                        downloaded++;
                                    } else {
                                        downloading++;
                                    }
                                    for (DownloadingDO d : downloadingDOs) {
                                        if (d.cid.equals(subdo.cid)) {
                                            ddsList.get(i).watched = d.watched;
                                            break;
                                        }
                                    }
                                }
                                episodeStr.append("已下载" + downloaded + "集");
                                if (downloaded == ll.size()) {
                                    if (ddsList.get(i).length > 0) {
                                        episodeStr.append("，共" + Tool.show_human_size(ddsList.get(i).length));
                                    }
                                } else {
                                    episodeStr.append("，还有" + downloading + "集正在下载");
                                }
                                ddsList.get(i).episode = episodeStr.toString();
                            } else {
                                for (DownloadingDO d : downloadingDOs) {
                                    if (ddsList.get(i).cid.equals(d.cid)) {
                                        if (d.process.equals("下载已完成")) {
                                            if (d.filesize > 0) {
                                                ddsList.get(i).episode = "下载已完成，共"
                                                        + Tool.show_human_size(d.filesize);
                                            } else {
                                                ddsList.get(i).episode = "下载已完成";
                                            }
                                            ddsList.get(i).length = d.filesize;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
            // Returns the field itself, so onPostExecuteMethod receives the same list object the
            // background step filled.
            return ddsList;
        }

        @Override
        protected void onPostExecute(List<DownloadStoreDO> downloadStoreSubDOs) {
            MyProgressDialog.closeDialog();
            onPostExecuteMethod(downloadStoreSubDOs);
            super.onPostExecute(downloadStoreSubDOs);
        }
    }
}
