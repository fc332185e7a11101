/*
 * Holds one status and turns it into log text through Logger.formatStatus; the text is built only
 * when the logger calls invoke.
 */
package app.printer.raw;

import com.starmicronics.stario10.GalsaRioStatus;
import com.starmicronics.stario10.log.Logger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Supplies the log message for a status read by fetchStatus.
public final class StatusLogger extends Lambda<String> implements Function0<String> {
    public final GalsaRioStatus status;

    public StatusLogger(GalsaRioStatus status) {
        // Arity 0 matches Function0, a supplier that takes no arguments.
        super(0);
        this.status = status;
    }

    @Override
    public String invoke() {
        return Logger.Companion.formatStatus(this.status);
    }
}
