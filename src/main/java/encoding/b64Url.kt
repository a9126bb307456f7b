package encoding

import android.util.Base64

/** URL-safe Base64 without padding, as JWT claims carry binary values. */
object b64Url {
    private const val FLAGS = Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING

    fun toBase64Url(bytes: ByteArray): String = Base64.encodeToString(bytes, FLAGS)

    fun toByteArray(text: String): ByteArray? = Base64.decode(text, FLAGS)
}
