/*
 * Holds the header fields sent with a request; plat, format, client version and user agent start
 * with fixed defaults, while sequence and user_token stay null until a caller sets them.
 */
package com.nornezo.sdk.models.req;

import com.google.gson.annotations.SerializedName;

public class RequestHeader {
    public String sequence;
    public String plat = "android";
    public String format = "json";
    /**
     * SerializedName fixes the JSON key to the underscored client_version, unlike the hyphenated
     * key ResponseHeader reads back.
     */
    @SerializedName("client_version") public String clientVersion = "1";
    @SerializedName("user_agent") public String userAgent = "Client";
    /**
     * Already named with an underscore, so its JSON key matches the field name without an
     * annotation.
     */
    public String user_token;

    public RequestHeader() {}

    public String getClientVersion() {
        return clientVersion;
    }

    public String getFormat() {
        return format;
    }

    public String getPlat() {
        return plat;
    }

    public String getSequence() {
        return sequence;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getUser_token() {
        return user_token;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setPlat(String plat) {
        this.plat = plat;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
    
    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }
}
