/*
 * Carries one remote command as a command name, an optional payload string and an ack flag. It
 * converts itself to and from JSON with the shared Gson from ServiceGenerator, using the
 * SerializedName keys. Constructors take either an enum, stored by its toString, or a raw name.
 */
package com.fenvilix.healthchecker.ui.plays.remote.dto;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.healthchecker.ui.plays.remote.enums.Command;

import java.io.Serializable;

/**
 * Simple way to be able to send both info to and from the Target and buddy
 */

public class CommandDTO implements Serializable {


    @SerializedName("command")
    private String command;

    @SerializedName("payload")
    private String payload;

    @SerializedName("ack")
    private boolean ack;

    /**
     * Any enum is accepted, but getCommandEnum maps back only names of Command constants.
     */
    public CommandDTO(Enum command) {
        this.command = command.toString();
    }

    public CommandDTO(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public boolean isAck() {
        return ack;
    }

    public void setAck(boolean ack) {
        this.ack = ack;
    }

    public Command getCommandEnum() {
        // valueOf throws IllegalArgumentException for a name matching no constant, and
        // NullPointerException when the name is null, such as JSON without a command key.
        return Command.valueOf(command);
    }

    @Override
    public String toString() {

        return "CommandDTO{" +
                "command='" + command + '\'' +
                ", payload='" + payload + '\'' +
                ", ack=" + ack +
                '}';
    }

    public String toJson() {
        return ServiceGenerator.getGson().toJson(this);
    }

    /**
     * Gson returns null for null or empty input.
     */
    public static CommandDTO fromJson(String json) {
        return ServiceGenerator.getGson().fromJson(json, CommandDTO.class);
    }
}
