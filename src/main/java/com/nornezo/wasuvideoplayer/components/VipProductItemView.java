/*
 * Shows one purchasable VIP product as a row inflated from item_vip_product, with its name, its
 * price after a yuan sign, a struck-through original-price field and an optional recommendation
 * tip. The product is bound once during construction, first by initView and then by initData.
 * Pressing the buy button passes the bound ProductInfo to OnBuyProductClickListener.
 */
package com.nornezo.wasuvideoplayer.components;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornezo.sdk.models.item.ProductInfo;
import com.nornezo.wasuvideoplayer.R;

public class VipProductItemView extends LinearLayout implements View.OnClickListener {
    Context mContext;

    TextView txt_days;

    TextView txt_price;

    TextView txt_original_price;

    Button btn_vip;
    
    TextView txt_tip;

    ProductInfo mProductInfo;
    OnBuyProductClickListener mListener;
    /**
     * Used only to show or hide the tip in initData; the XML constructor leaves it false, so the
     * tip is hidden.
     */
    Boolean isRecommend = false;

    public VipProductItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        initView();
        initData();
        initEvent();
    }

    public VipProductItemView(Context context, ProductInfo info, boolean isRecommend, final OnBuyProductClickListener listener) {
        super(context);
        mContext = context;
        mProductInfo = info;
        mListener = listener;
        this.isRecommend = isRecommend;
        initView();
        initData();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);

        View convertView = inflater.inflate(R.layout.item_vip_product, this, true);
        
        this.txt_days = (TextView) convertView.findViewById(R.id.txt_days);
        this.txt_price = (TextView) convertView.findViewById(R.id.txt_price);
        this.txt_tip = (TextView) convertView.findViewById(R.id.txt_tip);

        this.txt_original_price = (TextView) convertView.findViewById(R.id.txt_original_price);
        // setFlags replaces all of the paint's existing flags with strike-through alone.
        this.txt_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        this.btn_vip = (Button) convertView.findViewById(R.id.btn_vip);
        this.btn_vip.setOnClickListener(this);
    }

    public void initData() {
        if (mProductInfo != null) {
            this.txt_days.setText(mProductInfo.product_name);
            // For example, a price of 30 is shown as "￥30".
            this.txt_price.setText("￥" + mProductInfo.price);
        }
        // A status of 1 changes the button label to vip_repay_title; any other status keeps the
        // layout's label.
        if (mProductInfo != null && 1 == mProductInfo.status) {
            this.btn_vip.setText(R.string.vip_repay_title);
        }
        if (isRecommend) {
        	this.txt_tip.setVisibility(VISIBLE);
        } else {
        	this.txt_tip.setVisibility(GONE);
        }
    }

    private void initEvent() {
        // Sets the same listener that initView already set; only the XML constructor calls this.
        this.btn_vip.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_vip:
                // Sends the bound product, which is null for a view built from XML.
                mListener.onBuy(mProductInfo);
                break;

            default:
                break;
        }
    }

}
