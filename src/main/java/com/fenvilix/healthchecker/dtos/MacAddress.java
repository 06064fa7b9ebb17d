package com.fenvilix.healthchecker.dtos;

import java.io.Serializable;

/**
 * The type of DeviceInfo's MacAddress, which nothing fills.
 */
public class MacAddress implements Serializable {
}
