/*
 * Parses one product from JSON into five strings copied as given and an integer status; toString
 * prints all six fields.
 */
package com.nornezo.sdk.models.item;

import com.nornezo.sdk.models.BaseBean;

import org.json.JSONObject;

/**
 * 商品列表 某个商品信息
 */

public class ProductInfo extends BaseBean{
	
	public String product_id;		// 商品id
	/**
	 * Price stays a string, so no numeric parsing or rounding happens here.
	 */
	public String price;			// 商品此刻价格
	public String product_name;		// 商品第一行 follow 后面的几字， 例如：“明星周边”
	public String product_desc;		// 商品描述， 通俗说就是： 卖点
	public String product_img;		// 商品 图片的地址
	public int status;				// 等于0时，商品未开始交易，等于1时，商品正在交易， 等于2时，商品已下架

	public ProductInfo() {
		super();
	}

	public ProductInfo(JSONObject obj) {
		if(!isMissing(obj, "product_id")) {
			this.product_id = obj.optString("product_id");
		}
		if(!isMissing(obj, "price")) {
			this.price = obj.optString("price");
		}
		if(!isMissing(obj, "product_name")) {
			this.product_name = obj.optString("product_name");
		}
		if(!isMissing(obj, "product_desc")) {
			this.product_desc = obj.optString("product_desc");
		}
		if(!isMissing(obj, "product_img")) {
			this.product_img = obj.optString("product_img");
		}
		if(!isMissing(obj, "status")) {
			// optInt turns a numeric string such as "2" into 2 and any other non-number into 0,
			// the same value as an explicit 0; an absent key also leaves 0.
			this.status = obj.optInt("status");
		}

	}

	@Override
	public String toString() {
		return "ProductInfo{" +
				"product_id='" + product_id + '\'' +
				", price='" + price + '\'' +
				", product_name='" + product_name + '\'' +
				", product_desc='" + product_desc + '\'' +
				", product_img='" + product_img + '\'' +
				", status=" + status +
				'}';
	}
}
