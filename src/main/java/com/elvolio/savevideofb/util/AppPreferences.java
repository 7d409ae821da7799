/*
 * Reads and writes a few app settings in Hawk storage under fixed string keys: assistive touch,
 * mute, purchase, rate-app and tips flags, an app-open counter and a root folder path. Every
 * getter passes a default to Hawk.get, so a key never written yields false, 0 or an empty path.
 * The result is then cast to the expected type.
 */
package com.elvolio.savevideofb.util;

import com.orhanobut.hawk.Hawk;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AppPreferences {

    public static final Companion Companion = new Companion(null);

    public static final class Companion {

        private Companion() {
        }

        public final boolean isAssistiveTouch() {
            Object value = Hawk.get("assistive_touch", Boolean.FALSE);
            Intrinsics.checkNotNullExpressionValue(value, "get(Key.ASSISTIVE_TOUCH, false)");
            return ((Boolean) value).booleanValue();
        }

        /**
         * Casts through Number, so any stored numeric type reads as a long.
         */
        public final long getOpenAppCount() {
            Object value = Hawk.get("count_open_app", Long.valueOf(0L));
            Intrinsics.checkNotNullExpressionValue(value, "get(Key.COUNT_OPEN_APP, 0L)");
            return ((Number) value).longValue();
        }

        public final boolean isSoundMuted() {
            Object value = Hawk.get("mute_sound", Boolean.FALSE);
            Intrinsics.checkNotNullExpressionValue(value, "get(Key.MUTE, false)");
            return ((Boolean) value).booleanValue();
        }

        /**
         * FileUtils.resolveSaveDir treats an empty result as meaning no custom root.
         */
        public final String getRootPath() {
            Object value = Hawk.get("path_root_app", "");
            Intrinsics.checkNotNullExpressionValue(value, "get(Key.PATH_ROOT_APP, \"\")");
            return (String) value;
        }

        /**
         * A value of another type stored under this key makes the cast throw ClassCastException.
         */
        public final boolean isPurchased() {
            Object value = Hawk.get("is_purchase", Boolean.FALSE);
            Intrinsics.checkNotNullExpressionValue(value, "get(Key.IS_PURCHASE, false)");
            return (Boolean) value;
        }

        public final boolean isRateAppChecked() {
            Object value = Hawk.get("check_rate_app", Boolean.FALSE);
            Intrinsics.checkNotNullExpressionValue(value, "get(Key.CHECK_RATE_APP, false)");
            return (Boolean) value;
        }

        public final boolean isTipsShown() {
            Object value = Hawk.get("tips", Boolean.FALSE);
            Intrinsics.checkNotNullExpressionValue(value, "get(Key.TIPS, false)");
            return (Boolean) value;
        }

        /**
         * resolveSaveDir reads this only while FileUtils has no cached save path, so a new value
         * may not take effect in a running process.
         */
        public final void setRootPath(String str) {
            Intrinsics.checkNotNullParameter(str, "path");
            Hawk.put("path_root_app", str);
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final void setAssistiveTouch(boolean z) {
            Hawk.put("assistive_touch", Boolean.valueOf(z));
        }

        /**
         * Reads the current count and stores it plus one; with nothing stored yet, the default 0
         * becomes 1.
         */
        public final void incrementOpenAppCount() {
            Hawk.put("count_open_app", Long.valueOf(getOpenAppCount() + 1));
        }

        public final void setRateAppChecked(boolean z) {
            Hawk.put("check_rate_app", Boolean.valueOf(z));
        }

        public final void setSoundMuted(boolean z) {
            Hawk.put("mute_sound", Boolean.valueOf(z));
        }

        public final void setTipsShown(boolean z) {
            Hawk.put("tips", Boolean.valueOf(z));
        }
    }
}
