package com.elvolio.savevideofb.util;

import d.e.a.g_2;

import i.e0.d.DefaultConstructorMarker;
import i.e0.d.Intrinsics;

public final class AppPreferences {

    public static final Companion Companion = new Companion(null);

    public static final class Companion {

        private Companion() {
        }

        public final boolean isAssistiveTouch() {
            Object a2 = g_2.b("assistive_touch", Boolean.FALSE);
            Intrinsics.d(a2, "get(Key.ASSISTIVE_TOUCH, false)");
            return ((Boolean) a2).booleanValue();
        }

        public final long getOpenAppCount() {
            Object a2 = g_2.b("count_open_app", Long.valueOf(0L));
            Intrinsics.d(a2, "get(Key.COUNT_OPEN_APP, 0L)");
            return ((Number) a2).longValue();
        }

        public final boolean isSoundMuted() {
            Object a2 = g_2.b("mute_sound", Boolean.FALSE);
            Intrinsics.d(a2, "get(Key.MUTE, false)");
            return ((Boolean) a2).booleanValue();
        }

        public final String getRootPath() {
            Object a2 = g_2.b("path_root_app", "");
            Intrinsics.d(a2, "get(Key.PATH_ROOT_APP, \"\")");
            return (String) a2;
        }

        public final boolean isPurchased() {
            Object a2 = g_2.b("is_purchase", Boolean.FALSE);
            Intrinsics.d(a2, "get(Key.IS_PURCHASE, false)");
            return (Boolean) a2;
        }

        public final boolean isRateAppChecked() {
            Object a2 = g_2.b("check_rate_app", Boolean.FALSE);
            Intrinsics.d(a2, "get(Key.CHECK_RATE_APP, false)");
            return (Boolean) a2;
        }

        public final boolean isTipsShown() {
            Object a2 = g_2.b("tips", Boolean.FALSE);
            Intrinsics.d(a2, "get(Key.TIPS, false)");
            return (Boolean) a2;
        }

        public final void setRootPath(String str) {
            Intrinsics.e(str, "path");
            g_2.d("path_root_app", str);
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final void setAssistiveTouch(boolean z) {
            g_2.d("assistive_touch", Boolean.valueOf(z));
        }

        public final void incrementOpenAppCount() {
            g_2.d("count_open_app", Long.valueOf(getOpenAppCount() + 1));
        }

        public final void setRateAppChecked(boolean z) {
            g_2.d("check_rate_app", Boolean.valueOf(z));
        }

        public final void setSoundMuted(boolean z) {
            g_2.d("mute_sound", Boolean.valueOf(z));
        }

        public final void setTipsShown(boolean z) {
            g_2.d("tips", Boolean.valueOf(z));
        }
    }
}
