/*
 * Supplies a fixed starting list of four Link entries, labelled SD, HD, audio and watch.
 */
package com.elvolio.savevideofb.util;

import com.elvolio.savevideofb.model.Link;

import java.util.ArrayList;

public final class DefaultVideoFormats {

    public static final DefaultVideoFormats INSTANCE = new DefaultVideoFormats();

    private DefaultVideoFormats() {
    }

    /**
     * Builds a new list on every call, so a caller can change its copy without affecting later
     * calls.
     */
    public final ArrayList<Link> getDefaultFormats() {
        ArrayList arrayList = new ArrayList();
        arrayList.add(new Link("false", "SD", "-1", "mp4", ""));
        arrayList.add(new Link("false", "HD", "-1", "mp4", ""));
        arrayList.add(new Link("false", "audio", "-1", "mp3", ""));
        arrayList.add(new Link("false", "watch", "0", "mp4", ""));
        return arrayList;
    }
}
