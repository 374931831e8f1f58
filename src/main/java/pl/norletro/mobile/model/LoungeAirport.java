/*
 * Describes one airport and its lounges, read from JSON: a short name, a full name shown through
 * Filterable, the lounges under the key slaveElems, and the card names available at that airport.
 * Card names are held as strings and wrapped in LoungeCard by the accessors, just as Lounge does.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import pl.norletro.mobile.interfaces.Filterable;

public class LoungeAirport implements Serializable, Filterable {
    @SerializedName("name") private String airportName;
    @SerializedName("fullName") private String fullname;
    @SerializedName("slaveElems") private ArrayList<Lounge> loungeList;
    @SerializedName("allCards") private ArrayList<String> allCards;

    public LoungeAirport() {
    }

    /**
     * Returns a fresh list of new wrappers on every call, so edits to it do not reach the stored
     * names. A null stored list throws NullPointerException.
     */
    public ArrayList<LoungeCard> getAllCards() {
        ArrayList<LoungeCard> loungeCards = new ArrayList<>();
        for(String lc : allCards){
            loungeCards.add(new LoungeCard(lc));
        }
        return loungeCards;
    }

    public void setAllCards(ArrayList<LoungeCard> allCards) {
        this.allCards = new ArrayList<>();
        for(LoungeCard lc: allCards){
            this.allCards.add(lc.getCardName());
        }
    }

    public String getAirportName() {
        return airportName;
    }

    public void setAirportName(String airportName) {
        this.airportName = airportName;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public ArrayList<Lounge> getLoungeList() {
        // Returns the stored list itself, so changes made to it alter this airport.
        return loungeList;
    }

    public void setLoungeList(ArrayList<Lounge> loungeList) {
        this.loungeList = loungeList;
    }

    /**
     * @return Name to display
     */
    @Override
    public String getName() {
        return getFullname();
    }

    /**
     * @return Id of an instance.
     */
    @Override
    public int getId() {
        // Fixed at 0 for every airport, so the id cannot distinguish two airports.
        return 0;
    }
}
