/*
 * Contract for messages converted to and from their string form.
 */
package com.fenvilix.core.datatransfer.lib.content.dto;

public interface IDto {

    public abstract void deserialize(String data);

    public abstract String serialize();

}
