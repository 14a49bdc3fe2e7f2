/*
 * Helpers that connect asset and series/subset data to local DbUtils tables for downloads,
 * favourites and play history, and turn stored history rows back into player Bundle extras. Most
 * lookups derive a video id in a fixed order: the asset's column_url, then its info, then the
 * related field of the series or subset. Each later source is tried only while the id is still
 * empty, and the result is matched against the cid column. addDownload saves a DownloadStoreDO and
 * also appends a Download to the shared Constants.downloads list. addFav and addHistory keep their
 * tables near 50 rows by deleting whatever row an unconditioned findFirst returns. A failing
 * database call is printed and swallowed, so the caller gets the method's default result.
 */
package com.nornezo.wasuvideoplayer.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.mediav.ads.sdk.interfaces.IMvNativeAd;
import com.nornezo.sdk.models.item.AdExtendsItem;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.sdk.models.item.PlayUrlInfo;
import com.nornezo.wasuvideoplayer.MyApplication;
import com.nornezo.wasuvideoplayer.model.CategoryDO;
import com.nornezo.wasuvideoplayer.model.CollectDO;
import com.nornezo.wasuvideoplayer.model.DownloadStoreDO;
import com.nornezo.wasuvideoplayer.model.DownloadingDO;
import com.nornezo.wasuvideoplayer.model.PlayHistoryDO;
import com.nornezo.wasuvideoplayer.model.RDJJDO;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AssertUtils {
	
	/**
	 * Only the exact string "0" yields true; null or any other price yields false.
	 */
	public static boolean isVipAssert(String price){
		if ("0".equals(price)){
			return true;
		}else{
			return false;
		}
	}
	
	// 更新至16集
	public static String getDramadataString(String total_count, int count){
		// If total_count is null or not an integer, parseInt throws and total stays 0. So "16"
		// with count 16 gives "16集全", and "16" with count 12 gives "更新至12集".
		int total = 0;
		try {
			total = Integer.parseInt(total_count);
		} catch (NumberFormatException e) {
		}
		String content = "更新至" + count + "集";
		if (total == count) {
			content = count + "集全";
		} else {
			content = "更新至" + count + "集";
		}
		return content;
	}
	
	/**
	 * 转化广告详情信息
	 */
	public static AssetItem getAssetItem(IMvNativeAd nativeAd, JSONObject jsonObject) {
		// Each field is copied only when its key is present and not JSON null. A JSONException is
		// printed, and the partly filled item is still returned because rObj was created first.
		AssetItem rObj = null;
		try {
			rObj = new AssetItem();
			if (jsonObject.has("title") && !jsonObject.isNull("title"))
				rObj.title = jsonObject.getString("title");
			if (jsonObject.has("desc") && !jsonObject.isNull("desc"))
				rObj.desc = jsonObject.getString("desc");
			if (jsonObject.has("contentimg") && !jsonObject.isNull("contentimg"))
				rObj.pic = jsonObject.getString("contentimg");
			rObj.ad_extends = new AdExtendsItem();
			rObj.ad_extends.ad_obj = nativeAd;
			if (jsonObject.has("logo") && !jsonObject.isNull("logo"))
				rObj.ad_extends.ad_logo = jsonObject.getString("logo");
            if (jsonObject.has("btntext") && !jsonObject.isNull("btntext"))
                rObj.ad_extends.ad_text = jsonObject.getString("btntext");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rObj;
	}
	
	public static boolean isDownloaded(DbUtils dbUtils, AssetItem assetData, RDJJDO detailSeries, RDJJDO detailSubset){
		boolean isDownloaded = false;
		String videoId = null;
		if (assetData != null) {
			videoId = Tools.getVideoIdFromUrl(assetData.column_url);
			if (TextUtils.isEmpty(videoId)) {
				videoId = Tools.getVideoIdFromUrl(assetData.info);
			}
		}

		// The series is consulted only when the asset gave no id. A subset is used only if both
		// earlier sources gave none.
		if (detailSeries != null && TextUtils.isEmpty(videoId)) {
			videoId = Tools.getVideoIdFromUrl(detailSeries.related);
		}

		if (detailSubset != null && TextUtils.isEmpty(videoId)) {
			videoId = Tools.getVideoIdFromUrl(detailSubset.related);
		}

		// An empty id skips the query and returns false. A DbException also leaves the result
		// false.
		if (!StringUtils.isEmpty(videoId)) {
			try {
				DownloadStoreDO c = dbUtils.findFirst(Selector.from(DownloadStoreDO.class).where("cid", "=", videoId));
				if (c != null) {
					isDownloaded = true;
				} else {
					isDownloaded = false;
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return isDownloaded;
	}
	
	public static List<DownloadingDO> getDownloadeds(DbUtils dbUtils, List<String> videoIds){
		if (videoIds != null && videoIds.size() > 0) {
			Selector sql;
			try {
				// Selects rows whose cid is in the list and whose process column equals the
				// download-complete text. A null or empty list, or a query failure, returns null.
				sql = Selector.from(DownloadingDO.class).where("cid", "in", videoIds).and("process", "=", "下载已完成");
				return dbUtils.findAll(sql);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static List<DownloadingDO> getDownloadedings(DbUtils dbUtils, List<String> videoIds){
		if (videoIds != null && videoIds.size() > 0) {
			Selector sql;
			try {
				// The same cid set as getDownloadeds, but with the opposite process test, so these
				// are rows not yet complete.
				sql = Selector.from(DownloadingDO.class).where("cid", "in", videoIds).and("process", "!=", "下载已完成");
				return dbUtils.findAll(sql);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static boolean addDownload(DbUtils dbUtils, CategoryDO categoryType, AssetItem assetData, RDJJDO detailSeries, RDJJDO detailSubset){
		boolean isDownloaded = false;
		// Both the subset and its vods must be present. Otherwise the user is told to wait for the
		// play address, and false is returned.
		if (detailSubset != null && detailSubset.vods != null) {

			PlayUrlInfo urlInfo = Tools.getPlayUrl(detailSubset.vods);
			String playUrl = urlInfo.playurl;
			// Keeps the text after the last '/', e.g. ".../a/b.mp4" gives "b.mp4". With no slash,
			// lastIndexOf is -1 and the whole URL is kept.
			String videoFileName = playUrl.substring(playUrl.lastIndexOf("/") + 1);
			DownloadStoreDO dds = new DownloadStoreDO();
			String videoId = Tools.getVideoIdFromUrl(detailSubset.related);
			dds.cid = videoId;
			dds.url = playUrl;
			dds.name = detailSubset.name;
			dds.type = categoryType.cid;
			dds.pic = detailSubset.pic;
			dds.episode = "";
			try {
				// Any existing row with the same cid is deleted before saving, so each video id
				// has one stored row.
				DownloadStoreDO c = dbUtils.findFirst(Selector.from(DownloadStoreDO.class).where("cid", "=", videoId));
				if (c != null) {
					dbUtils.deleteById(DownloadStoreDO.class, c.id);
				}
				dbUtils.save(dds);
				isDownloaded = true;
			} catch (DbException e) {
				e.printStackTrace();
			}

			// The Download is queued even if the database save failed. The return value reflects
			// only the save.
			Download dld = new Download(SharedPreferencesUtils.getInstance().get("DOWNLOAD_PATH") + videoFileName, playUrl, dds.name, videoId);
			Constants.downloads.add(dld);

		} else {
			ShowMessage.TostMsg("正在获取播放地址，请稍后");
		}
		return isDownloaded;
	}
	
	public static boolean isFavor(DbUtils dbUtils, AssetItem assetData, RDJJDO detailSeries, RDJJDO detailSubset){
		boolean isFavored = false;
		String videoId = null;
		if (assetData != null) {
			videoId = Tools.getVideoIdFromUrl(assetData.column_url);
			if (TextUtils.isEmpty(videoId)) {
				videoId = Tools.getVideoIdFromUrl(assetData.info);
			}
		}

		// Unlike isDownloaded, the series is not consulted here.
		if (detailSubset != null && TextUtils.isEmpty(videoId)) {
			videoId = Tools.getVideoIdFromUrl(detailSubset.related);
		}

		if (!StringUtils.isEmpty(videoId)) {
			try {
				CollectDO cdo = dbUtils.findFirst(Selector.from(CollectDO.class).where("cid", "=", videoId));
				if (cdo != null) {
					isFavored = true;
				} else {
					isFavored = false;
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return isFavored;
	}
	
	public static boolean addFav(DbUtils dbUtils, boolean isFavored, CategoryDO categoryType, AssetItem assetData, RDJJDO detailSeries, RDJJDO detailSubset){
		// The event is logged on every call, whether adding or removing.
		StatisticsTools.onEvent(MyApplication.context, "shoucang");
		// The incoming isFavored picks the branch, and the return value is the new state. Adding
		// with a null subset saves nothing and returns false.
		if (!isFavored) {
			if (detailSubset != null) {
				isFavored = true;
				CollectDO coll = new CollectDO();
				coll.name = detailSubset.name; // 存子集的名称
				if (categoryType.isCharge == 1) {
					coll.charge = 1; // 收费
				}

				String videoId = Tools.getVideoIdFromUrl(detailSubset.related);
				String pid = null;
				// pid falls back from column_url to the series' related field, then to the
				// subset's own id. A standalone item therefore stores the same id as cid and
				// episode.
				if (assetData != null && !StringUtils.isEmpty(assetData.column_url)) {
					pid = Tools.getVideoIdFromUrl(assetData.column_url);
				}

				if (TextUtils.isEmpty(pid) && detailSeries != null) {
					pid = Tools.getVideoIdFromUrl(detailSeries.related);
				}

				if (TextUtils.isEmpty(pid)) {
					pid = videoId;
				}
				coll.episode = videoId; // 集ID
				coll.cid = pid; // 剧集ID
				coll.type = categoryType.cid; // 分类ID
				coll.pic = detailSubset.pic; // 用子集图片
				try {
					// cid holds the series id, so an existing favourite for the series is replaced
					// by this episode. Only a new series counts against the cap: at 50 rows, one
					// row is removed before the save, keeping the total at 50.
					CollectDO c = dbUtils.findFirst(Selector.from(CollectDO.class).where("cid", "=", pid));
					if (c != null) {
						dbUtils.deleteById(CollectDO.class, c.id);
					} else {
						long collectCount = dbUtils.count(CollectDO.class);
						// 最多收藏50个
						if (collectCount >= 50) {
							dbUtils.delete(dbUtils.findFirst(CollectDO.class));
						}
					}

					dbUtils.save(coll);
					ShowMessage.TostMsg("收藏成功");
				} catch (DbException e) {
					// On a database failure the caller is told the item is not favoured.
					isFavored = false;
					e.printStackTrace();
				}
			}
		} else {
			isFavored = false;
			String videoId = null;
			try {
				if (assetData != null) {
					videoId = Tools.getVideoIdFromUrl(assetData.column_url);
					if (TextUtils.isEmpty(videoId)) {
						videoId = Tools.getVideoIdFromUrl(assetData.info);
					}
					// The subset is tried only inside the assetData check, so a null asset leaves
					// videoId null and nothing is deleted.
					if (detailSubset != null && TextUtils.isEmpty(videoId)) {
						videoId = Tools.getVideoIdFromUrl(detailSubset.related);
					}
				}
				if (!StringUtils.isEmpty(videoId)) {
					CollectDO c = dbUtils.findFirst(Selector.from(CollectDO.class).where("cid", "=", videoId));
					if (c != null) {
						dbUtils.deleteById(CollectDO.class, c.id);
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			// The cancel message is shown even when no row was found or deleted.
			ShowMessage.TostMsg("取消收藏");
		}
		return isFavored;
	}
	
	public static long addHistory(DbUtils dbUtils, CategoryDO categoryType, String name, String pic, String pid, String episode, long duration, long currenttime){
		long m_firstSeekTime = 0;
		try {
			// History rows are keyed by episode. A new row is stored with cid and episode both set
			// to the episode id.
			PlayHistoryDO c = dbUtils.findFirst(Selector.from(PlayHistoryDO.class).where("episode", "=", episode));
			if (c == null) {
				PlayHistoryDO c1 = new PlayHistoryDO();
				c1.name = name;
				if (categoryType.isCharge == 1) {
					c1.charge = 1; // 收费
				}
				c1.cid = episode;
				c1.episode = episode;
				c1.type = categoryType.cid;
				c1.pic = pic;
				if (!TextUtils.isEmpty(pid)) {
					c1.pid = pid;
				}
				c1.date_time = new Date();
				c1.duration = duration;// 当前视频总时长
				c1.current_time = currenttime;
				dbUtils.saveOrUpdate(c1);
			} else {
				// An existing row is not updated here; its saved position is only read back.
				// current_time becomes the seek point unless Tools.isPlayFinish reports it
				// finished, in which case 0 is returned.
				boolean is_finish = Tools.isPlayFinish(c.duration, c.current_time);
				if (!is_finish) {
					m_firstSeekTime = c.current_time;
				}

			}

			// The count is taken after any insert. At 50 or more rows one is deleted, so saving
			// the 50th record drops the table back to 49.
			long historyCount = dbUtils.count(PlayHistoryDO.class);

			// 最多保存50条播放记录
			if (historyCount >= 50) {
				dbUtils.delete(dbUtils.findFirst(PlayHistoryDO.class));
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
		return m_firstSeekTime;
	}

	/**
	 * The player extras for a play-history record: DETAIL and DATA, plus pid and sid only when
	 * they are non-empty (panel 25).
	 */
	public static Bundle getPlayHistoryBundle(PlayHistoryDO co) {
		Bundle bd = new Bundle();
		// Type "37" always gets the fixed category for that type as DATA. Its detail info and
		// column_url are both built from pid.
		if ("37".equals(co.type)) { //play综艺detail2
			bd.putSerializable("DATA", Constants.getCategory("综艺", "37", null));
			AssetItem detailData = new AssetItem();
			detailData.info = "http://clientapi.streamhost.example/Phone/columninfo/id/" + co.pid;
			detailData.column_url = "http://clientapi.streamhost.example/Phone/columninfo/id/" + co.pid;
			if (!TextUtils.isEmpty(co.pid))
				bd.putString("pid", co.pid);
			if (!TextUtils.isEmpty(co.episode))
				bd.putString("sid", co.episode);
			bd.putSerializable("DETAIL", detailData);
		} else {
			AssetItem detailData = new AssetItem();
			// For other types the detail id is pid when present, else cid. The endpoint is
			// vodinfo2 when charge is 1, otherwise vodinfo.
			if (!TextUtils.isEmpty(co.pid)) {
				bd.putString("pid", co.pid);

				if (co.charge == 1) //付费
					detailData.info = "http://clientapi.streamhost.example/Phone/vodinfo2/id/" + co.pid;
				else
					detailData.info = "http://clientapi.streamhost.example/Phone/vodinfo/id/" + co.pid;
			} else {
				if (co.charge == 1) //付费
					detailData.info = "http://clientapi.streamhost.example/Phone/vodinfo2/id/" + co.cid;
				else
					detailData.info = "http://clientapi.streamhost.example/Phone/vodinfo/id/" + co.cid;
			}
			if (!TextUtils.isEmpty(co.episode))
				bd.putString("sid", co.episode);

			// DATA starts from the category matching the row's type and is replaced by the paid
			// category when charge is 1. If the result is still null, it falls back to the "资讯"
			// category.
			CategoryDO typeData = Constants.getCategory(null, co.type, null);
			if (co.charge == 1)
				typeData = Constants.getCategory("付费", null, null);

			bd.putSerializable("DETAIL", detailData);
			if (null == typeData)
				typeData = Constants.getCategory("资讯", null, null);
			bd.putSerializable("DATA", typeData);
		}
		return bd;
	}
}
