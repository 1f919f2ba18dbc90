// Stands in for the printer SDK's com.smartdevicesdk.printer.Device: a device found by the search.
package com.smartdevicesdk.printer;

public class Device {
    public String deviceName;
    public String deviceAddress;

    public Device(String deviceName, String deviceAddress) {
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
    }
}
