/*
 * Gson-mapped result for one image: file name, session id, two crack flags, two percentages, the
 * raw image bytes and a list of ImageInfoException entries. The fields are package-private with
 * plain accessors, except isCracked, which merges the two flags.
 */
package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageInfo implements Serializable{

    @SerializedName("FileName")
    String filename;

    @SerializedName("SessionId")
    String sessionId;

    @SerializedName("Cracked")
    Boolean cracked;

    @SerializedName("Vize")
    Boolean vize;

    @SerializedName("CrackPercentage")
    Double crackPercentage;

    @SerializedName("OtherPercentage")
    Double otherPercentage;

    /**
     * By default Gson writes a byte[] as a JSON array of numbers, one per byte.
     */
    @SerializedName("BytesImage")
    byte[] bytesImage;

    @SerializedName("Exceptions")
    ArrayList<ImageInfoException> exceptions;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Merges the two flags: if one is null the other is returned, and if both are set they are
     * ORed. So cracked false with vize true gives true, and the result is null only when both are
     * null.
     */
    public Boolean isCracked() {
        if(vize == null)
            return cracked;
        else
            return cracked == null ? vize : cracked || vize;
    }

    /**
     * Returns the cracked flag alone and ignores vize.
     */
    public Boolean getCracked() {
        return cracked;
    }

    public void setCracked(Boolean cracked) {
        this.cracked = cracked;
    }

    public Boolean getVize() {
        return vize;
    }

    public void setVize(Boolean vize) {
        this.vize = vize;
    }

    public Double getCrackPercentage() {
        return crackPercentage;
    }

    public void setCrackPercentage(Double crackPercentage) {
        this.crackPercentage = crackPercentage;
    }

    public Double getOtherPercentage() {
        return otherPercentage;
    }

    public void setOtherPercentage(Double otherPercentage) {
        this.otherPercentage = otherPercentage;
    }

    public byte[] getBytesImage() {
        return bytesImage;
    }

    public void setBytesImage(byte[] bytesImage) {
        this.bytesImage = bytesImage;
    }

    public ArrayList<ImageInfoException> getExceptions() {
        return exceptions;
    }

    public void setExceptions(ArrayList<ImageInfoException> exceptions) {
        this.exceptions = exceptions;
    }
}
