/*
 * Vertical card that shows an AssetItem. It inflates item_assert_v into itself and loads the cover
 * with Fresco. initData chooses one of three modes: episodic items (non-empty dramadata) show
 * update text and possibly a VIP badge, ad items show their description and a corner mark and
 * report one impression, and plain items hide the title line. All modes then set the title and
 * load the cover, preferring intropic over pic and animating .gif covers.
 */
package com.nornezo.wasuvideoplayer.components;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.mediav.ads.sdk.interfaces.IMvNativeAd;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.utils.AssertUtils;
import com.nornezo.wasuvideoplayer.utils.StringUtils;

public class VerticalItemView extends LinearLayout {
    Context mContext;
    TextView mAssert_content;
    TextView mAssert_title;
    TextView mAssert_desc;

    SimpleDraweeView mAssert_image;

    ImageView mImgv_vip;
    ImageView mImgv_corner;

    AssetItem mData;
    /**
     * Defaults to true, so the XML constructor keeps VIP badges enabled.
     */
    boolean mIsShowVip=true;

    public VerticalItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

        // In this constructor mData is still null, so nothing is bound here and the caller must
        // call initData later.
        if(mData!=null) {
            initData(mData);
        }
    }

    public VerticalItemView(Context context, AssetItem item,boolean isShowVip) {
        super(context);
        // Set before initData runs because initData reads it when deciding on the VIP badge.
        this.mIsShowVip=isShowVip;
        initView(context);
        this.mData=item;
        initData(mData);
    }


    public void initData(AssetItem data) {
        if(data.dramadata!=null&&data.dramadata.size()>0) {
            // The series text is used when present; otherwise AssertUtils builds one from
            // total_count and the dramadata size.
            String updatetime = data.series;
            if (StringUtils.isEmpty(updatetime)){
                updatetime = AssertUtils.getDramadataString(data.total_count, data.dramadata.size());
            }

            mAssert_title.setText(updatetime);
            mAssert_title.setVisibility(View.VISIBLE);
            mAssert_content.setText(data.title);
            mImgv_corner.setVisibility(View.GONE);

            // The badge needs both the constructor flag and a fee that AssertUtils treats as VIP.
            if(mIsShowVip&&AssertUtils.isVipAssert(data.fee)){
                mImgv_vip.setVisibility(View.VISIBLE);
            }else{
                mImgv_vip.setVisibility(View.GONE);
            }
        }else if(data.ad_extends != null && data.ad_extends.ad_obj != null){//ad data
            mAssert_title.setText(data.desc);
            if (mAssert_desc != null){
                mAssert_desc.setVisibility(GONE);
            }
            mImgv_corner.setVisibility(View.VISIBLE);
            // The isShowed flag on the item makes onAdShowed fire only once per item, even when
            // the same item is bound again. The ad branch leaves the VIP badge visibility as it
            // was.
            if (data.ad_extends != null && data.ad_extends.ad_obj != null && !data.ad_extends.isShowed){
                ((IMvNativeAd) data.ad_extends.ad_obj).onAdShowed();
                data.ad_extends.isShowed = true;
            }
        }else {
            mImgv_corner.setVisibility(View.GONE);
            mAssert_title.setVisibility(View.GONE);
            if (mIsShowVip&&AssertUtils.isVipAssert(data.fee)) {
                mImgv_vip.setVisibility(View.VISIBLE);
            } else {
                mImgv_vip.setVisibility(View.GONE);
            }

        }
        // Runs in every mode, so episodic items set the same title twice.
        mAssert_content.setText(data.title);

        String picUrl = data.intropic;
        // intropic is preferred, and pic is used when it is null or empty.
        if (TextUtils.isEmpty(picUrl)){
            picUrl = data.pic;
        }

        Uri uri=Uri.parse(picUrl);
        // Only a .gif picture URL gets a controller with auto-play animation; other images load through
        // setImageURI.
        if (data != null && !StringUtils.isEmpty(picUrl) && picUrl.toLowerCase().endsWith(".gif")){
            ImageRequest request=ImageRequestBuilder.newBuilderWithSource(uri).build();
            // The lowercase comparison matches ".GIF" as well, and auto-play starts the animation
            // once it has loaded.
            DraweeController controller= Fresco.newDraweeControllerBuilder().setImageRequest(request).setAutoPlayAnimations(true).build();
            mAssert_image.setController(controller);
        }else{
            mAssert_image.setImageURI(uri);
        }
    }

    private void initView(Context c) {
        this.mContext = c;
        // Attached to this view, so the lookups below search its own children.
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_assert_v, this, true);
        mAssert_content = (TextView) convertView.findViewById(R.id.assert_content);
        mAssert_title = (TextView) convertView.findViewById(R.id.assert_title);
        mAssert_image=(SimpleDraweeView)convertView.findViewById(R.id.assert_image);
        mImgv_corner=(ImageView)convertView.findViewById(R.id.imgv_corner);
        mImgv_vip = (ImageView)convertView.findViewById(R.id.imgv_vip);
    }
}
