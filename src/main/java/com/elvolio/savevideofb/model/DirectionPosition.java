/*
 * Holds a position index together with a flag for whether it is shown now, as an immutable value
 * that equals, hashCode and toString all base on both fields.
 */
package com.elvolio.savevideofb.model;

public final class DirectionPosition {
    private final boolean isShowNow;
    private final int position;

    public DirectionPosition(int position, boolean isShowNow) {
        this.position = position;
        this.isShowNow = isShowNow;
    }

    public final int getPosition() {
        return this.position;
    }

    public final boolean isShowNow() {
        return this.isShowNow;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DirectionPosition)) {
            return false;
        }
        DirectionPosition directionPosition = (DirectionPosition) obj;
        if (this.position != directionPosition.position) {
            return false;
        }
        return this.isShowNow == directionPosition.isShowNow;
    }

    @Override
    public int hashCode() {
        // Position times 31, plus 1 when shown and 0 when not: position 3 shown gives 94, and
        // hidden gives 93.
        int result = Integer.hashCode(this.position) * 31;
        int showNowHash = this.isShowNow ? 1 : 0;
        return result + showNowHash;
    }

    @Override
    public String toString() {
        return "DirectionPosition(position=" + this.position + ", isShowNow=" + this.isShowNow + ')';
    }
}
