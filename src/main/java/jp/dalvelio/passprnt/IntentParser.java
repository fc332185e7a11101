/*
 * Reads an Intent's data URI and offers case-insensitive checks of its scheme, host and path, plus
 * access to its query parameters. The URI is taken once at construction. An intent without data
 * leaves uri null, and every method except schemeEquals then throws.
 */
package jp.dalvelio.passprnt;

import android.content.Intent;
import android.net.Uri;
import android.util.ArrayMap;

import java.util.Map;
import java.util.Set;

public class IntentParser {

    private Intent intent;
    private Uri uri;

    IntentParser(Intent intent) {
        this.intent = intent;
        uri = intent.getData();
    }

    Set<String> getQueryNames() {
        return uri.getQueryParameterNames();
    }

    Map<String, String> getQueryParams () {
        Map<String, String> map = new ArrayMap<>();

        Set<String> paramNames = uri.getQueryParameterNames();
        for (String key: paramNames) {
            // getQueryParameter returns only the first decoded value for a repeated name.
            map.put(key, uri.getQueryParameter(key));
        }
        return map;
    }

    boolean schemeEquals(String scheme) {
        return (scheme != null && scheme.equalsIgnoreCase(this.intent.getScheme()));
    }

    boolean hostEquals(String host) {
        return (host != null && host.equalsIgnoreCase(this.uri.getHost()));
    }

    boolean pathEquals(String path) {
        return (path != null && path.equalsIgnoreCase(this.uri.getPath()));
    }

}
