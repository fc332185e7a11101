/*
 * Reads a GalsaRio's information and connection settings on every call to build display labels, a
 * colon-separated address, a model name and a PrinterType. Nothing is cached, so each getter
 * reflects the wrapped object at call time. getLanguage relies on getPrinterType, which throws
 * IllegalStateException for any model outside its lists. getInterfaceLabel throws the same
 * exception for an interface type it does not list.
 */
package jp.dalvelio.passprnt;

import android.bluetooth.BluetoothDevice;

import com.starmicronics.stario10.InterfaceType;
import com.starmicronics.stario10.GalsaRio;
import com.starmicronics.stario10.GalsaRioEmulation;
import com.starmicronics.stario10.GalsaRioModel;

import jp.dalvelio.passprnt.util.StarIO10Helper;

/**
 * Wraps a StarIO10 GalsaRio and derives display strings and a PrinterType from its information
 * and connection settings.
 */
public class PrinterInfo {
    private GalsaRio printer;

    public PrinterInfo(GalsaRio printer) {
        this.printer = printer;
    }

    public GalsaRioEmulation getEmulation() {
        return printer.getInformation().getEmulation();
    }

    public String getDeviceAddress() {
        String addr = "";

        // Only Bluetooth and LAN connections read a reserved address. Any other type, such as USB,
        // leaves addr empty, so the method returns an empty string. A missing key appends "null",
        // whose length of 4 also fails the check below.
        switch (printer.getConnectionSettings().getInterfaceType()) {
            case Bluetooth:
                addr += printer.getInformation().getReserved().get("bluetoothAddress");
                break;
            case Lan:
                addr += printer.getInformation().getReserved().get("macAddress");
                break;

            default:
                break;
        }

        // expects 12 hex digits without separators
        if(addr.length() !=12){
            return "";
        }
        // Example: "0011AABBCCDD" becomes "00:11:AA:BB:CC:DD", with letter case kept as given.
        String address ="";
        address += addr.substring(0,2) + ":";
        address += addr.substring(2,4) + ":";
        address += addr.substring(4,6) + ":";
        address += addr.substring(6,8) + ":";
        address += addr.substring(8,10) + ":";
        address += addr.substring(10,12);

        return address;
    }

    public String getModelName() {
        String info ="";
        info += printer.getInformation().getModel().name();

        return info;
    }

    public String getInterfaceLabel() {

        InterfaceType type = printer.getConnectionSettings().getInterfaceType();

        switch (type) {
            case Bluetooth:
                // The reserved "device" value is cast to BluetoothDevice, so it must hold one for
                // this label to be built.
                return "BT:" + ((BluetoothDevice)printer.getInformation().getReserved().get("device")).getName();
            case Lan:
                return "TCP:" + printer.getInformation().getReserved().get("ipAddress");
            case Usb:
                String identifier = printer.getConnectionSettings().getIdentifier();
                return "USB:" + StarIO10Helper.Companion.parseSerialNumber(identifier);
            default:
                throw new IllegalStateException("Unsupported Interface: " + type.toString());
        }
    }

    public String getLanguage() {
        // Desktop models get an empty string, and models getPrinterType does not list throw before
        // any case is reached.
        switch (getPrinterType()) {
            case PORTABLE:
                return "portable;escpos";
            case MPOP:
                return "portable";
            default:
                return "";
        }
    }

    GalsaRio getPrinter() {
        return printer;
    }

    public MainActivity.PrinterType getPrinterType() {

        GalsaRioModel model =printer.getInformation().getModel();
        // There is no default branch, so any model not listed falls through to the exception
        // below.
        switch (model){
            case TSP650II:
            case TSP700II:
            case TSP800II:
            case FVP10:
            case BSC10:
            case TSP100IIIBI:
            case TSP100IIIW:
            case TSP100IIIU:
            case TSP100IIILAN:
            case TSP100IV:
                return MainActivity.PrinterType.DESKTOP;
            case SM_S210i:
            case SM_S230i:
            case SM_T300:
            case SM_T300i:
            case SM_T400i:
            case SM_L200:
            case SM_L300:
                return MainActivity.PrinterType.PORTABLE;
            case mC_Print2:
            case mC_Print3:
            case mPOP:
                return MainActivity.PrinterType.MPOP;
        }
        throw new IllegalStateException("Unsupported model: " + model.toString());
    }

    public String getSerialNumber() {
        // try to get it from our reserved information
        String usbSerial = (String) printer.getInformation().getReserved().get("usbSerialNumber");
        // Both results start with a space and the " SN:" prefix; without a reserved USB serial,
        // the prefix alone is returned.
        if (usbSerial != null) {
            return " SN:" + usbSerial;
        } else {
            return " SN:";
        }
    }
}
