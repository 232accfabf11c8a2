// Stand-in for the FastBle library: the glue between the replacement and what it reaches instead of the radio.
// A simulated BLE peripheral that BleManager can scan, connect, write to and get notifications from.
// Not part of the real FastBle; the peripherals on the air are in BleManager.PERIPHERALS.
package com.clj.fastble;

public interface Peripheral {
    String getName();       // advertised name

    String getMac();

    int getRssi();

    boolean isInRange();    // powered, advertising and reachable

    boolean hasCharacteristic(String serviceUuid, String characteristicUuid);

    /** One packet (at most 20 bytes) written to the peripheral's characteristic, in order. */
    void receive(byte[] packet, Link link);

    /** The connection the peripheral answers on. */
    interface Link {
        void notification(String characteristicUuid, byte[] value);
    }
}
