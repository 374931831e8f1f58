/*
 * Three distance categories, each bound to the identical JSON string.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

public enum Distance {
    @SerializedName("SHORT")
    SHORT,
    @SerializedName("DOMESTIC")
    DOMESTIC,
    @SerializedName("LONG")LONG}
