package jp.dalvelio.passprnt.util

object HtmlDetector {
    /**
     * Downloaded text/html bytes count as an HTML document when, read as UTF-8, they hold an html
     * tag or an HTML doctype, in any case.
     */
    @JvmStatic
    fun isHtml(data: ByteArray): Boolean {
        val text = String(data, Charsets.UTF_8).lowercase()
        return text.contains("<html") || text.contains("<!doctype html")
    }
}
