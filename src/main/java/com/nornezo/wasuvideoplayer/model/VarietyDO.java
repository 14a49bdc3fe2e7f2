/*
 * Holds the text fields of one variety-show record. The JSON constructor copies each key that is
 * present and leaves absent keys at their defaults: "" for most fields, null for fee. The JSON key
 * "description" is stored in desc, and toString prints every field except fee.
 */
package com.nornezo.wasuvideoplayer.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VarietyDO implements Serializable{
    public String sonlist = "";
    public String name = "";
    public String typestr = "";
    public String director = "";
    public String livename = "";
    public String hit = "";
    public String playweek = "";
    public String desc = "";
    public String fee;

    public VarietyDO() {
    }

    /**
     * Each field is set only when its key exists. A missing key keeps the default, and getString
     * throws JSONException only for keys that are present but cannot be read as a string.
     */
    public VarietyDO(JSONObject data) throws JSONException {
        if(data.has("sonlist")){
            sonlist=data.getString("sonlist");
        }
        if(data.has("name")){
            name=data.getString("name");
        }
        if(data.has("typestr")){
            typestr=data.getString("typestr");
        }
        if(data.has("director")){
            director=data.getString("director");
        }
        if(data.has("livename")){
            livename=data.getString("livename");
        }
        if(data.has("playweek")){
            playweek=data.getString("playweek");
        }
        if(data.has("description")){
            desc=data.getString("description");
        }
        if(data.has("hit")){
            hit=data.getString("hit");
        }
        if(data.has("fee")){
            fee=data.getString("fee");
        }


    }

    @Override
    public String toString() {
        return "VarietyDO{" +
                "sonlist='" + sonlist + '\'' +
                ", name='" + name + '\'' +
                ", typestr='" + typestr + '\'' +
                ", director='" + director + '\'' +
                ", livename='" + livename + '\'' +
                ", hit='" + hit + '\'' +
                ", playweek='" + playweek + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }
}
