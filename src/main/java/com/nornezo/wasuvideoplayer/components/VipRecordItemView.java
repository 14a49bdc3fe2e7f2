/*
 * Shows one VIP order record as a row inflated from item_vip_record. It holds the order name and
 * the purchase and expiry dates, which TimeTools formats from record_time and valid_time. The
 * record is bound once at construction, and views built from XML keep the layout's text.
 */
package com.nornezo.wasuvideoplayer.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornezo.sdk.models.resp.user.OrderRecord;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.utils.TimeTools;

public class VipRecordItemView extends LinearLayout {
    Context mContext;

    TextView txt_title;

    TextView txt_start;

    TextView txt_end;

    /**
     * Null for the XML constructor, in which case initData leaves every field unchanged.
     */
    OrderRecord mOrderRecord;

    public VipRecordItemView(Context context, OrderRecord info) {
        super(context);

        mContext = context;
        mOrderRecord = info;
        initView();
        initData();
    }

    public VipRecordItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);

        View convertView = inflater.inflate(R.layout.item_vip_record, this, true);
        
        this.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
        this.txt_start = (TextView) convertView.findViewById(R.id.txt_start);
        this.txt_end = (TextView) convertView.findViewById(R.id.txt_end);

    }

    public void initData() {
        if (mOrderRecord != null) {
            this.txt_title.setText(mOrderRecord.name);
            // Each date label is joined directly to the formatted time, with no separator.
            this.txt_start.setText("订购日期" + TimeTools.GetTimeStrFromMimSYMD(mOrderRecord.record_time));
            this.txt_end.setText("失效期" + TimeTools.GetTimeStrFromMimSYMD(mOrderRecord.valid_time));
        }
    }

    /**
     * Empty, so the XML constructor's call to it has no effect.
     */
    private void initEvent() {
    }

}
