/*
 * Mirrors the nested response shape with one class per JSON object level: ProductsResp holds
 * Products, which holds the product list.
 */
package com.nornezo.sdk.models.resp.user;

import com.nornezo.sdk.models.BaseBean;
import com.nornezo.sdk.models.item.ProductInfo;
import com.nornezo.sdk.models.resp.ResponseBody;

import java.util.List;

/**
 * VIP商品列表返回body: {"products":{"product":[ProductInfo,...]}}
 */
public class ProductsResp extends ResponseBody {

    public Products products;

    /**
     * 商品列表
     */
    public static class Products extends BaseBean {
        public List<ProductInfo> product;
    }
}
