package com.elvolio.savevideofb.fetch.download

import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/** Downloads one URL into a file over HTTP, telling the percent as the bytes arrive. */
class FileDownloader(private val url: String, private val path: String) {

    /**
     * Set by cancel on another thread and read by the loop on every pass, so it must be volatile.
     */
    @Volatile
    var isCancelled = false
        private set

    // counted from the start asked, so that a queue pass coming in before the fetch's thread sees it
    private val counted = AtomicBoolean(true)

    /**
     * Counted when built, which matches counted starting true; release ends it.
     */
    init {
        downloading.incrementAndGet()
    }

    fun cancel() {
        isCancelled = true
    }

    /** Ends this fetch's count, once: when it returns, or when it is dropped before it ran. */
    fun release() {
        // getAndSet lets only the first of the finally and doOnDispose calls count down.
        if (counted.getAndSet(false)) {
            downloading.decrementAndGet()
        }
    }

    /** Returns the number of bytes written; throws when the server or the connection fails. */
    @Throws(IOException::class)
    fun download(onProgress: (Int) -> Unit): Long {
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                // A status outside 2xx fails before the file is opened, so no file is made for it.
                if (connection.responseCode !in 200..299) {
                    throw IOException("HTTP " + connection.responseCode + " for " + url)
                }
                // This is -1 when the server sends no length; the percent then stays 0.
                val total = connection.contentLengthLong
                var written = 0L
                var percent = -1
                connection.inputStream.use { input ->
                    FileOutputStream(path).use { output ->
                        val buffer = ByteArray(16 * 1024)
                        // Cancel is seen between reads; a read that blocks runs until it returns,
                        // and the file keeps what was written.
                        while (!isCancelled) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            written += read
                            // Example: 5,242,880 of 10,485,760 bytes gives 50. The product is a
                            // Long, so large files do not overflow.
                            val now = if (total > 0) (written * 100 / total).toInt() else 0
                            // Reported only on change: at most 101 calls for a known length.
                            if (now != percent) {
                                percent = now
                                onProgress(now)
                            }
                        }
                    }
                }
                return written
            } finally {
                connection.disconnect()
            }
        } finally {
            release()
        }
    }

    companion object {
        // how many downloads are started and not ended: one ending leaves the others counted
        private val downloading = AtomicInteger()

        fun isDownloadingNow(): Boolean = downloading.get() > 0
    }
}
