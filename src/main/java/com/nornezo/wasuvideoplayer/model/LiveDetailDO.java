/*
 * Live channel detail built from a JSON object. The constructor copies the scalar fields, turns
 * the nested livebill array into lists of LiveForeshowDO, and converts an HTTP-style date string
 * into the timestamp text. Every field keeps its default when its JSON key is missing or null, so
 * callers see empty strings rather than null for scalars, while list stays null when no schedule
 * arrives. The no-argument constructor leaves all defaults in place for later assignment.
 */
package com.nornezo.wasuvideoplayer.model;

import com.nornezo.wasuvideoplayer.utils.StringUtils;
import com.nornezo.wasuvideoplayer.utils.TimeTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveDetailDO implements Serializable {

    public String id="";
    public String name="";
    public String desc="";
    public String url="";
    public String p2p="";
    public String logo="";
    public List<List<LiveForeshowDO>> list = null;
    public String timestamp = "";

    public LiveDetailDO() {
    }

    /**
     * A null jsonObject skips all parsing but still sets timestamp from timeStr; a livebill group
     * that is not an array, or an entry that is not an object, throws JSONException out of the
     * constructor.
     */
    public LiveDetailDO(JSONObject jsonObject, String timeStr) throws JSONException {
        if (jsonObject != null) {
            if (jsonObject.has("id") && !jsonObject.isNull("id")) {
                id = jsonObject.getString("id");
            }
            if (jsonObject.has("name") && !jsonObject.isNull("name")) {
                name = jsonObject.getString("name");
            }
            if (jsonObject.has("abstract") && !jsonObject.isNull("abstract")) {
                desc = jsonObject.getString("abstract");
            }
            if (jsonObject.has("url") && !jsonObject.isNull("url")) {
                url = jsonObject.getString("url");
            }
            if (jsonObject.has("p2p") && !jsonObject.isNull("p2p")) {
                p2p = jsonObject.getString("p2p");
            }
            if (jsonObject.has("logo") && !jsonObject.isNull("logo")) {
                logo = jsonObject.getString("logo");
            }
            //    livebill
            if (jsonObject.has("livebill") && !jsonObject.isNull("livebill")) {
                JSONArray vodes = jsonObject.getJSONArray("livebill");
                if (vodes != null && vodes.length() > 0) {
                    list = new ArrayList<>();
                    for (int i = 0; i < vodes.length(); i ++) {
                        // Null groups and empty inner arrays are skipped, so list indexes can
                        // shift: livebill [[a,b], null, []] yields one inner list of two entries.
                        if(!vodes.isNull(i)) {
                            JSONArray vodesLst = vodes.getJSONArray(i);
                            if (vodesLst != null && vodesLst.length() > 0) {
                                List<LiveForeshowDO> liveList = new ArrayList<>();
                                for (int j = 0; j < vodesLst.length(); j ++) {
                                    JSONObject jsonValueObject = vodesLst.getJSONObject(j);
                                    LiveForeshowDO liveobj = new LiveForeshowDO(jsonValueObject);
                                    liveList.add(liveobj);
                                }
                                list.add(liveList);
                            }
                        }
                    }
                }
            }
        }
        // DateUtils.parseDate accepts the standard HTTP date formats; a string it cannot parse is
        // ignored and timestamp stays empty.
        if (!StringUtils.isEmpty(timeStr)) {
            try {
                this.timestamp = TimeTools.getDateCompleteStr(DateUtils.parseDate(timeStr).getTime());
            } catch (DateParseException e) {
            }
        }
    }

    @Override
    public String toString() {
        return "LiveDetailDO{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", url='" + url + '\'' +
                ", p2p='" + p2p + '\'' +
                ", logo='" + logo + '\'' +
                ", list=" + list +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }
}
