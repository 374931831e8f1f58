/*
 * Read-only promoted route filled by Gson: two airports, a direction string, travel classes and
 * two prices. Being Serializable, it can travel in a Bundle, which also serializes the two Airport
 * objects.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A promoted route. direction is ONE-WAY, ROUND-TRIP or EACH-WAY; routeClass holds travel class
 * symbols; promotionalPrice 0 means the route has no promotional price.
 */
public class PromotionRoute implements Serializable {
    @SerializedName("departureAirport") private Airport departureAirport;
    @SerializedName("destinationAirport") private Airport destinationAirport;
    /**
     * Plain text, so checks against ONE-WAY, ROUND-TRIP or EACH-WAY must use string equality, not
     * ==.
     */
    @SerializedName("direction") private String direction;
    /**
     * Null when the reply omits the key, not an empty list.
     */
    @SerializedName("routeClass") private ArrayList<String> routeClass;
    @SerializedName("price") private double price;
    /**
     * A missing key also leaves 0.0, because Gson skips absent fields and the primitive keeps its
     * default, so an absent price and a zero price read the same.
     */
    @SerializedName("promotionalPrice") private double promotionalPrice;

    public Airport getDepartureAirport() {
        return departureAirport;
    }

    public Airport getDestinationAirport() {
        return destinationAirport;
    }

    public String getDirection() {
        return direction;
    }

    public ArrayList<String> getRouteClass() {
        return routeClass;
    }

    public double getPrice() {
        return price;
    }

    public double getPromotionalPrice() {
        return promotionalPrice;
    }
}
