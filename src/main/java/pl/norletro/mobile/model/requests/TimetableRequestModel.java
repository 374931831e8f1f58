/*
 * Bundles a timetable query, a route plus departure and return date bounds, a language code and a
 * change count, for Gson to write under the keys in its SerializedName annotations. All values
 * come in through the single constructor, and the setters allow later edits.
 */
package pl.norletro.mobile.model.requests;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class TimetableRequestModel {

    @SerializedName("departureAirport")
    private String departureAirport;
    @SerializedName("destinationAirport")
    private String destinationAirport;
    /**
     * departureDateFrom and departureDateTo bound the departure dates, and the return pair does
     * the same for return dates; nothing here checks that From comes before To.
     */
    @SerializedName("departureDateFrom")
    private Date departureDateFrom;
    @SerializedName("departureDateTo")
    private Date departureDateTo;
    @SerializedName("returnDateFrom")
    private Date returnDateFrom;
    /**
     * The Java name is returneDateTo, as are its getter and setter, but the JSON key is
     * returnDateTo, so renaming the field leaves the output unchanged while the key must stay as
     * written.
     */
    @SerializedName("returnDateTo")
    private Date returneDateTo;
    @SerializedName("languageCode")
    private String languageCode;
    @SerializedName("changes")
    private int changes;

    public String getDepartureAirport() {
        return departureAirport;
    }

    public void setDepartureAirport(String departureAirport) {
        this.departureAirport = departureAirport;
    }

    public String getDestinationAirport() {
        return destinationAirport;
    }

    public void setDestinationAirport(String destinationAirport) {
        this.destinationAirport = destinationAirport;
    }

    public Date getDepartureDateFrom() {
        return departureDateFrom;
    }

    public void setDepartureDateFrom(Date departureDateFrom) {
        this.departureDateFrom = departureDateFrom;
    }

    public Date getDepartureDateTo() {
        return departureDateTo;
    }

    public void setDepartureDateTo(Date departureDateTo) {
        this.departureDateTo = departureDateTo;
    }

    public Date getReturnDateFrom() {
        return returnDateFrom;
    }

    public void setReturnDateFrom(Date returnDateFrom) {
        this.returnDateFrom = returnDateFrom;
    }

    public Date getReturneDateTo() {
        return returneDateTo;
    }

    public void setReturneDateTo(Date returneDateTo) {
        this.returneDateTo = returneDateTo;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public int getChanges() {
        return changes;
    }

    public void setChanges(int changes) {
        this.changes = changes;
    }

    /**
     * creates request data model
     */

    public TimetableRequestModel(String departureAirport, String destinationAirport, Date departureDateFrom, Date departureDateTo, Date returnDateFrom, Date returneDateTo, String languageCode, int changes) {
        // Arguments follow the field order; the two airport strings and the four dates share
        // types, so swapping any of them compiles and silently sends the wrong values.
        this.departureAirport = departureAirport;
        this.destinationAirport = destinationAirport;
        this.departureDateFrom = departureDateFrom;
        this.departureDateTo = departureDateTo;
        this.returnDateFrom = returnDateFrom;
        this.returneDateTo = returneDateTo;
        this.languageCode = languageCode;
        this.changes = changes;
    }
}
