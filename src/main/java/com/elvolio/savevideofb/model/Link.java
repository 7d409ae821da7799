/*
 * Describes one downloadable media link as Gson maps it from the JSON keys mute, quality, type and
 * url; size has no annotation, so Gson reads it by its field name. The mute value has no getter
 * but still counts in equals, hashCode and toString.
 */
package com.elvolio.savevideofb.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class Link {

    @SerializedName("mute")
    private final String mute;

    @SerializedName("quality")
    private final String quality;
    /**
     * Size and url can be replaced after construction, and both take part in equals and hashCode,
     * so changing either changes the hash of an instance already held in a hashed collection.
     */
    private String size;

    @SerializedName("type")
    private final String type;

    @SerializedName("url")
    private String url;

    public final String getQuality() {
        return this.quality;
    }

    public final String getSize() {
        return this.size;
    }

    public final String getType() {
        return this.type;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setSize(String size) {
        this.size = size;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public Link(String mute, String quality, String size, String type, String url) {
        this.mute = mute;
        this.quality = quality;
        this.size = size;
        this.type = type;
        this.url = url;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Link)) {
            return false;
        }
        Link link = (Link) obj;
        if (!Objects.equals(this.mute, link.mute) || !Objects.equals(this.quality, link.quality) || !Objects.equals(this.size, link.size) || !Objects.equals(this.type, link.type) || !Objects.equals(this.url, link.url)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Chains all five fields with the multiplier 31; a null field contributes 0 through
        // Objects.hashCode.
        return (((((((Objects.hashCode(this.mute) * 31) + Objects.hashCode(this.quality)) * 31) + Objects.hashCode(this.size)) * 31) + Objects.hashCode(this.type)) * 31) + Objects.hashCode(this.url);
    }

    @Override
    public String toString() {
        return "Link(mute=" + this.mute + ", quality=" + this.quality + ", size=" + this.size + ", type=" + this.type + ", url=" + this.url + ')';
    }
}
