/*
 * Gson-mapped connection in one direction, with a departure date kept as a "yyyy-MM-dd" string and
 * a list of Flight legs. The date accessors convert between that string and java.util.Date.
 * getYear and getDayOfYear read the first flight and cache the result. selected, year and
 * dayOfYear are local state left out of equals and hashCode, which compare direction, date string,
 * changes and flights.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Connection{

    @SerializedName("direction")
    private String direction;

    @SerializedName("departureDate")
    private String departureDate;
    /**
     * One formatter per instance, since SimpleDateFormat keeps internal state while parsing and
     * formatting.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @SerializedName("numberOfChanges")
    private int numberOfChanges;

    @SerializedName("flight")
    private ArrayList<Flight> flightList;

    /**
     * Index set by callers through setSelected; 0 until changed.
     */
    private int selected = 0;
    /**
     * Cache for getYear and getDayOfYear, where 0 means not yet computed.
     */
    private int year = 0;
    private int dayOfYear = 0;

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    /**
     * Parses the stored string with the "yyyy-MM-dd" pattern into midnight of that day in the
     * default time zone.
     */
    public Date getDepartureDate() {
        Date convertedDate = null;
        try {
            convertedDate = dateFormat.parse(departureDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertedDate;
    }

    public void setDepartureDate(Date departureDate) {
        // Stores only the calendar day, so any time of day in the given Date is dropped.
        this.departureDate = dateFormat.format(departureDate);
    }

    public int getNumberOfChanges() {
        return numberOfChanges;
    }

    public void setNumberOfChanges(int numberOfChanges) {
        this.numberOfChanges = numberOfChanges;
    }

    public ArrayList<Flight> getFlightList() {
        return flightList;
    }

    public void setFlightList(ArrayList<Flight> flightList) {
        this.flightList = flightList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Connection that = (Connection) o;

        // Compares the raw date string, not a parsed Date, and ignores selected and the cached
        // year and day.
        if (numberOfChanges != that.numberOfChanges) return false;
        if (departureDate != null ? !departureDate.equals(that.departureDate) : that.departureDate != null)
            return false;
        if (direction != null ? !direction.equals(that.direction) : that.direction != null) return false;
        return !(flightList != null ? !flightList.equals(that.flightList) : that.flightList != null);

    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal connections hash the same.
        int result = direction != null ? direction.hashCode() : 0;
        result = 31 * result + (departureDate != null ? departureDate.hashCode() : 0);
        result = 31 * result + numberOfChanges;
        result = 31 * result + (flightList != null ? flightList.hashCode() : 0);
        return result;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public boolean isOutbound(){
        // Case-sensitive match on "outbound"; requires direction to be non-null.
        return getDirection().equals("outbound");
    }

    public boolean isInbound(){
        // Same exact, case-sensitive check for "inbound", so a connection with any other direction
        // is neither.
        return getDirection().equals("inbound");
    }

    public int getYear(){
        // Computed lazily from the first flight's departure date and then cached. It requires a
        // non-empty flight list, and a computed value of 0 is recomputed on the next call.
        if(year == 0)
            year = getFlightList().get(0).getDepartureDate().getYear();
        return year;
    }

    public int getDayOfYear(){
        // Same caching as getYear, using the day of the year of the first flight's departure date.
        if(dayOfYear == 0)
            dayOfYear = getFlightList().get(0).getDepartureDate().getDayOfYear();
        return dayOfYear;
    }

}
