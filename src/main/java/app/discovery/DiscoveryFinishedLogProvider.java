/*
 * Supplies the text of one log entry as a Kotlin Function0. invoke passes an empty array to
 * Logger.formatParameters, so no caller values reach the text, and the text is built again on
 * every call.
 */
package app.discovery;

import com.starmicronics.stario10.log.Logger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Zero-argument function yielding log text built with no context values; INSTANCE is shared by all
 * callers.
 */
public final class DiscoveryFinishedLogProvider extends Lambda<String> implements Function0<String> {
    public static final DiscoveryFinishedLogProvider INSTANCE = new DiscoveryFinishedLogProvider();

    public DiscoveryFinishedLogProvider() {
        super(0);
    }

    @Override
    public final String invoke() {
        return Logger.Companion.formatParameters(new Object[0]);
    }
}
