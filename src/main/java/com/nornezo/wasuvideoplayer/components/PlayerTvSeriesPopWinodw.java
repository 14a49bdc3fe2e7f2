/*
 * Shows a side popup, half the screen wide, that lists a TV series' episodes in pages of twenty
 * and either plays a tapped episode or queues it for download. The constructor inflates the
 * layout, picks the episode list from the asset or the series detail, sets the header text and
 * calls drawEpisodes. drawEpisodes builds one range tab per page and fills the grid with the page
 * holding the selected episode. Each page change rebuilds the adapter, refills mSqlWhereStr with
 * that page's ids and reloads download marks through updateDownload. In download mode a tap calls
 * getVideoInfo, whose response handler stores series and episode rows and adds a Download to
 * Constants.downloads; otherwise the tap goes to the listener's onEpisode.
 */
package com.nornezo.wasuvideoplayer.components;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nornezo.sdk.https.HttpDataClient;
import com.nornezo.sdk.models.item.AssetDramaItem;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.sdk.models.item.PlayUrlInfo;
import com.nornezo.wasuvideoplayer.MyApplication;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.adapter.PopTvEpisodeAdapter;
import com.nornezo.wasuvideoplayer.model.CategoryDO;
import com.nornezo.wasuvideoplayer.model.DownloadStoreDO;
import com.nornezo.wasuvideoplayer.model.DownloadStoreSubDO;
import com.nornezo.wasuvideoplayer.model.RDJJDO;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.utils.AssertUtils;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.Download;
import com.nornezo.wasuvideoplayer.utils.SharedPreferencesUtils;
import com.nornezo.wasuvideoplayer.utils.ShowMessage;
import com.nornezo.wasuvideoplayer.utils.StorageUtil;
import com.nornezo.wasuvideoplayer.utils.StringUtils;
import com.nornezo.wasuvideoplayer.utils.Tools;
import com.nornezo.wasuvideoplayer.utils.net.TANetWorkUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerTvSeriesPopWinodw extends PopupWindow {
    /**
     * Category whose cid becomes the type of every episode row saved for download.
     */
    protected CategoryDO	mCategoryType = null;
    /**
     * Source of the preferred episode list, header text and selected episode id; drawEpisodes
     * replaces a null value with an empty AssetItem so episode_select always has somewhere to
     * live.
     */
    protected AssetItem mAssetData = null;
    private int episodes = 0;
    /**
     * When true the download button shows, no episode is highlighted as playing, and grid taps
     * queue downloads instead of playing.
     */
    private boolean mIsDownload = false;
    /**
     * Database used both to read download marks and to store new download records.
     */
    DbUtils mDbUtils;

    /**
     * Gets onEpisode for play taps and updateDownloadState after every download-mode tap.
     */
    protected OnRelatedClickListener mListener;

    LayoutInflater mInflater;
    View mContextView;
    Context mContext;
    GridView gvDetailSeries;
    HorizontalScrollView scroll_view;
    LinearLayout layoutDetailSeries;
    ImageButton pop_btn_close;
    Button btn_to_download;
    TextView txt_update_series;

    private PopTvEpisodeAdapter episodeAdapter = null;

    /**
     * Fallback episode source, and the parent (name, pic, related) of every stored download;
     * downloads cannot be recorded while it is null.
     */
    private RDJJDO mDetailSeries;
    /**
     * Episodes on show; null when neither source supplies a list, in which case drawEpisodes draws
     * nothing.
     */
    List<AssetDramaItem>  mDramadata;
    /**
     * Number of twenty-episode pages, one range tab each.
     */
    private int count = 0;
    /**
     * Episode ids of the page on show, used by updateDownload as keys for the download-state
     * queries.
     */
    private List<String> mSqlWhereStr;
    /**
     * Screen width in pixels; the popup is half as wide and placed at x equal to half, so it
     * covers the right half.
     */
    private int mScreenWidth = 0;

    public PlayerTvSeriesPopWinodw(final Context context,DbUtils dbUtils,boolean isDownload,int width , CategoryDO categoryType, AssetItem assetData, RDJJDO detailSeries,
                                   OnRelatedClickListener listener) {
        mIsDownload = isDownload;
        mDbUtils = dbUtils;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContextView = mInflater.inflate(R.layout.pop_player_tv_series, null);
        mContext = context;
        // The cast to Activity means the popup must be built from an Activity context, or this
        // line throws ClassCastException.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        this.setContentView(mContextView);
        this.setWidth(mScreenWidth/2);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        gvDetailSeries = (GridView) mContextView.findViewById(R.id.series_detail_episode_gridview);
        scroll_view = (HorizontalScrollView) mContextView.findViewById(R.id.scroll_view);
        layoutDetailSeries = (LinearLayout) mContextView.findViewById(R.id.series_detail_episode_range);
        pop_btn_close = (ImageButton) mContextView.findViewById(R.id.pop_btn_close);
        btn_to_download = (Button)mContextView.findViewById(R.id.btn_to_download);
        btn_to_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PanelManage.getInstance().PushView(32,null);
            }
        });
        // INVISIBLE rather than GONE keeps the button's space in the layout when not downloading.
        if(isDownload) {
            btn_to_download.setVisibility(View.VISIBLE);
        }else {
            btn_to_download.setVisibility(View.INVISIBLE);
        }
        pop_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is already showing when its close button can be tapped, so the toggle
                // in showPopupWindow dismisses it.
                PlayerTvSeriesPopWinodw.this.showPopupWindow(v);
            }
        });
        txt_update_series = (TextView) mContextView.findViewById(R.id.txt_update_series);
        mCategoryType = categoryType;
        mAssetData = assetData;
        mDetailSeries = detailSeries;
        mListener = listener;
        // The asset's list wins only when non-empty; otherwise the detail's list is used even if
        // it is empty.
        if(mAssetData != null && mAssetData.dramadata!=null && mAssetData.dramadata.size()>0){
            mDramadata = mAssetData.dramadata;
        }else if(mDetailSeries != null && mDetailSeries.dramadatas != null){
            mDramadata = mDetailSeries.dramadatas;
        }
        // A non-empty series string is shown as is; otherwise list size is compared with
        // total_count, e.g. 12 of 40 shows "更新至12集" and 40 of 40 shows "40集全". An empty
        // total_count stays 0, so any non-empty list reads as still updating.
        if(mAssetData != null && !StringUtils.isEmpty(mAssetData.series)){
            txt_update_series.setText(mAssetData.series);
        }else if(mAssetData != null){
            int total_count = 0;
            if(!StringUtils.isEmpty(mAssetData.total_count)){
                // parseInt throws NumberFormatException if total_count is not a plain integer.
                total_count = Integer.parseInt(mAssetData.total_count);
            }
            if(mDramadata != null && mDramadata.size()>0){
                if(mDramadata.size() != total_count){
                    txt_update_series.setText("更新至"+mDramadata.size()+"集");
                }else {
                    txt_update_series.setText(mDramadata.size()+"集全");
                }
            }
        }
        // Runs last because it reads mDramadata, mAssetData and the views set above.
        drawEpisodes();
    }

    /**
     * Toggles the popup: the first call shows it at half the screen width from the left edge and y
     * 0, the next call dismisses it.
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            this.showAtLocation(parent, Gravity.NO_GRAVITY, mScreenWidth / 2,0);
        } else {
            this.dismiss();
        }
    }


    /**
     * Builds the page tabs and the grid for the page of the selected episode, and wires grid taps
     * to play or download.
     */
    private void drawEpisodes() {
        // Clearing first keeps repeated calls from piling up duplicate tabs.
        layoutDetailSeries.removeAllViews();
        if(mDramadata!=null && mDramadata.size()>0) {
            int selectIndex = 0;
            // Finds the selected episode's position by id; if nothing is selected or no id
            // matches, selectIndex stays 0, the first episode.
            if(mAssetData != null && !TextUtils.isEmpty(mAssetData.episode_select)){
                for(int i=0;i<mDramadata.size();i++){
                    if(StringUtils.isEquals(mDramadata.get(i).episodeid,mAssetData.episode_select)){
                        selectIndex = i;
                        break;
                    }
                }
            }
            if(mAssetData == null)
                mAssetData = new AssetItem();
            // With no selection, the first episode becomes the selection, so later reads of
            // episode_select always get an id.
            if(StringUtils.isEmpty(mAssetData.episode_select)) {
                mAssetData.episode_select = mDramadata.get(selectIndex).episodeid;
            }

            // Pages are a ceiling division: 45 episodes give 45 / 20 = 2 with remainder 5, so 3
            // pages.
            episodes = mDramadata.size();
            count = episodes / 20;
            if (episodes % 20 > 0)
                count = count + 1;
            if (mContext != null) {
                for (int i = 0; i < count; i++) {
                    TextView txt = new TextView(mContext);
                    // The tab of the selection's page is highlighted: selectIndex 27 gives page 27
                    // / 20 = 1.
                    if (i == selectIndex / 20) {
                        txt.setTextColor(mContext.getResources().getColor(
                                R.color.pop_tv_series_selected_color));
                    } else {
                        txt.setTextColor(mContext.getResources().getColor(
                                R.color.pop_tv_series_normal_color));
                    }

                    txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    // Tab labels use the first and last episode_no of the page, with the end
                    // clamped: page 2 of 45 spans items 40 to 44; single-digit numbers are padded,
                    // so the first page reads like "01-20".
                    int start = i * 20;
                    int end = (i + 1) * 20 - 1;
                    if (end >= mDramadata.size())
                        end = mDramadata.size()-1;
                    String start_str = mDramadata.get(start).episode_no;
                    if(start_str.length()==1){
                        start_str = "0"+start_str;
                    }
                    String end_str = mDramadata.get(end).episode_no;
                    if(end_str.length()==1){
                        end_str = "0"+end_str;
                    }
                    txt.setText(start_str+"-"+end_str);
                    // The tag holds the page index that the click handler turns back into a range.
                    txt.setTag(i);
                    LinearLayout.LayoutParams textLayout = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    textLayout.gravity = Gravity.CENTER;
                    // The first tab gets a 10dp left margin, later tabs 30dp to space them apart.
                    if (i == 0)
                        textLayout
                                .setMargins(Tools.dip2px(mContext, 10), 0, 0, 0);
                    else
                        textLayout.setMargins(Tools.dip2px(mContext, 30), 0, 0,
                                0);
                    txt.setGravity(Gravity.CENTER);
                    txt.setLayoutParams(textLayout);
                    // Resets every tab to the normal colour, highlights the tapped one, then
                    // rebuilds the grid for that page.
                    txt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int len = layoutDetailSeries.getChildCount();
                            for (int j = 0; j < len; j++) {
                                TextView t = (TextView) layoutDetailSeries.getChildAt(j);
                                t.setTextColor(mContext.getResources().getColor(
                                        R.color.pop_tv_series_normal_color));
                            }
                            TextView tv = (TextView) v;
                            tv.setTextColor(mContext.getResources().getColor(R.color.pop_tv_series_selected_color));
                            int start = ((Integer) v.getTag()) * 20;
                            // end is exclusive and clamped to the list size; subList returns a
                            // view backed by mDramadata.
                            int end = start + 20;
                            if (end > mDramadata.size())
                                end = mDramadata.size();
                            String selectid = mAssetData.episode_select;
                            // In download mode no selected id is passed, so no episode is drawn as
                            // playing.
                            if (mIsDownload)
                                selectid = null;
                            List<AssetDramaItem> datas = mDramadata.subList(start, end);
                            episodeAdapter = new PopTvEpisodeAdapter(mInflater, selectid,
                                    datas);
                            // updateSqlWhereStr must come before updateDownload, which queries
                            // with those ids, and the adapter is attached only after its marks are
                            // loaded.
                            updateSqlWhereStr(datas);
                            updateDownload();
                            gvDetailSeries.setAdapter(episodeAdapter);
                        }
                    });
                    layoutDetailSeries.addView(txt);

                }
            }
            // With a single page the range tabs are pointless, so the scroll view holding them is
            // hidden.
            if (mDramadata.size() <= 20) {
                scroll_view.setVisibility(View.GONE);
            }else {
                scroll_view.setVisibility(View.VISIBLE);
            }
            // Same range computation as a tab click: selectIndex 27 gives start 20 and end 40,
            // clamped to the list size.
            int start = (selectIndex / 20) * 20;
            int end = start + 20;
            if (end > mDramadata.size())
                end = mDramadata.size();
            String selectid = mAssetData.episode_select;
            if (mIsDownload)
                selectid = null;
            List<AssetDramaItem> datas = mDramadata.subList(start, end);
            episodeAdapter = new PopTvEpisodeAdapter(mInflater, selectid, datas);
            updateSqlWhereStr(datas);
            updateDownload();
            gvDetailSeries.setAdapter(episodeAdapter);
            // Set once, but reads the episodeAdapter field at tap time, so it always follows the
            // adapter of the page on show.
            gvDetailSeries.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    AssetDramaItem item  = (AssetDramaItem)episodeAdapter.getItem(position);
                    // Episodes the adapter already marks as downloaded or downloading skip
                    // straight to the listener call.
                    if(mIsDownload){
                        if(!episodeAdapter.containDownload(item.episodeid)) {
                            if(!TANetWorkUtil.isNetworkConnected(MyApplication.context)){
                                ShowMessage.TostMsg(mContext.getString(R.string.data_loading_error));
                                return;
                            }
                            // Unless Constants.isSwitchOn is set, downloads need Wi-Fi, not just
                            // any connection.
                            if(!Constants.isSwitchOn) {
                                if (!TANetWorkUtil.isWifiConnected(MyApplication.context)){
                                    ShowMessage.TostMsg(mContext.getString(R.string.download_net_msg));
                                    return;
                                }
                            }
                            if (StorageUtil.getAvailableStoreValue() < 170) { // 限制缓存到本地的空闲空间
                                ShowMessage.TostMsg("磁盘空间不足。");
                                return;
                            }
                            // The request runs asynchronously; the cell is marked as downloading
                            // at once, before any response arrives.
                            getVideoInfo(item.episodeid);
                            TextView num = (TextView)view.findViewById(R.id.episode_num);
                            ImageView imgv_downloaded = (ImageView)view.findViewById(R.id.imgv_downloaded);
                            num.setBackgroundResource(R.drawable.pop_item_downloading_border_n);
                            imgv_downloaded.setVisibility(View.VISIBLE);
                            imgv_downloaded.setImageResource(R.drawable.pop_series_downloaded);
                        }
                        // The listener is told after every download-mode tap, including taps on
                        // episodes already marked and taps that started a request.
                        mListener.updateDownloadState();
                    }else {
                        // Play mode moves the highlight to the tapped episode before the listener
                        // starts it.
                        episodeAdapter.setSelected(item.episodeid);
                        episodeAdapter.notifyDataSetChanged();
                        mListener.onEpisode(item.episodeid);
                    }
                }
            });
        }
    }

    /**
     * Fills mSqlWhereStr with the non-empty episode ids from datas, skipping null items; the list
     * is created once and cleared on later calls.
     */
    private void updateSqlWhereStr(List<AssetDramaItem> datas) {
        if (mSqlWhereStr == null) {
            mSqlWhereStr = new ArrayList<String>();
        }else {
            mSqlWhereStr.clear();
        }
        for(int i = 0; i<datas.size(); i++)
        {
            if(datas != null && datas.size()>0){
                for(int j=0;j<datas.size();j++){
                    if(datas.get(j)!=null && !StringUtils.isEmpty(datas.get(j).episodeid)) {
                        mSqlWhereStr.add(datas.get(j).episodeid);
                    }
                }
            }
        }
    }

    /**
     * 更新已下载和正下载的剧集的字样。
     */
    private void updateDownload() {
        // Only download mode loads marks; an empty id list skips the queries and leaves the
        // adapter's marks unchanged.
        if (mIsDownload) {
            if (mSqlWhereStr != null && mSqlWhereStr.size() > 0) {
                episodeAdapter.setDownLoadeds(AssertUtils.getDownloadeds(
                        this.mDbUtils, mSqlWhereStr));
                episodeAdapter.setDownLoadings(AssertUtils.getDownloadedings(
                        this.mDbUtils, mSqlWhereStr));
            }
        }
    }
    /**
     * One handler instance is shared by every getVideoInfo request, and it reads mDetailSeries,
     * mCategoryType and episodeAdapter at response time.
     */
    AsyncHttpResponseHandler videoInfoResponseHandler = new JsonHttpResponseHandler()
    {
        @Override
        public void onStart()
        {

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              JSONObject response)
        {
            // An empty or null response is ignored without any message.
            if ((response != null) && (response.length() > 0))
            {
                try {
                    String datatime = null;
                    // The Date header is passed to RDJJDO as the server time; it stays null when
                    // the header is absent.
                    for (Header h : headers) {
                        if ("Date".equals(h.getName())) {
                            datatime = h.getValue();
                            break;
                        }
                    }
                    RDJJDO detailSubset = new RDJJDO(response,datatime,true);
                    if (detailSubset.vods != null
                            && detailSubset.vods.size() > 0) {
                        // Tools.getPlayUrl picks the play URL from the vods list; an empty URL
                        // stops here with a toast and nothing saved.
                        PlayUrlInfo urlInfo = Tools
                                .getPlayUrl(detailSubset.vods);
                        String url = urlInfo.playurl;
                        if (StringUtils.isEmpty(url)) {
                            ShowMessage.TostMsg("网络似乎有问题，稍后再来看看吧");
                            return;
                        }
                        // Without a related link there is no episode id to key the records, so the
                        // method returns without saving or messaging.
                        if (!StringUtils.isEmpty(detailSubset.related)) {
                            String videoId = Tools
                                    .getVideoIdFromUrl(detailSubset.related);
                            // Without the series detail no parent record can be written; the
                            // refresh redraws cells from the adapter's state, replacing the mark
                            // set on the tap.
                            if (mDetailSeries == null) {
                                ShowMessage.TostMsg("网络似乎有问题，稍后再来看看吧");
                                episodeAdapter.notifyDataSetChanged();
                                return;
                            }
                            // The series id from the detail's related link keys the parent row; a
                            // DbException is printed and treated as not found, so a save is
                            // attempted.
                            String tvId = Tools.getVideoIdFromUrl(mDetailSeries.related);
                            DownloadStoreDO c = null;
                            try {
                                c = mDbUtils.findFirst(Selector.from(DownloadStoreDO.class).where("cid", "=", tvId));
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            if (c == null) {
                                c = new DownloadStoreDO();
                                c.cid = tvId;
                                c.url = url;
                                c.name = mDetailSeries.name;
                                c.type = "2";
                                c.pic = mDetailSeries.pic;
                                c.episode = videoId;
                                try {
                                    mDbUtils.save(c);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The episode row is keyed by videoId and linked to its parent through
                            // pid = tvId; an existing row is kept as is.
                            DownloadStoreSubDO cs = null;
                            try {
                                cs = mDbUtils.findFirst(Selector.from(DownloadStoreSubDO.class).where("cid", "=", videoId));
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            if (cs == null) {
                                cs = new DownloadStoreSubDO();
                                cs.cid = videoId;
                                cs.url = url;
                                cs.name = detailSubset.name;
                                cs.pname = mDetailSeries.name;
                                cs.type = mCategoryType.cid;
                                cs.pic = detailSubset.pic;
                                cs.episode = videoId;
                                cs.pid = tvId;
                                try {
                                    mDbUtils.save(cs);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The file name is the text after the last slash of the play URL, e.g.
                            // a URL ending in "/b.mp4" gives "b.mp4". It is appended to the stored
                            // DOWNLOAD_PATH with no separator added, so that path must end with
                            // one.
                            String videoFileName = url.substring(url
                                    .lastIndexOf("/") + 1);
                            Download dld = new Download(SharedPreferencesUtils.getInstance()
                                    .get("DOWNLOAD_PATH")
                                    + videoFileName, url, detailSubset.name, videoId);
                            // Adds the task to the shared Constants.downloads list, then rereads
                            // the marks so the grid shows the episode as downloading.
                            Constants.downloads.add(dld);
                            updateDownload();
                            episodeAdapter.notifyDataSetChanged();

                            return;
                        }

                        // Reached when the related link is empty.
                        return;
                    }
                    // Reached only when the response has no vods.
                    ShowMessage.TostMsg("网络似乎有问题，稍后再来看看吧");
                    return;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        // Any request failure ends in the same network toast.
        @Override
        public void onFailure(int statusCode, Throwable e, JSONObject errorResponse)
        {
            ShowMessage.TostMsg("网络似乎有问题，稍后再来看看吧");
        }

        @Override
        public void onFinish()
        {
        }

    };

    private void getVideoInfo(String url) {

        if (!url.startsWith("http://")) {
            url = "http://clientapi.videoservice.example/Phone/vodinfo/id/" + url;
        }
        RequestParams params = new RequestParams();
        // No extra parameters are sent; the response goes to the shared videoInfoResponseHandler.
        HttpDataClient.get(url, params, videoInfoResponseHandler);
    }
}
