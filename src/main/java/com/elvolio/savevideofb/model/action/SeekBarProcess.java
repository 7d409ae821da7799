/*
 * Immutable wrapper around one int, with equality and hashing based only on that value.
 */
package com.elvolio.savevideofb.model.action;

public final class SeekBarProcess {
    private final int process;

    public SeekBarProcess(int process) {
        this.process = process;
    }

    public final int getProcess() {
        return process;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof SeekBarProcess)) {
            return false;
        } else {
            SeekBarProcess that = (SeekBarProcess)other;
            return process == that.process;
        }
    }

    @Override
    public int hashCode() {
        // The hash is the value itself, so process 42 hashes to 42 and equal instances always
        // share a hash.
        return process;
    }

    @Override
    public String toString() {
        return "SeekBarProcess(process=" + process + ")";
    }
}
