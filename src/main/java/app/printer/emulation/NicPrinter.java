/*
 * Determines the model and emulation of a network printer from its NIC information. It uses the
 * copy cached on the LAN port or, when there is none, discovers the port's identifier within the
 * timeout.
 */
package app.printer.emulation;

import app.discovery.TcpDeviceDiscoveryManager;
import app.lan.Connection;
import app.lan.LanPort;
import galsario.util.PrinterUtilsKt;

import com.starmicronics.stario10.printerinformation.StarNicInformation;

import kotlin.jvm.internal.Intrinsics;

public final class NicPrinter extends PrinterBase {
    public final LanPort port;

    public NicPrinter(LanPort port) {
        super(port);
        Intrinsics.checkNotNullParameter(port, "port");
        this.port = port;
    }

    @Override
    public Connection getPort() {
        return this.port;
    }

    @Override
    public void detectModel(int timeout) {
        LanPort port = this.port;
        StarNicInformation nicInfo = port.nicInfo;
        StarNicInformation information = nicInfo == null ? TcpDeviceDiscoveryManager.DiscoveryHelper.discoverDevice(port.identifier, timeout) : nicInfo;
        // A null model name, or one that no NIC pattern fully matches, gives Unknown.
        setModel(PrinterModelInfo.companion.findByModelNamePattern(information.getDeviceModel()));
        setEmulation(PrinterUtilsKt.getEmulation(model));
    }
}
