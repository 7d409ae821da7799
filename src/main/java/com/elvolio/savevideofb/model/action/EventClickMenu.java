/*
 * Immutable pairing of a non-null MyFile with an int position. Equality, hashing and toString
 * combine both values.
 */
package com.elvolio.savevideofb.model.action;

import com.elvolio.savevideofb.model.MyFile;
import kotlin.jvm.internal.Intrinsics;

public final class EventClickMenu {
    private final MyFile myFile;
    private final int position;

    public EventClickMenu(MyFile myFile, int position) {
        // Rejecting null here keeps the myFile.hashCode() call in hashCode from failing.
        Intrinsics.checkNotNullParameter(myFile, "myFile");
        this.myFile = myFile;
        this.position = position;
    }

    public final MyFile getMyFile() {
        return this.myFile;
    }

    public final int getPosition() {
        return this.position;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof EventClickMenu)) {
            return false;
        } else {
            EventClickMenu that = (EventClickMenu) other;
            // File comparison calls MyFile's own equals, so whether two instances are equal
            // depends on how MyFile defines equality.
            if (!Intrinsics.areEqual(myFile, that.myFile)) {
                return false;
            } else {
                return this.position == that.position;
            }
        }
    }

    @Override
    public int hashCode() {
        // For example, a file hashing to 2 at position 5 gives 2*31+5 = 67.
        return myFile.hashCode() * 31 + this.position;
    }

    @Override
    public String toString() {
        return "EventClickMenu(myFile=" + myFile + ", position=" + this.position + ")";
    }
}
