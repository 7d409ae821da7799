/*
 * Shares one process-wide PublishSubject; subscribers get only items posted after they subscribe.
 */
package com.elvolio.savevideofb.util;

import io.reactivex.subjects.PublishSubject;

public class RxBus {

    private static final PublishSubject<Object> subject = PublishSubject.create();

    public static PublishSubject<Object> getSubject() {
        return subject;
    }

}
