package com.elvotor.moonrunapp.stubs.sensor;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the Bluetooth LE running sensor (and for a heart-rate strap), a device that cannot
 * be had here. It lives on Robolectric's shadows of BluetoothAdapter, BluetoothDevice,
 * BluetoothGatt and BluetoothLeScanner: it advertises to the phone's LE scanner, accepts the GATT
 * connection with the services the app looks up (running sensor: RSC, movement, battery, raw,
 * clock, logs and device information; strap: heart rate), answers the battery and
 * firmware-version reads, records what the app writes and sends notifications.
 * Creating one turns the phone's Bluetooth on. After each action the test idles the main looper.
 */
public class StandInSensor {
    public static final UUID RAW_START_STOP = uuid("6E4000C2-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID RSC_SERVICE = uuid16(0x1814);
    private static final UUID HEART_RATE_SERVICE = uuid16(0x180D);
    private static final int DFU_SERVICE = 0xFE59;
    private static final UUID CCCD = uuid16(0x2902);
    private static final int NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
    private static final int READ = BluetoothGattCharacteristic.PROPERTY_READ;

    private final boolean heartRateStrap;
    private final String name;
    private final BluetoothDevice device;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    private final Map<UUID, List<byte[]>> writes = new HashMap<>();
    private BluetoothGatt gatt;

    public static StandInSensor runningSensor(String address, String name) {
        return new StandInSensor(address, name, false);
    }

    public static StandInSensor heartRateStrap(String address, String name) {
        return new StandInSensor(address, name, true);
    }

    private StandInSensor(String address, String name, boolean heartRateStrap) {
        this.heartRateStrap = heartRateStrap;
        this.name = name;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        if (heartRateStrap) {
            service(HEART_RATE_SERVICE, uuid16(0x2A37), NOTIFY);
        } else {
            service(RSC_SERVICE, uuid16(0x2A53), NOTIFY);
            service(uuid("6E4000F1-B5A3-F393-E0A9-E50E24DCCA9E"), uuid("000000f2-0000-1000-8000-00805f9b34fb"), NOTIFY);
            service(uuid16(0x180F), uuid16(0x2A19), READ);
            service(uuid("6E4000C1-B5A3-F393-E0A9-E50E24DCCA9E"), uuid("6E4000C3-B5A3-F393-E0A9-E50E24DCCA9E"), NOTIFY,
                    RAW_START_STOP, 0);
            service(uuid("6E4000E1-B5A3-F393-E0A9-E50E24DCCA9E"), uuid("6E4000E2-B5A3-F393-E0A9-E50E24DCCA9E"), 0);
            service(uuid("6E4000D1-B5A3-F393-E0A9-E50E24DCCA9E"), uuid("6E4000D2-B5A3-F393-E0A9-E50E24DCCA9E"), 0,
                    uuid("6E4000D3-B5A3-F393-E0A9-E50E24DCCA9E"), NOTIFY);
            service(uuid16(0x180A), uuid16(0x2A26), READ);
            setBattery(100);
            setFirmwareVersion('1');
        }
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** Adds a service with characteristics given as uuid, properties pairs; properties 0 means a writable one. */
    private void service(UUID serviceUuid, Object... uuidAndProperties) {
        BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int i = 0; i < uuidAndProperties.length; i += 2) {
            UUID uuid = (UUID) uuidAndProperties[i];
            int properties = (Integer) uuidAndProperties[i + 1];
            BluetoothGattCharacteristic characteristic;
            if (properties == 0) {
                List<byte[]> written = new ArrayList<>();
                writes.put(uuid, written);
                characteristic = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE,
                        BluetoothGattCharacteristic.PERMISSION_WRITE) {
                    @Override
                    public boolean setValue(byte[] value) {
                        written.add(value.clone());
                        return super.setValue(value);
                    }
                };
            } else {
                characteristic = new BluetoothGattCharacteristic(uuid, properties, BluetoothGattCharacteristic.PERMISSION_READ);
                if (properties == NOTIFY) {
                    characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                            BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                }
            }
            service.addCharacteristic(characteristic);
            characteristics.put(uuid, characteristic);
        }
        services.add(service);
    }

