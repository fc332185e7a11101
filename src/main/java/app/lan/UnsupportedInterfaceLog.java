/*
 * Holds the argument error the factory raises for an interface ordinal it cannot build, formatted
 * through Logger when invoked.
 */
package app.lan;

import com.starmicronics.stario10.StarIO10ArgumentException;
import com.starmicronics.stario10.log.Logger;

public final class UnsupportedInterfaceLog extends kotlin.jvm.internal.Lambda<String> implements kotlin.jvm.functions.Function0<String> {

    public final StarIO10ArgumentException error;

    public UnsupportedInterfaceLog(StarIO10ArgumentException error) {
        super(0);
        this.error = error;
    }

    @Override
    public String invoke() {
        return Logger.Companion.formatError(error);
    }
}
