/*
 * Holds the eligibility rules of a promotion as parsed by Gson: direction, passenger count limits
 * per category and in total, fare, classes of service, travel periods and allowed routes. The
 * route list drives three queries. getDepartureAirports lists the distinct departure airports,
 * getDestinationAirports lists the destinations reachable from one of them, and isValidRoute
 * checks a pair against that second list. A route with no departure airport matches every
 * departure in these queries.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;

public class PromotionConditions {

    @SerializedName("direction")
    private String direction;
    /**
     * The Min counts start at 0 and keep that value when Gson builds the object through the
     * implicit no-argument constructor and finds no key for them. The Max counts have no default
     * and stay null then.
     */
    @SerializedName("paxAdultMin")
    private Integer paxAdultMin = 0;
    @SerializedName("paxAdultMax")
    private Integer paxAdultMax;
    @SerializedName("paxChildMin")
    private Integer paxChildMin = 0;
    @SerializedName("paxChildMax")
    private Integer paxChildMax;
    @SerializedName("paxInfantMin")
    private Integer paxInfantMin = 0;
    @SerializedName("paxInfantMax")
    private Integer paxInfantMax;
    @SerializedName("paxYouthMin")
    private Integer paxYouthMin = 0;
    @SerializedName("paxYouthMax")
    private Integer paxYouthMax;
    @SerializedName("paxSeniorMin")
    private Integer paxSeniorMin = 0;
    @SerializedName("paxSeniorMax")
    private Integer paxSeniorMax;
    @SerializedName("paxMin")
    private Integer paxMin = 0;
    @SerializedName("paxMax")
    private Integer paxMax;
    @SerializedName("fare")
    private String fare;
    /**
     * Null here makes all three airport queries take their null or permissive branches.
     */
    @SerializedName("route")
    private ArrayList<PromotionRoute> promotionRoutes;
    @SerializedName("classOfService")
    private ArrayList<String> classList;
    @SerializedName("travelPeriod")
    private ArrayList<PromotionTravelPeriod> travelPeriods;


    public Integer getPaxAdultMax() {
        return paxAdultMax;
    }

    public void setPaxAdultMax(Integer paxAdultMax) {
        this.paxAdultMax = paxAdultMax;
    }

    public Integer getPaxAdultMin() {
        return paxAdultMin;
    }

    public void setPaxAdultMin(Integer paxAdultMin) {
        this.paxAdultMin = paxAdultMin;
    }

    public Integer getPaxChildMax() {
        return paxChildMax;
    }

    public void setPaxChildMax(Integer paxChildMax) {
        this.paxChildMax = paxChildMax;
    }

    public Integer getPaxChildMin() {
        return paxChildMin;
    }

    public void setPaxChildMin(Integer paxChildMin) {
        this.paxChildMin = paxChildMin;
    }

    public Integer getPaxInfantMax() {
        return paxInfantMax;
    }

    public void setPaxInfantMax(Integer paxInfantMax) {
        this.paxInfantMax = paxInfantMax;
    }

    public Integer getPaxInfantMin() {
        return paxInfantMin;
    }

    public void setPaxInfantMin(Integer paxInfantMin) {
        this.paxInfantMin = paxInfantMin;
    }

    public Integer getPaxYouthMax() {
        return paxYouthMax;
    }

    public void setPaxYouthMax(Integer paxYouthMax) {
        this.paxYouthMax = paxYouthMax;
    }

    public Integer getPaxYouthMin() {
        return paxYouthMin;
    }

    public void setPaxYouthMin(Integer paxYouthMin) {
        this.paxYouthMin = paxYouthMin;
    }

    public Integer getPaxSeniorMax() {
        return paxSeniorMax;
    }

    public void setPaxSeniorMax(Integer paxSeniorMax) {
        this.paxSeniorMax = paxSeniorMax;
    }

    public Integer getPaxSeniorMin() {
        return paxSeniorMin;
    }

    public void setPaxSeniorMin(Integer paxSeniorMin) {
        this.paxSeniorMin = paxSeniorMin;
    }

    public Integer getPaxMax() {
        return paxMax;
    }

    public void setPaxMax(Integer paxMax) {
        this.paxMax = paxMax;
    }

    public Integer getPaxMin() {
        return paxMin;
    }

    public void setPaxMin(Integer paxMin) {
        this.paxMin = paxMin;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public ArrayList<PromotionRoute> getPromotionRoutes() {
        return promotionRoutes;
    }

    public void setPromotionRoutes(ArrayList<PromotionRoute> promotionRoutes) {
        this.promotionRoutes = promotionRoutes;
    }

    public String getFare() {
        return fare;
    }

    public void setFare(String fare) {
        this.fare = fare;
    }

    public ArrayList<String> getClassList() {
        return classList;
    }

    public void setClassList(ArrayList<String> classList) {
        this.classList = classList;
    }

    public ArrayList<PromotionTravelPeriod> getTravelPeriods() {
        return travelPeriods;
    }

    public void setTravelPeriods(ArrayList<PromotionTravelPeriod> travelPeriods) {
        this.travelPeriods = travelPeriods;
    }

    /**
     * Returns null when there are no routes. Otherwise it returns each non-null departure airport
     * once, with duplicates found by Airport.equals, sorted by Airport's natural order. An empty
     * route list yields an empty list, not null.
     */
    public ArrayList<Airport> getDepartureAirports() {
        ArrayList<Airport> airportList = null;
        if (promotionRoutes != null) {
            airportList = new ArrayList<Airport>();
            for (PromotionRoute promotionRoute : promotionRoutes) {
                if (!airportList.contains(promotionRoute.getDepartureAirport()) && promotionRoute.getDepartureAirport() != null) {
                    airportList.add(promotionRoute.getDepartureAirport());
                }
            }
            Collections.sort(airportList);
        }
        return airportList;
    }

    /**
     * Returns null when there are no routes or no departure is given. Otherwise it takes routes
     * whose departure equals the given airport or is null, and collects their non-null
     * destinations once each, sorted. Example: with routes A to B, null to C and D to E, departure
     * A gives B and C in Airport order, and departure D gives C and E.
     */
    public ArrayList<Airport> getDestinationAirports(Airport departureAirport) {
        ArrayList<Airport> airportList = null;
        if (promotionRoutes != null && departureAirport != null) {
            airportList = new ArrayList<Airport>();
            for (PromotionRoute promotionRoute : promotionRoutes) {
                if ((promotionRoute.getDepartureAirport() == null || departureAirport.equals(promotionRoute.getDepartureAirport())) && promotionRoute.getDestinationAirport() != null) {
                    if (!airportList.contains(promotionRoute.getDestinationAirport())) {
                        airportList.add(promotionRoute.getDestinationAirport());
                    }
                }
            }
            Collections.sort(airportList);
        }
        return airportList;
    }

    /**
     * A null destination list, meaning no routes or a null departure, accepts any pair. Otherwise
     * the arrival must appear in the list, which is built twice here. An empty list rejects every
     * arrival; for example, departure X with routes only from A gives an empty list and false.
     */
    public boolean isValidRoute(Airport departureAirport, Airport arrivalAirport) {
        if (getDestinationAirports(departureAirport) != null) {
            for (Airport airport : getDestinationAirports(departureAirport)) {
                if (airport != null && airport.equals(arrivalAirport)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
}
