/*
 * Immutable wrapper around one int, compared and hashed by that value alone.
 */
package com.elvolio.savevideofb.model.action;

public final class MaxSeek {
    private final int max;

    public MaxSeek(int max) {
        this.max = max;
    }

    public final int getMax() {
        return this.max;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof MaxSeek)) {
            return false;
        } else {
            MaxSeek that = (MaxSeek) other;
            return max == that.max;
        }
    }

    @Override
    public int hashCode() {
        // Returning the value itself keeps equal instances on equal hashes; for example, max 100
        // hashes to 100.
        return max;
    }

    @Override
    public String toString() {
        return "MaxSeek(max=" + max + ")";
    }
}
