/*
 * Gson model of a link lookup; its links fill the quality list, and @Keep protects it from
 * shrinking.
 */
package com.elvolio.savevideofb.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LinkFbResult(
    @SerializedName("links") var links: ArrayList<Link>,
    @SerializedName("thumbnail") val thumbnail: String,
    @SerializedName("status") var status: String,
    var videoUrl: String
)
