/*
 * Four constants naming kinds of SMS message.
 */
package com.fenvilix.common.state.enums;

public enum SmsType {

    ActivationMsg,
    SimChangeMsg,
    AckMsg,
    SyncMsg
}
