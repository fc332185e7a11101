/*
 * Obtains Android USB permission for a UsbDevice or UsbAccessory by blocking the calling thread
 * until permission is granted, the timeout passes or the thread is interrupted. All instances
 * share a static receiver map and a static last-request time. The map is keyed by device name or
 * accessory model and guarded by synchronizing on itself, so the 3 s throttle spans every
 * instance. The constructors clamp a negative timeout to zero, and bit 1 of defaults picks 5000
 * ms.
 */
package app.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.HashMap;

public final class UsbPermissionRequester {
    public static final HashMap<String, BroadcastReceiver> pendingReceivers = new HashMap<>();
    public static long lastRequestTime;
    public final Context context;
    public boolean interrupted;
    public final long timeoutMillis;

    public UsbPermissionRequester(Context context, int timeoutMillis, int defaults) {
        // Bit 1 of defaults selects the default timeout
        this(context, (defaults & 2) != 0 ? 5000 : timeoutMillis);
    }

    /**
     * Returns false when the USB service is unavailable or the object is neither a UsbDevice nor a
     * UsbAccessory.
     */
    public final boolean hasPermission(Object obj) {
        UsbManager usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
        boolean granted = false;
        if (usbManager != null) {
            if (obj instanceof UsbDevice) {
                granted = usbManager.hasPermission((UsbDevice) obj);
            } else if (obj instanceof UsbAccessory) {
                granted = usbManager.hasPermission((UsbAccessory) obj);
            }
        }
        return granted;
    }

    public final boolean requestPermission(Object obj) {
        boolean skipWait = false;
        this.interrupted = false;
        if (!hasPermission(obj)) {
            String key = "";
            if (obj instanceof UsbDevice) {
                key = ((UsbDevice) obj).getDeviceName();
            } else if (obj instanceof UsbAccessory) {
                key = ((UsbAccessory) obj).getModel();
            }
            synchronized (pendingReceivers) {
                PendingIntent broadcast = PendingIntent.getBroadcast(this.context, 0, new Intent("com.starmicronics.stario10.USB_PERMISSION"), PendingIntent.FLAG_IMMUTABLE);
                // Requests are throttled to one per 3 seconds
                if (pendingReceivers.get(key) != null) {
                    // When an entry for this key already exists and the last request is more than
                    // 3 s old, every receiver is unregistered and the map emptied so a later call
                    // can ask again. This call still skips the wait.
                    if (3000 < System.currentTimeMillis() - lastRequestTime) {
                        lastRequestTime = 0;
                        for (BroadcastReceiver receiver : pendingReceivers.values()) {
                            this.context.unregisterReceiver(receiver);
                        }
                        pendingReceivers.clear();
                    }
                    skipWait = true;
                } else {
                    // A second device asking 1 s after the first request sends nothing, skips the
                    // wait, and only reports its current permission.
                    if (3000 < System.currentTimeMillis() - lastRequestTime) {
                        lastRequestTime = System.currentTimeMillis();
                        UsbManager usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
                        if (usbManager != null) {
                            if (obj instanceof UsbDevice) {
                                usbManager.requestPermission((UsbDevice) obj, broadcast);
                            } else if (obj instanceof UsbAccessory) {
                                usbManager.requestPermission((UsbAccessory) obj, broadcast);
                            }
                        }
                    } else {
                        skipWait = true;
                    }
                }
            }
            long startTime = System.currentTimeMillis();
            // Polls every 100 ms until permission arrives, the thread is interrupted, or
            // timeoutMillis passes since the wait began; the default 5000 ms allows about 50
            // polls.
            while (!hasPermission(obj) && !skipWait) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // The interrupt is recorded in the field, which is reset at each call's start,
                    // and not rethrown; catching it leaves the thread's interrupt status cleared.
                    this.interrupted = true;
                }
                if (!this.interrupted && !hasPermission(obj) && this.timeoutMillis >= System.currentTimeMillis() - startTime) {
                    continue;
                }
                // A grant resets lastRequestTime to 0, so the next request for any device is not
                // held back by the 3 s throttle.
                if (hasPermission(obj)) {
                    lastRequestTime = 0;
                }
                synchronized (pendingReceivers) {
                    pendingReceivers.remove(key);
                }
                break;
            }
        }
        return hasPermission(obj);
    }

    public UsbPermissionRequester(Context context, int timeoutMillis) {
        this.context = context;
        this.timeoutMillis = timeoutMillis < 0 ? 0 : timeoutMillis;
    }
}
