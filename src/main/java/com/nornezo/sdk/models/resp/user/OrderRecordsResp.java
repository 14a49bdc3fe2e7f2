/*
 * One page of OrderRecord entries; the page number and page total arrive as strings.
 */
package com.nornezo.sdk.models.resp.user;

import com.nornezo.sdk.models.resp.ResponseBody;

import java.util.List;

public class OrderRecordsResp extends ResponseBody {

    public String total_page;
    public String page_no;
    public List<OrderRecord> records;

}
