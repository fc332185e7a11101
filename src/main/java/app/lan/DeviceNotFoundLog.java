/*
 * Holds the not-found error from a connect that finds no matching bonded device, and formats it
 * through Logger when the logger invokes this zero-argument function.
 */
package app.lan;

import com.starmicronics.stario10.StarIO10NotFoundException;
import com.starmicronics.stario10.log.Logger;

public final class DeviceNotFoundLog extends kotlin.jvm.internal.Lambda<String> implements kotlin.jvm.functions.Function0<String> {

    public final StarIO10NotFoundException error;

    public DeviceNotFoundLog(StarIO10NotFoundException error) {
        super(0);
        this.error = error;
    }

    @Override
    public String invoke() {
        return Logger.Companion.formatError(error);
    }
}
