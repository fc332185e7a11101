/*
 * Drives StarDeviceDiscoveryManager the way the app does and checks what it reports for each
 * interface. Each test first attaches printer objects through StandInBluetoothDevice,
 * StandInUsbDeviceConnection or StandInUsbAccessory. It then calls discover, which starts one 300
 * ms discovery and pumps the Robolectric main looper until the finished callback fires. Results
 * are compared through identifiers, which keys each found printer by interface type and
 * identifier. Callbacks are delivered on the main looper, so nothing arrives unless discover keeps
 * idling it.
 */
package com.starmicronics.stario10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import standin.StandInBluetoothDevice;
import standin.StandInPrinter;
import standin.StandInUsbAccessory;
import standin.StandInUsbDeviceConnection;

// Discovery through the factory as the app starts it;
// results arrive on the main looper.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInBluetoothDevice.class, StandInUsbDeviceConnection.class})
public class StarDeviceDiscoveryTest {
    /** Runs one discovery of 300 ms and returns what it found, once it has finished. */
    static List<GalsaRio> discover(InterfaceType... types) {
        // The factory gets the interface list and the application context. Calling discover with
        // no types would reach create with an empty list, which StarIO10LoggerTest shows throws
        // StarIO10ArgumentException.
        StarDeviceDiscoveryManager manager = StarDeviceDiscoveryManagerFactory.Companion.create(
                Arrays.asList(types), RuntimeEnvironment.getApplication());
        // found and finished are captured by the anonymous callback. finished is a one-element
        // array so the inner class can change it.
        List<GalsaRio> found = new ArrayList<>();
        boolean[] finished = {false};
        // This is the time handed to the manager. The loop below waits for onDiscoveryFinished,
        // not for this timer.
        manager.setDiscoveryTime(300);
        manager.setCallback(new StarDeviceDiscoveryManager.Callback() {
            @Override public void onPrinterFound(GalsaRio printer) { found.add(printer); }
            @Override public void onDiscoveryFinished() { finished[0] = true; }
        });
        manager.startDiscovery();
        // A 20 s wall-clock limit covers a manager that never calls onDiscoveryFinished. fail
        // throws, so the loop ends there.
        long end = System.currentTimeMillis() + 20000;
        while (!finished[0]) {
            if (System.currentTimeMillis() > end) {
                fail("discovery did not finish");
            }
            // Idling the paused main looper in 10 ms steps runs the posted callbacks and moves the
            // scheduler clock, so the 300 ms discovery can run out in simulated time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return found;
    }

    // Keys look like "Usb BSC10-0001". Because this is a set, two printers with the same interface
    // and identifier collapse into one key, so size checks count distinct keys.
    static Set<String> identifiers(List<GalsaRio> found) {
        Set<String> identifiers = new HashSet<>();
        for (GalsaRio printer : found) {
            identifiers.add(printer.getConnectionSettings().getInterfaceType() + " " + printer.getConnectionSettings().getIdentifier());
        }
        return identifiers;
    }

    @Test
    public void findsBondedStarPrintersOverBluetoothOnly() {
        StandInBluetoothDevice.attach(new StandInPrinter("TSP100IV", GalsaRioEmulation.StarPRNT), "00:11:62:00:00:02");
        // a bonded device of another maker is not reported
        BluetoothDevice other = ShadowBluetoothDevice.newInstance("AA:BB:CC:00:00:01");
        // The bonded set is copied and extended rather than replaced, so whatever attach
        // registered with the adapter stays bonded next to the foreign device.
        Set<BluetoothDevice> bonded = new HashSet<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        bonded.add(other);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);

        List<GalsaRio> found = discover(InterfaceType.Bluetooth);
        assertEquals(1, found.size());
        assertEquals(InterfaceType.Bluetooth, found.get(0).getConnectionSettings().getInterfaceType());
        // Colons and dashes are stripped from the reported identifier, so the check holds whether
        // it comes back as 00:11:62:00:00:02, 00-11-62-00-00-02 or 001162000002.
        assertEquals("00:11:62:00:00:02".replace(":", ""),
                found.get(0).getConnectionSettings().getIdentifier().replace(":", "").replace("-", ""));
    }

    @Test
    public void findsUsbDevicesAndAccessoriesWithTheirModels() throws Exception {
        // The last argument is what discovery reports as the identifier, "BSC10-0001" here.
        StandInUsbDeviceConnection.attach(new StandInPrinter("BSC10", GalsaRioEmulation.EscPos), "Star BSC10", "BSC10-0001");
        StandInUsbAccessory.attach(new StandInPrinter("TSP100IV", GalsaRioEmulation.StarPRNT), "Star TSP143IV", "ACC-0001");

        List<GalsaRio> found = discover(InterfaceType.Usb);
        assertEquals(new HashSet<>(Arrays.asList("Usb BSC10-0001", "Usb ACC-0001")), identifiers(found));
        for (GalsaRio printer : found) {
            // The accessory is told apart by its identifier. Each printer must report the model
            // and emulation its StandInPrinter was built with.
            boolean accessory = printer.getConnectionSettings().getIdentifier().equals("ACC-0001");
            assertEquals(accessory ? GalsaRioModel.TSP100IV : GalsaRioModel.BSC10, printer.getInformation().getModel());
            assertEquals(accessory ? GalsaRioEmulation.StarPRNT : GalsaRioEmulation.EscPos, printer.getInformation().getEmulation());
        }
    }

    @Test
    public void findsPrintersOnSeveralInterfacesAtOnce() throws Exception {
        StandInBluetoothDevice.attach(new StandInPrinter("TSP100IV", GalsaRioEmulation.StarPRNT), "00:11:62:00:00:02");
        StandInUsbDeviceConnection.attach(new StandInPrinter("BSC10", GalsaRioEmulation.EscPos), "Star BSC10", "BSC10-0001");

        // One manager covers both interfaces. Two distinct keys means one printer per interface,
        // and only the USB key is checked exactly because the Bluetooth identifier's format
        // varies, as the first test allows.
        Set<String> identifiers = identifiers(discover(InterfaceType.Bluetooth, InterfaceType.Usb));
        assertEquals(2, identifiers.size());
        assertTrue(identifiers.contains("Usb BSC10-0001"));
    }
}
