package com.elvolio.savevideofb.linkpaste

import java.io.Serializable

/** Data a bubble carries to its window. */
class ChatHeadPayload<T : Serializable>(val data: T)
