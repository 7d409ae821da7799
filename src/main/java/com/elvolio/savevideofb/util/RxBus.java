package com.elvolio.savevideofb.util;

import f.b.w.a;

public class RxBus {

    private static final a<Object> subject = a.t();

    public static a<Object> getSubject() {
        return subject;
    }

}
