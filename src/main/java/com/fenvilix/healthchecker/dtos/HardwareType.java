package com.fenvilix.healthchecker.dtos;

public enum HardwareType {
    Wifi,
    GPS,
    Bluetooth,
    Sensor,
    Radio
}
