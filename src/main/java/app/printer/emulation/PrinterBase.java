/*
 * Base for printer drivers: holds the connection and the detected model and emulation, which start
 * as Unknown until a subclass's detectModel stores its results through the setters.
 */
package app.printer.emulation;

import app.lan.Connection;

import com.starmicronics.stario10.GalsaRioEmulation;
import com.starmicronics.stario10.GalsaRioModel;

public abstract class PrinterBase {
    public final Connection port;
    public GalsaRioEmulation emulation;
    public GalsaRioModel model;

    public PrinterBase(Connection port) {
        this.port = port;
        this.emulation = GalsaRioEmulation.Unknown;
        this.model = GalsaRioModel.Unknown;
    }

    /**
     * Subclasses return their own, more specific connection type here.
     */
    public abstract Connection getPort();

    public void setEmulation(GalsaRioEmulation emulation) {
        this.emulation = emulation;
    }

    public void setModel(GalsaRioModel model) {
        this.model = model;
    }

    public abstract void detectModel(int timeout);
}
