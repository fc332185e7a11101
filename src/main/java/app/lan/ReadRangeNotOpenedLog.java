/*
 * Carries the error raised when readRange is called while closed; this zero-argument function
 * formats it through Logger when invoked.
 */
package app.lan;

import com.starmicronics.stario10.StarIO10InvalidOperationException;
import com.starmicronics.stario10.log.Logger;

public final class ReadRangeNotOpenedLog extends kotlin.jvm.internal.Lambda<String> implements kotlin.jvm.functions.Function0<String> {

    public final StarIO10InvalidOperationException error;

    public ReadRangeNotOpenedLog(StarIO10InvalidOperationException error) {
        super(0);
        this.error = error;
    }

    @Override
    public String invoke() {
        return Logger.Companion.formatError(error);
    }
}
