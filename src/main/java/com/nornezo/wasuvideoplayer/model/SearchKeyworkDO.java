/*
 * Plain data holder with public fields and setters for one keyword suggestion's name, class, url
 * and type.
 */
package com.nornezo.wasuvideoplayer.model;

/**
 * 搜索关键词联想的一项 (getKeyword)
 */
public class SearchKeyworkDO {

    public String name;
    /**
     * JSON key "class".
     */
    public String classX;
    public String url;
    public String type;

    public void setName(String name) {
        this.name = name;
    }

    public void setClassX(String classX) {
        this.classX = classX;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(String type) {
        this.type = type;
    }
}
