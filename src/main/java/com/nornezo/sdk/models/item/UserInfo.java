/*
 * Fills a user profile from a JSON object: eleven string fields plus two integer VIP fields, each
 * read under its own key only when isMissing reports false. Skipped strings stay null while the
 * two ints stay 0. toString prints all thirteen fields.
 */
package com.nornezo.sdk.models.item;

import com.nornezo.sdk.models.BaseBean;

import org.json.JSONObject;

/**
 * 用户信息
 */

public class UserInfo extends BaseBean{
	
	public String user_id;		// 用户ID
	public String name;			// 用户名
	public String real_name;	// 用户 真名
	public String avatar_url;	// 用户 头像URL
	public String intro;		// 用户 简要描述
	public String gender;		// 用户 性别
	public String birth;		// 用户 出生日期
	/**
	 * Age is kept as text, so optString stores a JSON number such as 30 as "30".
	 */
	public String age;			// 用户 年龄
	public String address;		// 用户 地址
	public String email;		// 用户 邮箱地址
	public String phone;		// 用户 手机号码
	public int vip_status;		// vip 状态
	public int vip_days;		// vip 到期天数

	public UserInfo() {
		super();
	}

	/**
	 * 解析获取的用户信息json
	 * @param obj
	 */
	public UserInfo(JSONObject obj)
	{
		if(!isMissing(obj, "user_id")) {
			this.user_id = obj.optString("user_id");
		}
		if(!isMissing(obj, "name")) {
			this.name = obj.optString("name");
		}
		if(!isMissing(obj, "real_name")) {
			this.real_name = obj.optString("real_name");
		}
		if(!isMissing(obj, "avatar_url")) {
			this.avatar_url = obj.optString("avatar_url");
		}
		if(!isMissing(obj, "intro")) {
			this.intro = obj.optString("intro");
		}
		if(!isMissing(obj, "gender")) {
			this.gender = obj.optString("gender");
		}
		if(!isMissing(obj, "birth")) {
			this.birth = obj.optString("birth");
		}
		if(!isMissing(obj, "age")) {
			this.age = obj.optString("age");
		}
		if(!isMissing(obj, "address")) {
			this.address = obj.optString("address");
		}
		if(!isMissing(obj, "email")) {
			this.email = obj.optString("email");
		}
		if(!isMissing(obj, "phone")) {
			this.phone = obj.optString("phone");
		}
		if(!isMissing(obj, "vip_status")) {
			// optInt reads both 1 and "1" as 1; a non-numeric value gives 0, the same as a skipped
			// key.
			this.vip_status = obj.optInt("vip_status");
		}
		if(!isMissing(obj, "vip_days")) {
			// The days count is taken as given, with no date arithmetic, so it is only as current
			// as the JSON it came from.
			this.vip_days = obj.optInt("vip_days");
		}
	}

	@Override
	public String toString() {
		return "UserInfo{" +
				"user_id='" + user_id + '\'' +
				", name='" + name + '\'' +
				", real_name='" + real_name + '\'' +
				", avatar_url='" + avatar_url + '\'' +
				", intro='" + intro + '\'' +
				", gender='" + gender + '\'' +
				", birth='" + birth + '\'' +
				", age='" + age + '\'' +
				", address='" + address + '\'' +
				", email='" + email + '\'' +
				", phone='" + phone + '\'' +
				", vip_status=" + vip_status +
				", vip_days=" + vip_days +
				'}';
	}
}
