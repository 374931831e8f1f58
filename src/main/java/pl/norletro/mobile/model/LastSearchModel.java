/*
 * Holds one saved search read from JSON: an id and its travel data. Its toString ends with a
 * newline, so several entries print one per line.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

public class LastSearchModel {
    @SerializedName("id") private Long id;
    @SerializedName("travel") private TravelData travelData;

    /**
     * Getter for {@link #id}
     *
     * @return ID
     */
    public long getId() {
        // Unboxes the Long id, so a missing id makes this call throw NullPointerException.
        return id;
    }

    /**
     * Gets travel data
     *
     * @return Travel data
     */
    public TravelData getTravelData() {
        return travelData;
    }

    @Override
    public String toString() {
        return "LastSearchModel{" +
                "id=" + id +
                ", travelData=" + travelData +
                "}\n";
    }
}
