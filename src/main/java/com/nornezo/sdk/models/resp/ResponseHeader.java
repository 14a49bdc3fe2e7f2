/*
 * Parsed response header: a ResponseResult with the outcome plus the sequence, platform, client
 * version, user agent, format, client IP and phone number the server returns. The getters and
 * setters are plain accessors, and toString lists all eight fields.
 */
package com.nornezo.sdk.models.resp;

import com.google.gson.annotations.SerializedName;
import com.nornezo.sdk.models.BaseBean;

//保存response得头部信息部分
public class ResponseHeader extends BaseBean {
    /**
     * Nested result object; it stays null when the reply has no result entry, so check it before
     * reading from it.
     */
    public ResponseResult result;
    public String sequence;
    public String plat;
    /**
     * This and the other annotated keys use hyphens such as client-version, whereas RequestHeader
     * writes underscores, so each header class keeps its own key spellings.
     */
    @SerializedName("client-version") public String clientVersion;
    @SerializedName("user-agent") public String userAgent;
    public String format;
    @SerializedName("client-ip") public String clientIp;
    @SerializedName("phone-number") public String phoneNumber;

    public ResponseHeader() {}

    public String getClientIp() {
        return clientIp;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getFormat() {
        return format;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPlat() {
        return plat;
    }

    public ResponseResult getResult() {
        return result;
    }

    public String getSequence() {
        return sequence;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPlat(String plat) {
        this.plat = plat;
    }

    public void setResult(ResponseResult result) {
        this.result = result;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public String toString() {
        // Each string field is wrapped in single quotes, so a null one shows as 'null' inside the
        // quotes, while a null result prints as bare null.
        return "ResponseHeader{" +
                "result=" + result +
                ", sequence='" + sequence + '\'' +
                ", plat='" + plat + '\'' +
                ", clientVersion='" + clientVersion + '\'' +
                ", userAgent='" + userAgent + '\'' +
                ", format='" + format + '\'' +
                ", clientIp='" + clientIp + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                '}';
    }
}
