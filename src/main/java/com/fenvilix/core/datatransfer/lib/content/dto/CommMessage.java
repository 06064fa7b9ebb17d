/*
 * Plain text message sent as a single Msg element inside the standard envelope; reading gives an
 * empty string when Msg is absent.
 */
package com.fenvilix.core.datatransfer.lib.content.dto;

public class CommMessage extends DtoBase {
    private String msg;

    public CommMessage() {
    }

    public CommMessage(String data) {
        super(data);
    }

    @Override
    public void deserialize(String data) {
        this.msg = getString("Msg", data);
    }

    @Override
    public String serialize() {
        StringBuilder sb = new StringBuilder();
        // The text is inserted as-is, without escaping.
        sb.append("<Msg>").append(this.msg).append("</Msg>");
        return wrap(sb.toString());
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
