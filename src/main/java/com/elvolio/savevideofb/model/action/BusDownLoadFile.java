/*
 * Immutable record of four values: an int percent, a status string, a path string and a long total
 * length. All four are set once in the constructor and read through getters. Equality, hashing and
 * toString all cover every field, so two instances built from identical values compare equal and
 * share a hash.
 */
package com.elvolio.savevideofb.model.action;

import kotlin.jvm.internal.Intrinsics;

public final class BusDownLoadFile {
    private final int percent;
    private final String status;
    private final String pathCurrent;
    private final long totalLength;

    public BusDownLoadFile(int percent, String status, String pathCurrent, long totalLength) {
        // A null status or pathCurrent is rejected here with an exception, so hashCode can call
        // methods on both fields without null checks.
        Intrinsics.checkNotNullParameter(status, "status");
        Intrinsics.checkNotNullParameter(pathCurrent, "pathCurrent");
        this.percent = percent;
        this.status = status;
        this.pathCurrent = pathCurrent;
        this.totalLength = totalLength;
    }

    public final String getPathCurrent() {
        return this.pathCurrent;
    }

    public final int getPercent() {
        return this.percent;
    }

    public final String getStatus() {
        return this.status;
    }

    public final long getTotalLength() {
        return this.totalLength;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof BusDownLoadFile)) {
            return false;
        } else {
            BusDownLoadFile that = (BusDownLoadFile) other;
            if (percent != that.percent) {
                return false;
            } else if (!Intrinsics.areEqual(status, that.status)) {
                return false;
            } else if (!Intrinsics.areEqual(pathCurrent, that.pathCurrent)) {
                return false;
            } else {
                return totalLength == that.totalLength;
            }
        }
    }

    @Override
    public int hashCode() {
        byte prime = 31;
        // The byte prime widens to int and any overflow wraps. For example, percent 1, status "a"
        // (hash 97), path "b" (hash 98) and length 0 give ((31+97)*31+98)*31+0 = 126046.
        return ((percent * prime + status.hashCode()) * prime + pathCurrent.hashCode()) * prime + Long.hashCode(totalLength);
    }

    @Override
    public String toString() {
        return "BusDownLoadFile(percent=" + percent + ", status=" + status + ", pathCurrent=" + pathCurrent + ", totalLength=" + totalLength + ")";
    }
}
