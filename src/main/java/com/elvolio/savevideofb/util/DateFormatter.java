/*
 * Formats epoch-millisecond timestamps as day/month/year text.
 */
package com.elvolio.savevideofb.util;

import android.annotation.SuppressLint;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateFormatter {

    private static Integer[] thresholds = {22, 50};

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Builds a new SimpleDateFormat on each call with the default locale and time zone, so one
         * timestamp can print as different days on different devices.
         */
        @SuppressLint({"SimpleDateFormat"})
        public final String formatDate(long j) {
            return new SimpleDateFormat("dd/MM/yyyy").format(new Date(j));
        }
    }

    public static final Companion Companion = new Companion(null);
}
