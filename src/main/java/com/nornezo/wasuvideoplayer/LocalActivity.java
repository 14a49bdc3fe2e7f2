/*
 * Shows the download entries stored in the local database as a list. The user can open finished
 * items, pause or resume unfinished ones, and select entries to delete together with their files
 * and database rows. onResume reloads the DownloadStoreDO rows and builds the index sets pos and
 * pauseIds, which must stay aligned with positions in ddsList. It then builds a new Local2Adapter
 * and starts a polling runnable that re-posts itself every TIME ms until onPause removes it. On
 * each tick, refleshData copies progress text from the shared Constants.downloads list into the
 * entries. Edit mode, select-all and the delete count are kept in step through isEdit, isselectall
 * and setDeleteCount. The Handler passed to the adapter lets handleMessage replace the selection
 * set.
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
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.wasuvideoplayer.adapter.Local2Adapter;
import com.nornezo.wasuvideoplayer.model.DownloadStoreDO;
import com.nornezo.wasuvideoplayer.model.DownloadStoreSubDO;
import com.nornezo.wasuvideoplayer.model.DownloadingDO;
import com.nornezo.wasuvideoplayer.model.ListAmuseDO;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.utils.AndroidDevices;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.DataBaseHelper;
import com.nornezo.wasuvideoplayer.utils.NetWork;
import com.nornezo.wasuvideoplayer.utils.ShowMessage;
import com.nornezo.wasuvideoplayer.utils.StatisticsTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@ContentView(R.layout.fragment_local)
public class LocalActivity extends RootActivity implements Handler.Callback {

    private LayoutInflater inflater = null;
    @ViewInject(R.id.local_listview)
    private ListView listView = null;

    @ViewInject(R.id.btn_back)
    private Button btn_back = null;
    @ViewInject(R.id.edit)
    private TextView edit = null;
    @ViewInject(R.id.btn_select_all)
    private Button btn_select_all = null;
    @ViewInject(R.id.btn_select_delete)
    private Button btn_select_delete = null;
    @ViewInject(R.id.all_none)
    private LinearLayout allNone = null;
    @ViewInject(R.id.local_more_bottom)
    private LinearLayout bottom = null;
    @ViewInject(R.id.local_disk_count_text)
    private TextView counttext = null;
    @ViewInject(R.id.local_disk_count_avi)
    private ImageView diskavi = null;
    /**
     * True while every row counts as selected; setDeleteCount recomputes it from the count, and
     * the select-all button toggles it.
     */
    private boolean isselectall = false;
    private Local2Adapter adapter = null;
    /**
     * True while the list is in edit mode; row clicks then do nothing here, and the delete bar is
     * shown.
     */
    private boolean isEdit = false;
    private DbUtils dbUtils = null;
    /**
     * Rows shown by the adapter, in the reverse of the order findAll returned; pos and pauseIds
     * hold positions into this list.
     */
    private List<DownloadStoreDO> ddsList = null;
    /**
     * Positions in ddsList whose rows are drawn as paused; it is handed to the adapter after every
     * change and shifted by dropIndex when rows are removed.
     */
    private Set<Integer> pauseIds = null;
    /**
     * Number of rows the delete button will act on; the delete handler does nothing while it is
     * zero or less.
     */
    private int deleteCount = 0;
    /**
     * Positions of rows that are not types 2, 3 or 4; refleshData polls only these for progress
     * text.
     */
    private Set<Integer> pos = null;
    private Handler handler = null;
    /**
     * Selection set given to the adapter in onResume; handleMessage can replace it.
     */
    private Set<Integer> mSelectMap = null;
    /**
     * Delay in milliseconds between polling runs of the runnable.
     */
    private int TIME = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before ViewUtils.inject sets the content view, because Android rejects window
        // feature requests made after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewUtils.inject(this);
        dbUtils = DataBaseHelper.getInstance(this);
        inflater = LayoutInflater.from(this);
        // Uses this activity as the Handler.Callback, so messages sent through it, including ones
        // from the adapter, reach handleMessage on the thread that created it.
        handler = new Handler(this);
        pauseIds = new HashSet<>();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // In edit mode a tap does not navigate or pause, so selection handling is left to
                // the adapter.
                if (!isEdit) {
                    DownloadStoreDO co = ddsList.get(position);
                    Bundle bd = new Bundle();
                    bd.putInt("fromLocal", 1);
                    // For type 1, the matching download is looked up by comparing the row cid with
                    // each id in Constants.downloads. If no download matches, the tap has no
                    // effect.
                    if (co.type.equals("1")) {
                        int len = Constants.downloads.size();
                        for (int i = 0; i < len; i++) {
                            if (ddsList.get(position).cid.equals(Constants.downloads.get(i).getId())) {
                                // A finished download opens panel 25 with the detail URL, the
                                // category and a ListAmuseDO. Anything else toggles pause state
                                // instead.
                                if (Constants.downloads.get(i).getProcess().equals("下载已完成")) {
                                    bd.putString("url", "http://clientapi.vodservice.example/Phone/vodinfo/id/" + co.cid);
                                    bd.putInt("fromLocal", 1);
                                    bd.putSerializable("DATA",Constants.getCategory("电影",null,null));
                                    ListAmuseDO detailData = new ListAmuseDO();
                                    detailData.info = "http://clientapi.vodservice.example/Phone/vodinfo/id/" + co.cid;
                                    bd.putSerializable("DETAIL", detailData);
                                    // Returning right away stops the scan at the first download
                                    // whose id matches.
                                    PanelManage.getInstance().PushView(25, bd);
                                    return;
                                } else {
                                    // A running download is paused and its row position added to
                                    // pauseIds. A paused one is resumed only if
                                    // Constants.isSwitchOn is set or Wi-Fi is active; otherwise a
                                    // toast is shown and the state stays paused.
                                    if (!Constants.downloads.get(i).isPause) {
                                        Constants.downloads.get(i).pauseDownloading();
                                        Constants.downloads.get(i).isPause = true;
                                        pauseIds.add(position);
                                    } else {
                                        if (Constants.isSwitchOn || NetWork.isWifiActive(MyApplication.context)) {
                                            Constants.downloads.get(i).resumeDownloading();
                                            Constants.downloads.get(i).isPause = false;
                                            pauseIds.remove(position);
                                        }else{
                                            ShowMessage.TostMsg(getString(R.string.download_net_msg));
                                        }

                                    }
                                    // The adapter gets the updated set and is redrawn so the row
                                    // shows its new pause state right away.
                                    adapter.setPauseIds(pauseIds);
                                    adapter.notifyDataSetChanged();
                                    return;
                                }
                            }
                        }
                    } else if ("2".equals(co.type) || "3".equals(co.type) || "4".equals(co.type)) {
                        bd.putString("name", co.name);
                        bd.putString("pid", co.cid);
                        PanelManage.getInstance().PushView(18, bd);
                        return;
                    }else if(co.type.equals("5")){
                        int len = Constants.downloads.size();
                        for (int i = 0; i < len; i++) {
                            if (ddsList.get(position).cid.equals(Constants.downloads.get(i).getId())) {
                                if (Constants.downloads.get(i).getProcess().equals("下载已完成")) {
                                    bd.putString("url", "http://clientapi.vodservice.example/Phone/vodinfo/id/" + co.cid);
                                    bd.putSerializable("DATA",Constants.getCategory("娱乐",null,null));
                                    bd.putInt("fromLocal", 1);
                                    ListAmuseDO detailData = new ListAmuseDO();
                                    detailData.info = "http://clientapi.vodservice.example/Phone/vodinfo/id/" + co.cid;
                                    bd.putSerializable("DETAIL", detailData.changeToAssetItem());
                                    PanelManage.getInstance().PushView(25, bd);
                                    return;
                                } else {
                                    if (!Constants.downloads.get(i).isPause) {
                                        Constants.downloads.get(i).pauseDownloading();
                                        Constants.downloads.get(i).isPause = true;
                                        pauseIds.add(position);
                                    } else {
                                        if (Constants.isSwitchOn || NetWork.isWifiActive(MyApplication.context)) {
                                            Constants.downloads.get(i).resumeDownloading();
                                            Constants.downloads.get(i).isPause = false;
                                            pauseIds.remove(position);
                                        }else{
                                            ShowMessage.TostMsg(getString(R.string.download_net_msg));
                                        }

                                    }
                                    adapter.setPauseIds(pauseIds);
                                    adapter.notifyDataSetChanged();
                                    return;
                                }
                            }
                        }
                    }else if(co.type.equals("6")){
                        int len = Constants.downloads.size();
                        for (int i = 0; i < len; i++) {
                            if (ddsList.get(position).cid.equals(Constants.downloads.get(i).getId())) {
                                if (Constants.downloads.get(i).getProcess().equals("下载已完成")) {
                                    bd.putString("url", "http://clientapi.vodservice.example/Phone/vodinfo/id/" + co.cid);
                                    bd.putSerializable("DATA",Constants.getCategory("资讯",null,null));
                                    ListAmuseDO detailData = new ListAmuseDO();
                                    detailData.info = "http://clientapi.vodservice.example/Phone/vodinfo/id/" + co.cid;
                                    bd.putSerializable("DETAIL", detailData.changeToAssetItem());
                                    PanelManage.getInstance().PushView(25, bd);
                                    return;
                                } else {
                                    if (!Constants.downloads.get(i).isPause) {
                                        Constants.downloads.get(i).pauseDownloading();
                                        Constants.downloads.get(i).isPause = true;
                                        pauseIds.add(position);
                                    } else {
                                        if (Constants.isSwitchOn || NetWork.isWifiActive(MyApplication.context)) {
                                            Constants.downloads.get(i).resumeDownloading();
                                            Constants.downloads.get(i).isPause = false;
                                            pauseIds.remove(position);
                                        }else{
                                            ShowMessage.TostMsg(getString(R.string.download_net_msg));
                                        }

                                    }
                                    adapter.setPauseIds(pauseIds);
                                    adapter.notifyDataSetChanged();
                                    return;
                                }
                            }
                        }
                    }else{
                        int len = Constants.downloads.size();
                        for (int i = 0; i < len; i++) {
                            if (ddsList.get(position).cid.equals(Constants.downloads.get(i).getId())) {
                                if (Constants.downloads.get(i).getProcess().equals("下载已完成")) {
                                    bd.putString("url", "http://clientapi.vodservice.example/Phone/vodinfo/id/" + co.cid);
                                    bd.putSerializable("DATA",Constants.getCategory(null,co.type,null));
                                    ListAmuseDO detailData = new ListAmuseDO();
                                    detailData.info = "http://clientapi.vodservice.example/Phone/vodinfo/id/" + co.cid;
                                    bd.putSerializable("DETAIL", detailData.changeToAssetItem());
                                    PanelManage.getInstance().PushView(25, bd);
                                    return;
                                } else {
                                    if (!Constants.downloads.get(i).isPause) {
                                        Constants.downloads.get(i).pauseDownloading();
                                        Constants.downloads.get(i).isPause = true;
                                        pauseIds.add(position);
                                    } else {
                                        if (Constants.isSwitchOn || NetWork.isWifiActive(MyApplication.context)) {
                                            Constants.downloads.get(i).resumeDownloading();
                                            Constants.downloads.get(i).isPause = false;
                                            pauseIds.remove(position);
                                        }else{
                                            ShowMessage.TostMsg(getString(R.string.download_net_msg));
                                        }

                                    }
                                    adapter.setPauseIds(pauseIds);
                                    adapter.notifyDataSetChanged();
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PanelManage.getInstance().PopView(null);
            }
        });

        // Toggles edit mode. Leaving it clears the shared selection set, which relies on
        // mSelectMap being set, and hides the delete bar.
        edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isEdit) {
                    isEdit = false;
                    edit.setText("编辑");
                    bottom.setVisibility(View.GONE);
                    mSelectMap.clear();
                    adapter.setSelected(mSelectMap);

                    adapter.setEdit(isEdit);
                    adapter.notifyDataSetChanged();
                } else {
                    isEdit = true;
                    edit.setText("取消");
                    bottom.setVisibility(View.VISIBLE);
                    adapter.setEdit(isEdit);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // Toggles between selecting every row and none; the delete count becomes
        // adapter.getCount() or 0 before the adapter is changed.
        btn_select_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isselectall) {
                    isselectall = false;
                    btn_select_all.setText("全选");
                    setDeleteCount(0);
                    adapter.donotselectAll();
                    adapter.notifyDataSetChanged();
                } else {
                    isselectall = true;
                    btn_select_all.setText("取消全选");
                    setDeleteCount(adapter.getCount());
                    adapter.selectAll();
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // Deletes every selected row, its database records, any linked download files, and stops
        // their downloads. The list and index sets are rebuilt afterwards.
        btn_select_delete.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                if (ddsList == null)
                    return;
                // deleteCount is kept by setDeleteCount, so a zero count skips the work even if
                // the adapter's set is not empty.
                if (deleteCount <= 0)
                    return;

                // Selection is read as positions into the current ddsList; unselected rows are
                // copied into temp in their existing order.
                Set<Integer> map = adapter.getSelected();
                int len = ddsList.size();
                List<DownloadStoreDO> temp = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    DownloadStoreDO col = ddsList.get(i);
                    if (!map.contains(i)) {
                        temp.add(col);
                    } else {
                        try {
                            // Types 2, 3 and 4 group several sub entries whose pid equals the row
                            // cid. Each sub entry's running download, DownloadingDO row and file
                            // are removed before the sub entry row itself.
                            if (col.type.equals("2") || col.type.equals("3") || col.type.equals("4")) {
                                List<DownloadStoreSubDO> ll = dbUtils.findAll(Selector.from(DownloadStoreSubDO.class).where("pid", "=", col.cid));
                                if (ll != null && ll.size() > 0) {
                                    int leng = ll.size();
                                    for (int j = 0; j < leng; j++) {
                                        if (Constants.downloads.size() > 0) {
                                            int count = Constants.downloads.size();
                                            for (int k = 0; k < count; k++) {
                                                if (Constants.downloads.get(k).getId().equals(ll.get(j).cid)) {
                                                    // The DownloadingDO row is looked up by the
                                                    // download's id, and dl.url is used as a local file
                                                    // path for the file to remove.
                                                    DownloadingDO dl = dbUtils.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", Constants.downloads.get(k).getId()));
                                                    if (dl != null) {
                                                        File f = new File(dl.url);
                                                        if (f.exists())
                                                            f.delete();
                                                        dbUtils.delete(dl);
                                                    }
                                                    Constants.downloads.get(k).stopDownloading();
                                                }
                                            }
                                        }
                                        // The sub entry row is deleted even when no running
                                        // download matched it.
                                        dbUtils.delete(ll.get(j));
                                    }
                                }
                            } else {
                                // Other types match the row cid directly against the running
                                // downloads; the first match also drops the position from
                                // pauseIds.
                                if (Constants.downloads.size() > 0) {
                                    int count = Constants.downloads.size();
                                    for (int k = 0; k < count; k++) {
                                        if (Constants.downloads.get(k).getId().equals(col.cid)) {
                                            Constants.downloads.get(k).stopDownloading();
                                            DownloadingDO dl = dbUtils.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", Constants.downloads.get(k).getId()));
                                            if (dl != null) {
                                                File f = new File(dl.url);
                                                if (f.exists())
                                                    f.delete();
                                                dbUtils.delete(dl);
                                            }
                                            pauseIds.remove(i);
                                            adapter.setPauseIds(pauseIds);
                                        }
                                    }
                                }
                            }
                            // The stored row goes last, after its dependent records. A DbException
                            // at any step is printed, the loop moves to the next row, and the row
                            // is still left out of temp.
                            dbUtils.delete(col);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Walking from the highest position down lets each dropIndex call use a position
                // from the old list. For example, pauseIds {2,4} with rows 1 and 3 selected
                // becomes {2,3} after dropping 3, then {1,2} after dropping 1.
                for (int i = len - 1; i >= 0; i--) {
                    if (map.contains(i)) {
                        dropIndex(pauseIds, i);
                        dropIndex(pos, i);
                    }
                }
                adapter.setPauseIds(pauseIds);
                setDeleteCount(0);
                // temp becomes the new list, so positions in pos and pauseIds, already shifted
                // above, now match it.
                ddsList = temp;
                if (ddsList != null && ddsList.size() > 0) {
                    allNone.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    edit.setVisibility(View.VISIBLE);
                    bottom.setVisibility(View.VISIBLE);
                } else {
                    allNone.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    edit.setVisibility(View.GONE);
                    bottom.setVisibility(View.GONE);
                }

                adapter.setData(temp);
                // The selection is cleared after the data swap so no old position stays marked
                // against the shorter list.
                adapter.donotselectAll();
                adapter.notifyDataSetChanged();
                // Free space is shown again because files may have been removed.
                refreshDiskCount();
            }
        });
        refreshDiskCount();
        StatisticsTools.sendPgy(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // On a DbException ddsList keeps its previous value, which may be null on the first
            // resume.
            ddsList = dbUtils.findAll(DownloadStoreDO.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (ddsList != null && ddsList.size() > 0) {
            allNone.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            edit.setVisibility(View.VISIBLE);
            bottom.setVisibility(View.GONE);
            // Reversed before any positions are recorded, so pos, pauseIds and emptyLst all index
            // the reversed list.
            Collections.reverse(ddsList);
            // Both index sets are rebuilt from scratch on each resume instead of being carried
            // over.
            pos = new HashSet<Integer>();
            pauseIds.clear();
            ArrayList<Integer> emptyLst = new ArrayList<Integer>();
            int leng = ddsList.size();
            int count = Constants.downloads.size();
            for (int i = 0; i < leng; i++) {
                if(i< ddsList.size() && ddsList.get(i)!=null) {
                    if (ddsList.get(i).type.equals("2") || ddsList.get(i).type.equals("3") || ddsList.get(i).type.equals("4")) {
                        try {
                            // For types 2, 3 and 4 the episode text reports how many sub entries
                            // share this cid as pid. A group with none is queued in emptyLst for
                            // removal.
                            List<DownloadStoreSubDO> ll = dbUtils.findAll(Selector.from(DownloadStoreSubDO.class).where("pid", "=", ddsList.get(i).cid));
                            if (ll != null) {
                                ddsList.get(i).episode = "已下载" + ll.size() + "个视频";
                                if (ll.size() == 0) {
                                    if (!emptyLst.contains(i))
                                        emptyLst.add(i);
                                }
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Only non-group rows go into pos, so the polling in refleshData never
                        // overwrites the group count text.
                        pos.add(i);
                    }
                    // Copies the pause state of the first download whose id matches this cid.
                    // Entries with no matching download are left unpaused.
                    for (int k = 0; k < count; k++) {
                        if (Constants.downloads.get(k).getId().equals(ddsList.get(i).cid)) {
                            if (Constants.downloads.get(k).isPause) {
                                pauseIds.add(i);
                                break;
                            } else {
                                pauseIds.remove(i);
                                break;
                            }
                        }
                    }
                }
            }
            // Remove from the back so earlier indices stay valid
            Collections.reverse(emptyLst);
            // Each removal deletes the database row and then shifts the later positions in pos and
            // pauseIds down by one, so the sets keep matching the shorter list.
            for (int j : emptyLst) {
                try {
                    dbUtils.delete(ddsList.get(j));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                ddsList.remove(j);
                dropIndex(pos, j);
                dropIndex(pauseIds, j);
            }
            allNone.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            edit.setVisibility(View.VISIBLE);
            bottom.setVisibility(View.GONE);
        } else {
            allNone.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            edit.setVisibility(View.GONE);
            bottom.setVisibility(View.GONE);
            // With nothing to show, edit mode is reset and the edit label goes back to its default
            // text.
            isEdit = false;
            edit.setText("编辑");
        }
        // The adapter is created fresh on each resume from the current list, selection set and
        // Handler. Click handlers set up in onCreate rely on it existing by the time the user can
        // tap.
        adapter = new Local2Adapter(this, inflater, ddsList, mSelectMap, handler, this);
        adapter.setEdit(isEdit);
        adapter.setPauseIds(pauseIds);
        listView.setAdapter(adapter);
        if (ddsList != null && ddsList.size() > 0) {
            allNone.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            edit.setVisibility(View.VISIBLE);
            bottom.setVisibility(View.GONE);
        } else {
            allNone.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            edit.setVisibility(View.GONE);
            bottom.setVisibility(View.GONE);
        }
        // One refresh runs at once so progress text is correct before the first delayed run.
        refleshData();
        // Starts the polling chain after 100 ms; onPause removes it, so only one chain runs per
        // resume.
        handler.postDelayed(runnable, 100);
    }


    /**
     * Passes the count text and image views to AndroidDevices.showSpaceFree.
     */
    private void refreshDiskCount() {
        AndroidDevices.showSpaceFree(counttext, diskavi);
    }

    /**
     * Removes position j from the set and moves every higher position down by one, matching what
     * happens to list positions when row j is removed. For example, {1,3,5} with j 3 becomes
     * {1,4}.
     */
    private static void dropIndex(Set<Integer> set, int j) {
        Set<Integer> moved = new HashSet<>();
        for (int v : set) {
            if (v < j)
                moved.add(v);
            else if (v > j)
                moved.add(v - 1);
        }
        set.clear();
        set.addAll(moved);
    }

    // Refreshes download progress every TIME ms while the screen is shown
    Runnable runnable = new Runnable() {
        // Schedules the next run before calling refleshData, so the chain continues even when a
        // refresh throws.
        @Override
        public void run() {
            try {
                handler.postDelayed(this, TIME);
                refleshData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Updates the episode text of rows from Constants.downloads. When downloads exist, only rows
     * in pos are checked; otherwise every non-group row is marked with the completion text.
     */
    private void refleshData() {

        if (Constants.downloads.size() > 0) {
            int len = Constants.downloads.size();
            boolean flag = false;
            // temp holds the position of a row whose download reports the completion text, or -1;
            // it is reset for each position in pos.
            int temp = -1;
            if (pos != null && pos.size() > 0) {
                if (ddsList != null && ddsList.size() > 0) {
                    for (Integer p : pos) {
                        temp = -1;
                        flag = false;
                        for (int i = 0; i < len; i++) {
                            try {
                                // The size is checked again on every step because len was read
                                // once before the loop.
                                if (Constants.downloads.size() > i) {
                                    if (ddsList.get(p).cid.equals(Constants.downloads.get(i).getId())) {
                                        // flag is set only by a match for the current p.
                                        flag = true;
                                        if (Constants.downloads.get(i).getProcess().equals("下载已完成"))
                                            temp = p;
                                        // When several downloads share a cid, the last match's
                                        // progress text is the one kept.
                                        ddsList.get(p).episode = Constants.downloads.get(i).getProcess();
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        try {
                            String type = ddsList.get(p).type;
                            // A non-group row with no running download is taken as finished and
                            // gets the completion text.
                            if (!flag && !type.equals("2") && !type.equals("3") && !type.equals("4"))
                                ddsList.get(p).episode = "下载已完成";
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // A finished row cannot be paused, so its position leaves pauseIds and the
                        // adapter gets the updated set.
                        if (temp >= 0) {
                            pauseIds.remove(temp);
                            adapter.setPauseIds(pauseIds);
                        }
                    }
                }
            }

            // The adapter is refreshed on every tick while downloads exist, whether or not any
            // text changed.
            adapter.setData(ddsList);
            adapter.notifyDataSetChanged();
            refreshDiskCount();
        }else if(ddsList!=null){
            int len = ddsList.size();
            boolean flag = false;
            for (int i = 0; i < len; i++) {
                // With no downloads at all, each non-group row is set to the completion text.
                // Group rows keep the count text from onResume.
                if (!ddsList.get(i).type.equals("2") && !ddsList.get(i).type.equals("3") && !ddsList.get(i).type.equals("4")) {
                    flag=true;
                    ddsList.get(i).episode = "下载已完成";
                }
            }
            // The adapter is redrawn only if at least one non-group row was updated.
            if(flag) {
                adapter.setData(ddsList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows c on the delete button, picks its text color from whether c is positive, and sets the
     * select-all state.
     */
    public void setDeleteCount(int c) {
        btn_select_delete.setText("删除 (" + c + " )");
        deleteCount = c;
        if (c > 0) {
            ColorStateList csl = getResources().getColorStateList(R.color.btn_select_del_txt_selector);
            btn_select_delete.setTextColor(csl);
        } else {
            ColorStateList csl = getResources().getColorStateList(R.color.btn_select_all_txt_selector);
            btn_select_delete.setTextColor(csl);
        }
        // Select-all is on only when c equals the list size. For example, 3 rows with c of 3
        // switch it on, and c of 2 switches it off. With an empty list and c of 0 the sizes match,
        // so it is also switched on.
        if (ddsList != null && ddsList.size() == c) {
            isselectall = true;
            btn_select_all.setText("取消全选");
        } else {
            isselectall = false;
            btn_select_all.setText("全选");
        }

    }

    /**
     * Returns false for every key, whatever the key code or event.
     */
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
        return 24;
    }

    @Override
    protected void onPause() {
        // Removing the runnable here stops polling while the screen is not in front; onResume
        // starts it again.
        if (handler != null)
            handler.removeCallbacks(runnable);
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * Returning false tells the Handler to also run its own handleMessage after this callback.
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Message 1 carries a Set of positions that becomes the new selection set; a null
                // obj keeps the current one.
                if (msg.obj != null)
                    mSelectMap = (Set<Integer>) msg.obj;
                break;
            case 64:
            case 65: {
                int handleId = msg.arg1;
                if (handleId == 10001 && msg.obj != null) {
                }
            }
            break;
            default:
                break;
        }
        return false;
    }
}
