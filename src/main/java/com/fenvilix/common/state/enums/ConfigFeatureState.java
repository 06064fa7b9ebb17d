/*
 * Three feature states with fixed integer codes 0, 1 and 2; fromInt maps a code back to its state
 * and returns null for any other code, such as 3 or -1.
 */
package com.fenvilix.common.state.enums;

public enum ConfigFeatureState {

    DISABLED(0),
    ENABLED(1),
    AVAILABLE(2);

    private final int value;
    private ConfigFeatureState(int value) {
        this.value = value;
    }
    public int getValue() { return value; }

    public static ConfigFeatureState fromInt(int value) {
        ConfigFeatureState state = null;
        switch (value) {
            case 0:
                state = DISABLED;
                break;
            case 1:
                state = ENABLED;
                break;
            case 2:
                state = AVAILABLE;
                break;
        }
        return state;
    }
}
