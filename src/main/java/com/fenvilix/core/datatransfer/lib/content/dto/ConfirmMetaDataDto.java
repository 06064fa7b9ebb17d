/*
 * Yes/no flag exchanged as a Tx element holding 1 or 0.
 */
package com.fenvilix.core.datatransfer.lib.content.dto;

public class ConfirmMetaDataDto extends DtoBase {
    private boolean isRequested;

    public ConfirmMetaDataDto() {
    }

    public ConfirmMetaDataDto(String data) {
        super(data);
    }

    public ConfirmMetaDataDto(boolean tx) {
        isRequested = tx;
    }

    @Override
    public void deserialize(String data) {
        // Only 1 reads as true; a missing Tx gives 0 and so false.
        this.isRequested = (getInt("Tx", data) == 1);
    }

    @Override
    public String serialize() {
        return wrap("<Tx>" + (isRequested ? 1 : 0) + "</Tx>");
    }

    public boolean isRequested() {
        return this.isRequested;
    }

    public void setRequested(boolean tx) {
        this.isRequested = tx;
    }

}
