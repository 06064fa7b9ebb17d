package com.fenvilix.healthchecker.dtos;

public enum SpeedUnits {
    KHz
}
