package galsario.util;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import app.printer.emulation.PrinterModelInfo;

import com.starmicronics.stario10.GalsaRioEmulation;
import com.starmicronics.stario10.GalsaRioModel;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Static helpers used as extension functions; the receiver is always the first parameter.
 */
public final class PrinterUtilsKt {
	/**
	 * Convert a signed byte to its unsigned int value.
	 */
	public static final int toUnsigned(byte b) {
		// Masks off sign extension, so the result is always 0..255, e.g. (byte)-1 gives 255.
		return b & 255;
	}

	/**
	 * Get endpoint for receiving data from the USB device.
	 */
	public static final UsbEndpoint getEndpointIn(UsbDevice device) {
		Intrinsics.checkNotNullParameter(device, "device");
		UsbInterface interface0 = device.getInterface(0);
		Intrinsics.checkNotNullExpressionValue(interface0, "this.getInterface(0)");
		int endPointCount = interface0.getEndpointCount();

		for(int i = 0; i < endPointCount; ++i) {
			UsbEndpoint endPoint = interface0.getEndpoint(i);
			Intrinsics.checkNotNullExpressionValue(endPoint, "endPoint");
			if (endPoint.getDirection() == UsbConstants.USB_DIR_IN) {
				return endPoint;
			}
		}

		return null;
	}

	/**
	 * Get printer emulation for the printer model.
	 */
	public static final GalsaRioEmulation getEmulation(GalsaRioModel model) {
		Intrinsics.checkNotNullParameter(model, "model");
		// Models missing from the table map to Unknown rather than null.
		PrinterModelInfo printerModelInfo = PrinterModelInfo.models.get(model);
		return printerModelInfo != null ? printerModelInfo.emulation : GalsaRioEmulation.Unknown;
	}

	/**
	 * Remove the specified character from the String.
	 */
	public static final String removeChar(String text, byte c) {
		Intrinsics.checkNotNullParameter(text, "text");
		// The byte is cast straight to a char, with no charset decoding.
		return text.replace(String.valueOf((char)c), "");
	}

	/**
	 * Get subnet mask of the IP Address.
	 */
	public static final String getSubnetMask(InetAddress address) throws SocketException, UnknownHostException {
		Intrinsics.checkNotNullParameter(address, "address");
		NetworkInterface networkInterface = NetworkInterface.getByInetAddress(address);
		Intrinsics.checkNotNullExpressionValue(networkInterface, "networkInterface");
		List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();
		Intrinsics.checkNotNullExpressionValue(interfaceAddresses, "networkInterface.interfaceAddresses");
		// The entry of the address itself gives the prefix, so another address family on
		// the same interface cannot change the mask.
		InterfaceAddress interfaceAddress = CollectionsKt.first(interfaceAddresses, it -> it.getAddress().equals(address));
		// Build the 32-bit mask from the prefix length, then split it into four octets
		long shiftedBitmask = 4294967295L << (32 - interfaceAddress.getNetworkPrefixLength());
		byte[] bytes = new byte[]{(byte)((shiftedBitmask & 0xff000000L) >> 24), (byte)((shiftedBitmask & 0xff0000L) >> 16), (byte)((shiftedBitmask & 0xff00L) >> 8), (byte)((shiftedBitmask & 0xffL) >> 0)};
		InetAddress subnetMask = InetAddress.getByAddress(bytes);
		Intrinsics.checkNotNullExpressionValue(subnetMask, "subnetMask");
		String hostAddress = subnetMask.getHostAddress();
		Intrinsics.checkNotNullExpressionValue(hostAddress, "subnetMask.hostAddress");
		return hostAddress;
	}

	/**
	 * Remove the elements from startIndex (inclusive) to endIndex (exclusive) from the List.
	 */
	public static final <T> void removeRange(List<T> list, int startIndex, int endIndex) {
		Intrinsics.checkNotNullParameter(list, "list");
		// Clearing the subList view removes the elements from the list itself, so the list must
		// support removal. If startIndex == endIndex, nothing is removed.
		list.subList(startIndex, endIndex).clear();
	}

	/**
	 * Get endpoint for sending data to the USB device.
	 */
	public static final UsbEndpoint getEndpointOut(UsbDevice device) {
		Intrinsics.checkNotNullParameter(device, "device");
		UsbInterface interface0 = device.getInterface(0);
		Intrinsics.checkNotNullExpressionValue(interface0, "this.getInterface(0)");
		int endPointCount = interface0.getEndpointCount();

		for(int i = 0; i < endPointCount; ++i) {
			UsbEndpoint endPoint = interface0.getEndpoint(i);
			Intrinsics.checkNotNullExpressionValue(endPoint, "endPoint");
			if (endPoint.getDirection() == UsbConstants.USB_DIR_OUT) {
				return endPoint;
			}
		}

		return null;
	}

	/**
	 * Get the name of the printer model.
	 */
	public static final String getName(GalsaRioModel model) {
		Intrinsics.checkNotNullParameter(model, "model");
		PrinterModelInfo printerModelInfo = PrinterModelInfo.models.get(model);
		// Returns null for models missing from the table.
		return printerModelInfo != null ? printerModelInfo.name : null;
	}

	/**
	 * Get the name of the printer model for StarXpandCommandParser.
	 */
	public static final String getStarXpandCommandParserModelName(GalsaRioModel model) {
		Intrinsics.checkNotNullParameter(model, "model");
		PrinterModelInfo printerModelInfo = PrinterModelInfo.models.get(model);
		return printerModelInfo != null ? printerModelInfo.starXpandCommandParserModelName : null;
	}
}
