/*
 * Three ways a connection can be identified: Bluetooth address, MAC address or USB serial number.
 */
package app.star.nic.parse;

public enum ConnectionType {
    BluetoothAddress,
    MacAddress,
    UsbSerialNumber;
}
