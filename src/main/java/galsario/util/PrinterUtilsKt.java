package galsario.util;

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
	public static final UsbEndpoint getEndpointIn(UsbDevice $this$endPointIn) {
		Intrinsics.checkNotNullParameter($this$endPointIn, "$this$endPointIn");
		UsbInterface interface0 = $this$endPointIn.getInterface(0);
		Intrinsics.checkNotNullExpressionValue(interface0, "this.getInterface(0)");
		int endPointCount = interface0.getEndpointCount();

		for(int i = 0; i < endPointCount; ++i) {
			UsbEndpoint endPoint = interface0.getEndpoint(i);
			Intrinsics.checkNotNullExpressionValue(endPoint, "endPoint");
			// 128 is UsbConstants.USB_DIR_IN (0x80), the device-to-host direction.
			if (endPoint.getDirection() == 128) {
				return endPoint;
			}
		}

		return null;
	}

	/**
	 * Get printer emulation for the printer model.
	 */
	public static final GalsaRioEmulation getEmulation(GalsaRioModel $this$getEmulation) {
		Intrinsics.checkNotNullParameter($this$getEmulation, "$this$getEmulation");
		// Models missing from the table map to Unknown rather than null.
		PrinterModelInfo printerModelInfo = PrinterModelInfo.models.get($this$getEmulation);
		return printerModelInfo != null ? printerModelInfo.emulation : GalsaRioEmulation.Unknown;
	}

	/**
	 * Remove the specified character from the String.
	 */
	public static final String removeChar(String $this$trim, byte c) {
		Intrinsics.checkNotNullParameter($this$trim, "$this$trim");
		// The byte is cast straight to a char, with no charset decoding.
		return $this$trim.replace(String.valueOf((char)c), "");
	}

	/**
	 * Get subnet mask of the IP Address.
	 */
	public static final String getSubnetMask(InetAddress $this$getSubnetMask) throws SocketException, UnknownHostException {
		Intrinsics.checkNotNullParameter($this$getSubnetMask, "$this$getSubnetMask");
		NetworkInterface networkInterface = NetworkInterface.getByInetAddress($this$getSubnetMask);
		Intrinsics.checkNotNullExpressionValue(networkInterface, "networkInterface");
		List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();
		Intrinsics.checkNotNullExpressionValue(interfaceAddresses, "networkInterface.interfaceAddresses");
		// The address entry of the receiver itself gives the prefix, so another address family on
		// the same interface cannot change the mask.
		InterfaceAddress interfaceAddress = CollectionsKt.first(interfaceAddresses, it -> it.getAddress().equals($this$getSubnetMask));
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
	public static final <T> void removeRange(List<T> $this$removeRange, int startIndex, int endIndex) {
		Intrinsics.checkNotNullParameter($this$removeRange, "$this$removeRange");
		// Clearing the subList view removes the elements from the list itself, so the list must
		// support removal. If startIndex == endIndex, nothing is removed.
		$this$removeRange.subList(startIndex, endIndex).clear();
	}

	/**
	 * Get endpoint for sending data to the USB device.
	 */
	public static final UsbEndpoint getEndpointOut(UsbDevice $this$endPointOut) {
		Intrinsics.checkNotNullParameter($this$endPointOut, "$this$endPointOut");
		UsbInterface interface0 = $this$endPointOut.getInterface(0);
		Intrinsics.checkNotNullExpressionValue(interface0, "this.getInterface(0)");
		int endPointCount = interface0.getEndpointCount();

		for(int i = 0; i < endPointCount; ++i) {
			UsbEndpoint endPoint = interface0.getEndpoint(i);
			Intrinsics.checkNotNullExpressionValue(endPoint, "endPoint");
			// 0 is UsbConstants.USB_DIR_OUT, the host-to-device direction.
			if (endPoint.getDirection() == 0) {
				return endPoint;
			}
		}

		return null;
	}

	/**
	 * Get the name of the printer model.
	 */
	public static final String getName(GalsaRioModel $this$getName) {
		Intrinsics.checkNotNullParameter($this$getName, "$this$getName");
		PrinterModelInfo printerModelInfo = PrinterModelInfo.models.get($this$getName);
		// Returns null for models missing from the table.
		return printerModelInfo != null ? printerModelInfo.name : null;
	}

	/**
	 * Get the name of the printer model for StarXpandCommandParser.
	 */
	public static final String getStarXpandCommandParserModelName(GalsaRioModel $this$getStarXpandCommandParserModelName) {
		Intrinsics.checkNotNullParameter($this$getStarXpandCommandParserModelName, "$this$getStarXpandCommandParserModelName");
		PrinterModelInfo printerModelInfo = PrinterModelInfo.models.get($this$getStarXpandCommandParserModelName);
		return printerModelInfo != null ? printerModelInfo.starXpandCommandParserModelName : null;
	}
}
