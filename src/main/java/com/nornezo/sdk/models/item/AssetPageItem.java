/*
 * A paged list of assets read from a JSONObject. It holds three int page counters and a datas
 * array, each object of which becomes an AssetItem through its JSONObject constructor.
 */
package com.nornezo.sdk.models.item;

import com.nornezo.sdk.models.BaseBean;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资产分页
 */
public class AssetPageItem extends BaseBean {

    public int page_no, page_total, page_count;
    public List<AssetItem> datas;

    public AssetPageItem(){}

    @SneakyThrows
    public AssetPageItem(JSONObject jsonObject){
        if (!isMissing(jsonObject, "page_no")) this.page_no = jsonObject.optInt("page_no");
        if (!isMissing(jsonObject, "page_total")) this.page_total = jsonObject.optInt("page_total");
        if (!isMissing(jsonObject, "page_count")) this.page_count = jsonObject.optInt("page_count");
        if (!isMissing(jsonObject, "datas")){
            JSONArray data_array = jsonObject.optJSONArray("datas");
            if (data_array != null){
                // Unlike AssetItem's lists, a present but empty datas array yields an empty list
                // rather than null. A missing datas leaves the field null.
                this.datas = new ArrayList<>();
                for (int i_idx = 0; i_idx < data_array.length(); i_idx++) {
                    JSONObject assetObject = data_array.getJSONObject(i_idx);
                    if (assetObject!=null) this.datas.add(new AssetItem(assetObject));
                }
            }
        }
    }

}
