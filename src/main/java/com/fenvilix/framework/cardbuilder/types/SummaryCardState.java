/*
 * Setup states of a summary card, each paired with a code from 4 (SETUPCOMPLETE) down to 1
 * (ERROR); getState and fromInt convert between the two.
 */
package com.fenvilix.framework.cardbuilder.types;

public enum SummaryCardState {
    SETUPCOMPLETE(4),
    NOT_CONFIGURED(3),
    NOT_REGISTERED(2),
    ERROR(1);

    int state;

    SummaryCardState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    /**
     * Inverse of getState; any other value, such as 0 or 5, gives null.
     */
    public static SummaryCardState fromInt(int value) {
        SummaryCardState result = null;
        switch(value) {
            case 1:
                result = ERROR;
                break;
            case 2:
                result = NOT_REGISTERED;
                break;
            case 3:
                result = NOT_CONFIGURED;
                break;
            case 4:
                result = SETUPCOMPLETE;
                break;

        }

        return result;
    }
}
