package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A problem the server found with a screen test image.
 */
public class ImageInfoException implements Serializable {
    @SerializedName("Message")
    String message;
}
