/*
 * Gson-mapped airport entry in the check-in data, used as a Filterable list item. JSON key "name"
 * fills airportName and "fullName" fills airportfullname. The display name comes from the nested
 * details instead of either.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import pl.norletro.mobile.interfaces.Filterable;

public class CheckinAirport implements Serializable, Filterable{

    @SerializedName("name")
    private String airportName;

    @SerializedName("fullName")
    private String airportfullname;

    /**
     * Nested details object supplying the city and airport code that getName reads.
     */
    @SerializedName("details")
    private CheckinDetails checkinDetails;

    /**
     * JSON key "checkin" maps to the holder of URLs and phone number.
     */
    @SerializedName("checkin")
    private CheckinUrls checkinUrls;


    @Override
    public String getName() {
        // Requires checkinDetails to be set; builds "City [CODE]" from the details, e.g. city Oslo
        // and code OSL give "Oslo [OSL]".
        return checkinDetails.getCity() + " [" + checkinDetails.getAirportCode() + "]";
    }

    @Override
    public int getId() {
        // Returns 0 for every entry, as the other Filterable models here do.
        return 0;
    }

    public String getAirportName() {
        return airportName;
    }

    public void setAirportName(String airportName) {
        this.airportName = airportName;
    }

    public String getAirportfullname() {
        return airportfullname;
    }

    public void setAirportfullname(String airportfullname) {
        this.airportfullname = airportfullname;
    }

    public CheckinDetails getCheckinDetails() {
        return checkinDetails;
    }

    public void setCheckinDetails(CheckinDetails checkinDetails) {
        this.checkinDetails = checkinDetails;
    }

    public CheckinUrls getCheckinUrls() {
        return checkinUrls;
    }

    public void setCheckinUrls(CheckinUrls checkinUrls) {
        this.checkinUrls = checkinUrls;
    }


}
