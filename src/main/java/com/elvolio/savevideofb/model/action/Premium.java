/*
 * Immutable pair of a non-null string and an int. Only the int has a getter; the string is read by
 * equals, hashCode and toString.
 */
package com.elvolio.savevideofb.model.action;

import kotlin.jvm.internal.Intrinsics;

public final class Premium
{
    private final String content;
    private final int res;

    public Premium(String content, int res) {
        Intrinsics.checkNotNullParameter(content, "content");
        this.content = content;
        this.res = res;
    }
    public final int getRes() {
        return this.res;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Premium)) {
            return false;
        } else {
            Premium that = (Premium) other;
            if (!Intrinsics.areEqual(this.content, that.content)) {
                return false;
            } else {
                return res == that.res;
            }
        }
    }

    @Override
    public int hashCode() {
        // For example, content "a" (hash 97) with res 2 gives 97*31+2 = 3009. A null content never
        // reaches this line because the constructor rejects it.
        return this.content.hashCode() * 31 + this.res;
    }

    @Override
    public String toString() {
        return "Premium(content=" + this.content + ", res=" + this.res + ")";
    }
}
