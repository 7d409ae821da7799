/*
 * Records one media file entry: a database id, file path, source url, duration, size, creation
 * time, a video flag, a numeric state and a progress percent. There are no setters, so values are
 * fixed by the constructors, and equality and hashing compare all nine fields. The no-argument
 * constructor goes through the masked constructor so that every field takes its default value.
 */
package com.elvolio.savevideofb.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.Objects;

public final class MyFile {
    /**
     * Empty holder with no members, created once as a static constant.
     */
    public static final Companion Companion = new Companion(null);
    private String duration;
    private long id;
    private boolean isVideo;
    private String path;
    private int percent;
    private String size;
    private int state;
    private String timeCreate;
    private String url;

    public MyFile() {
        // Mask 511 sets all nine bits from 1 to 256, so every argument passed here is replaced: id
        // 0, empty strings, isVideo true, state 0 and percent 0.
        this(0L, null, null, null, false, 0, null, null, 0, 511, null);
    }

    public final String getDuration() {
        return this.duration;
    }

    public final long getId() {
        return this.id;
    }

    public final String getPath() {
        return this.path;
    }

    public final int getPercent() {
        return this.percent;
    }

    public final String getSize() {
        return this.size;
    }

    public final int getState() {
        return this.state;
    }

    public final String getTimeCreate() {
        return this.timeCreate;
    }

    public final String getUrl() {
        return this.url;
    }

    public final boolean isVideo() {
        return this.isVideo;
    }

    public MyFile(long id, String path, String url, String duration, boolean isVideo, int state, String size, String timeCreate, int percent) {
        this.id = id;
        this.path = path;
        this.url = url;
        this.duration = duration;
        this.isVideo = isVideo;
        this.state = state;
        this.size = size;
        this.timeCreate = timeCreate;
        this.percent = percent;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MyFile)) {
            return false;
        }
        MyFile myFile = (MyFile) obj;
        if (this.id != myFile.id || !Objects.equals(this.path, myFile.path) || !Objects.equals(this.url, myFile.url) || !Objects.equals(this.duration, myFile.duration) || this.isVideo != myFile.isVideo || this.state != myFile.state || !Objects.equals(this.size, myFile.size) || !Objects.equals(this.timeCreate, myFile.timeCreate) || this.percent != myFile.percent) {
            return false;
        }
        return true;
    }

    // Each bit of mask selects the default value for the matching argument.
    public MyFile(long id, String path, String url, String duration, boolean isVideo, int state, String size, String timeCreate, int percent, int mask, DefaultConstructorMarker marker) {
        // For example, mask 272 (16 + 256) forces isVideo to true and percent to 0 and keeps the
        // other seven arguments as passed.
        this((mask & 1) != 0 ? 0L : id, (mask & 2) != 0 ? "" : path, (mask & 4) != 0 ? "" : url, (mask & 8) != 0 ? "" : duration, (mask & 16) != 0 ? true : isVideo, (mask & 32) != 0 ? 0 : state, (mask & 64) != 0 ? "" : size, (mask & 128) != 0 ? "" : timeCreate, (mask & 256) != 0 ? 0 : percent);
    }

    @Override
    public int hashCode() {
        // Calls hashCode on path, url, duration, size and timeCreate directly, so these must be
        // non-null when hashing, while equals compares them with Objects.equals and accepts nulls.
        int result = ((((((Long.hashCode(this.id) * 31) + this.path.hashCode()) * 31) + this.url.hashCode()) * 31) + this.duration.hashCode()) * 31;
        int isVideoHash = this.isVideo ? 1 : 0;
        return ((((((((result + isVideoHash) * 31) + this.state) * 31) + this.size.hashCode()) * 31) + this.timeCreate.hashCode()) * 31) + this.percent;
    }

    @Override
    public String toString() {
        return "MyFile(id=" + this.id + ", path=" + this.path + ", url=" + this.url + ", duration=" + this.duration + ", isVideo=" + this.isVideo + ", state=" + this.state + ", size=" + this.size + ", timeCreate=" + this.timeCreate + ", percent=" + this.percent + ')';
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