    /** The app's connectGatt: the link comes up on the next turn of the main looper. */
    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        for (BluetoothGattService service : services) {
            shadowOf(newGatt).addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                shadowOf(newGatt).allowCharacteristicNotification(characteristic);
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> shadowOf(newGatt).notifyConnection(device.getAddress()));
    }

    /** Leaves a service out, as a sensor without it; call before the app connects. */
    public void withoutService(String serviceUuid) {
        services.removeIf(service -> service.getUuid().equals(uuid(serviceUuid)));
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** Goes out of range: the link drops and its advertisement is gone until it advertises again. */
    public void disconnect() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        ReflectionHelpers.<Set<ScanResult>>getField(shadowOf(scanner), "scanResults")
                .removeIf(result -> result.getDevice().equals(device));
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    /** Advertises once: flags, the service (0xFE59 only in DFU mode) and the complete name. */
    public void advertise(boolean dfuMode) {
        int service = dfuMode ? DFU_SERVICE : heartRateStrap ? 0x180D : 0x1814;
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        adv.write(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) service, (byte) (service >> 8), (byte) (nameBytes.length + 1), 0x09}, 0, 9);
        adv.write(nameBytes, 0, nameBytes.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv.toByteArray()), -50, SystemClock.elapsedRealtimeNanos());
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        // The shadow replays added results to scans started later; running scans are told here.
        shadowOf(scanner).addScanResult(result);
        for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** Battery level in percent, answered to the app's read of 0x2A19. */
    public void setBattery(int percent) {
        characteristics.get(uuid16(0x2A19)).setValue(new byte[]{(byte) percent});
    }

    /** Firmware revision as the one ASCII character the app parses, answered to the read of 0x2A26. */
    public void setFirmwareVersion(char version) {
        characteristics.get(uuid16(0x2A26)).setValue(new byte[]{(byte) version});
    }

    /** Every value the app wrote to the characteristic, in order. */
    public List<byte[]> writesTo(UUID characteristic) {
        return writes.get(characteristic);
    }

    /** RSC measurement: flags 0x04 (running), speed as uint16 little-endian in 1/256 m/s. */
    public void sendSpeed(double kmh) {
        int speed = (int) Math.round(kmh / 3.6 * 256);
        notify(uuid16(0x2A53), new byte[]{0x04, (byte) speed, (byte) (speed >> 8), 0});
    }

    /** Heart-rate measurement with an 8-bit value. */
    public void sendHeartRate(int bpm) {
        notify(uuid16(0x2A37), new byte[]{0x00, (byte) bpm});
    }

    /** Movement packet: header 0x70, wrong-direction flag, then big-endian totals of jumps, squats, right and left turns. */
    public void sendMovement(boolean wrongDirection, int jumps, int squats, int right, int left) {
        notify(uuid("000000f2-0000-1000-8000-00805f9b34fb"), new byte[]{0x70, (byte) (wrongDirection ? 1 : 0),
                (byte) (jumps >> 8), (byte) jumps, (byte) (squats >> 8), (byte) squats,
                (byte) (right >> 8), (byte) right, (byte) (left >> 8), (byte) left});
    }

    /** Raw-mode frame: header 0x80, then accelerometer x, y, z and gyroscope x, y, z as big-endian 16-bit values. */
    public void sendRaw(int ax, int ay, int az, int gx, int gy, int gz) {
        byte[] frame = new byte[13];
        frame[0] = (byte) 0x80;
        int[] values = {ax, ay, az, gx, gy, gz};
        for (int i = 0; i < 6; i++) {
            frame[1 + 2 * i] = (byte) (values[i] >> 8);
            frame[2 + 2 * i] = (byte) values[i];
        }
        notify(uuid("6E4000C3-B5A3-F393-E0A9-E50E24DCCA9E"), frame);
    }

    private void notify(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = characteristics.get(uuid);
        characteristic.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
    }

    private static UUID uuid(String value) {
        return UUID.fromString(value);
    }

    private static UUID uuid16(int value) {
        return UUID.fromString(String.format("0000%04X-0000-1000-8000-00805f9b34fb", value));
    }
}
