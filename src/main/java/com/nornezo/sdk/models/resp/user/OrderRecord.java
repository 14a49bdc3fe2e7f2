/*
 * One order history entry inside OrderRecordsResp; every field is a string except the numeric
 * price_type.
 */
package com.nornezo.sdk.models.resp.user;

import com.nornezo.sdk.models.BaseBean;

public class OrderRecord extends BaseBean{

    public String record_id;
    public String name;
    public String price;
    public long price_type;
    public String type;
    public String record;
    public String valid_time;
    public String record_time;

}
