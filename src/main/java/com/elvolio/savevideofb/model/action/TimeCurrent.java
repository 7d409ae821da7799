/*
 * Immutable wrapper around one long, compared and hashed by that value alone.
 */
package com.elvolio.savevideofb.model.action;

public final class TimeCurrent {
    private final long time;

    public TimeCurrent(long time) {
        this.time = time;
    }
    public final long getTime() {
        return time;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof TimeCurrent)) {
            return false;
        } else {
            TimeCurrent that = (TimeCurrent)other;
            return time == that.time;
        }
    }

    @Override
    public int hashCode() {
        // Long.hashCode XORs the high and low 32 bits, so times 1 and 4294967296 both hash to 1,
        // while equals still tells them apart.
        return Long.hashCode(time);
    }

    @Override
    public String toString() {
        return "TimeCurrent(time=" + time + ")";
    }
}
