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
            Object a2 = Hawk.get("assistive_touch", Boolean.FALSE);
            Intrinsics.checkNotNullExpressionValue(a2, "get(Key.ASSISTIVE_TOUCH, false)");
            return ((Boolean) a2).booleanValue();
        }

        public final long getOpenAppCount() {
            Object a2 = Hawk.get("count_open_app", Long.valueOf(0L));
            Intrinsics.checkNotNullExpressionValue(a2, "get(Key.COUNT_OPEN_APP, 0L)");
            return ((Number) a2).longValue();
        }

        public final boolean isSoundMuted() {
            Object a2 = Hawk.get("mute_sound", Boolean.FALSE);
            Intrinsics.checkNotNullExpressionValue(a2, "get(Key.MUTE, false)");
            return ((Boolean) a2).booleanValue();
        }

        public final String getRootPath() {
            Object a2 = Hawk.get("path_root_app", "");
            Intrinsics.checkNotNullExpressionValue(a2, "get(Key.PATH_ROOT_APP, \"\")");
            return (String) a2;
        }

        public final boolean isPurchased() {
            Object a2 = Hawk.get("is_purchase", Boolean.FALSE);
            Intrinsics.checkNotNullExpressionValue(a2, "get(Key.IS_PURCHASE, false)");
            return (Boolean) a2;
        }

        public final boolean isRateAppChecked() {
            Object a2 = Hawk.get("check_rate_app", Boolean.FALSE);
            Intrinsics.checkNotNullExpressionValue(a2, "get(Key.CHECK_RATE_APP, false)");
            return (Boolean) a2;
        }

        public final boolean isTipsShown() {
            Object a2 = Hawk.get("tips", Boolean.FALSE);
            Intrinsics.checkNotNullExpressionValue(a2, "get(Key.TIPS, false)");
            return (Boolean) a2;
        }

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
