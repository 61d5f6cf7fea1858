/*
 * Plays the phone's side in app tests: act splits a command on whitespace and, by its first word,
 * presses hardware keys, opens DeviceActivity as a push notification would, turns on BLE, feeds a
 * scan result to the app's LE scan callbacks, brings up the GATT link, or sends hex frames to the
 * app as notifications. The static controller and channel carry state from call to call. "connect"
 * needs controller, set either by an earlier "advertise" or by the SendService intent it finds,
 * and it creates channel, so "send" must come after it. gatt() picks the app's latest GATT on
 * controller, and got() reads the last bytes the app wrote there.
 */
package com.obravia.tandablue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.obravia.tandablue.activity.DeviceActivity;
import com.obravia.tandablue.other.bluetooth.SendService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the phone and its surroundings do beyond taps (AppStart step "phone ..."): hardware keys, opening a push
 * notification, and the fire controller on the BLE link, which Robolectric's Bluetooth shadows stand in for.
 */
final class Phone {

    /**
     * 16-bit ids widened by uuid(); 2902 is the standard Client Characteristic Configuration
     * Descriptor, which the app writes to turn notifications on.
     */
    static final UUID SERVICE = uuid("fff0"), CHARACTERISTIC = uuid("fff1"), CCCD = uuid("2902");
    /**
     * The device the app scans for and connects to; set by "advertise" and replaced by "connect"
     * when SendService was started.
     */
    private static BluetoothDevice controller;
    /**
     * Created by "connect" and reused by every "send", so "send" before any "connect" has no
     * characteristic to carry the frame.
     */
    private static BluetoothGattCharacteristic channel;

    /**
     * "key back 2" (presses in quick succession), "push &lt;bluetoothName&gt;", "ble on", "advertise &lt;mac&gt; &lt;name&gt;",
     * "connect" (the link the app asked for comes up), "send &lt;hex frame&gt;", "got" (the frame the controller last received).
     */
    static String act(Activity a, String command) throws Exception {
        List<String> w = Arrays.asList(command.trim().split("\\s+"));
        Context app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        switch (w.get(0)) {
            case "key":
                // "key back 2" looks up KEYCODE_BACK and presses it twice; with no count given, it
                // presses once.
                for (int i = 0, k = KeyEvent.keyCodeFromString("KEYCODE_" + w.get(1).toUpperCase()); i < (w.size() > 2 ? Integer.parseInt(w.get(2)) : 1); i++) {
                    a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, k));
                    a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, k));
                }
                // Two back presses that finish the activity return "DeviceActivity closed", for
                // example; otherwise the result is null.
                return a.isFinishing() ? a.getClass().getSimpleName() + " closed" : null;
            case "push":
                a.startActivity(new Intent(a, DeviceActivity.class).putExtra(DeviceActivity.JPush_BlueName, w.get(1)));
                return null;
            case "ble":
                // Both are set: the BLE feature flag on the package manager and the adapter's
                // enabled state.
                shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
                shadowOf(adapter).setEnabled(true);
                return null;
            case "advertise":
                // A malformed MAC makes getRemoteDevice throw; with no name word, the device is
                // advertised with a null name.
                controller = adapter.getRemoteDevice(w.get(1));
                shadowOf(controller).setName(w.size() > 2 ? w.get(2) : null);
                // Iterates over a copy, so a callback that stops the scan while being called does
                // not change the list being walked.
                for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                    scan.onLeScan(controller, -60, new byte[0]);
                }
                return null;
            case "connect": {
                // Takes the next service start the app asked for. When it is SendService, the
                // service is built and started here so it opens its GATT, and the address it was
                // given becomes controller.
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                if (started != null && SendService.class.getName().equals(started.getComponent().getClassName())) {
                    Robolectric.buildService(SendService.class, started).create().startCommand(0, 1);
                    controller = adapter.getRemoteDevice(started.getStringExtra(SendService.EXTRA_ADDRESS));
                }
                app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, controller));
                // Runs the main looper so the ACL broadcast reaches its receivers before the GATT
                // is set up.
                shadowOf(Looper.getMainLooper()).idle();
                channel = new BluetoothGattCharacteristic(CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_NOTIFY
                        | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
                channel.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
                BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
                service.addCharacteristic(channel);
                // Each GATT opened on controller gets the service and permission to notify, so the
                // app's service discovery and notification request both find the characteristic.
                for (BluetoothGatt gatt : shadowOf(controller).getBluetoothGatts()) {
                    shadowOf(gatt).addDiscoverableService(service);
                    shadowOf(gatt).allowCharacteristicNotification(channel);
                }
                // Fires the connected state change on the app's GATT callbacks, which starts the
                // app's own connection steps.
                shadowOf(controller).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
                return null;
            }
            case "send":
                // The hex is cut into 40-digit chunks of 20 bytes, each delivered as its own
                // notification. For example, 90 digits become notifications of 20, 20 and 5 bytes,
                // and an odd last digit is dropped by the halving below.
                for (int i = 0; i < w.get(1).length(); i += 40) {
                    String chunk = w.get(1).substring(i, Math.min(i + 40, w.get(1).length()));
                    byte[] bytes = new byte[chunk.length() / 2];
                    for (int b = 0; b < bytes.length; b++) bytes[b] = (byte) Integer.parseInt(chunk.substring(2 * b, 2 * b + 2), 16);
                    channel.setValue(bytes);
                    shadowOf(gatt()).getGattCallback().onCharacteristicChanged(gatt(), channel);
                    // Idles the main looper after each chunk so the app handles one notification
                    // before the next value is set.
                    shadowOf(Looper.getMainLooper()).idle();
                }
                return null;
            case "got":
                return "controller got: " + got();
            default:
                throw new IllegalArgumentException("unknown phone action: " + command);
        }
    }

    /** The app's own GATT link to the controller (the last one it opened). */
    static BluetoothGatt gatt() {
        List<BluetoothGatt> gatts = shadowOf(controller).getBluetoothGatts();
        // The last GATT in the list is the most recent one the app opened; before any GATT exists,
        // this index is out of range.
        return gatts.get(gatts.size() - 1);
    }

    /** The bytes the app last wrote to the controller, as upper-case hex. */
    static String got() {
        byte[] bytes = shadowOf(gatt()).getLatestWrittenBytes();
        StringBuilder hex = new StringBuilder();
        // No write yet (null) gives an empty string; the bytes 0x0A and 0xFF give "0AFF".
        for (int i = 0; bytes != null && i < bytes.length; i++) hex.append(String.format("%02X", bytes[i]));
        return hex.toString();
    }

    private static UUID uuid(String short16) {
        // "fff1" becomes 0000fff1-0000-1000-8000-00805f9b34fb.
        return UUID.fromString("0000" + short16 + "-0000-1000-8000-00805f9b34fb");
    }
}
