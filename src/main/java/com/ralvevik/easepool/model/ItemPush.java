/*
 * Mutable bean of four String fields, each null until its setter runs.
 */
package com.ralvevik.easepool.model;

/**
 * The fields of one pushed chat message.
 */
public class ItemPush {

    /**
     * Each value is stored exactly as passed, with no trimming, checks or conversion; the id can
     * be set but has no getter.
     */
    private String id;
    private String name;
    private String subTitle;
    private String description;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
