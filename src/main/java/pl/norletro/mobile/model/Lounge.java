/*
 * Describes one airport lounge read from JSON: opening hours, location text, map and image links,
 * three yes-or-no amenities, and the card names it lists. Cards are stored as plain strings,
 * matching the JSON, and converted to and from LoungeCard objects in the accessors, so callers
 * only handle LoungeCard.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Lounge implements Serializable {
    @SerializedName("openHours") private String openHours;
    @SerializedName("localization") private String localization;
    @SerializedName("mapLink") private String mapLink;
    @SerializedName("name") private String name;
    @SerializedName("img") private String img;
    /**
     * Boolean objects rather than primitives, so a missing key leaves null, which callers must
     * handle apart from false.
     */
    @SerializedName("invitations") private Boolean invitations;
    @SerializedName("computers") private Boolean computers;
    @SerializedName("wifi") private Boolean wifi;
    @SerializedName("cards") private ArrayList<String> cardNames;

    public Lounge() {
    }

    /**
     * Builds a new list of new LoungeCard wrappers on every call, so editing the returned list
     * does not change the stored names. A null stored list throws NullPointerException.
     */
    public ArrayList<LoungeCard> getCardNames() {
        ArrayList<LoungeCard> loungeCards = new ArrayList<>();
        for (String lc : cardNames) {
            loungeCards.add(new LoungeCard(lc));
        }
        return loungeCards;
    }

    /**
     * Replaces the stored names with the cards' names, in order. Duplicates are kept, an empty
     * input stores an empty list, and null input throws.
     */
    public void setCardNames(ArrayList<LoungeCard> allCards) {
        cardNames = new ArrayList<>();
        for (LoungeCard lc : allCards) {
            cardNames.add(lc.getCardName());
        }
    }

    public String getOpenHours() {
        return openHours;
    }

    public void setOpenHours(String openHours) {
        this.openHours = openHours;
    }

    public String getLocalization() {
        return localization;
    }

    public void setLocalization(String localization) {
        this.localization = localization;
    }

    public String getMapLink() {
        return mapLink;
    }

    public void setMapLink(String mapLink) {
        this.mapLink = mapLink;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public Boolean getInvitations() {
        return invitations;
    }

    public void setInvitations(Boolean invitations) {
        this.invitations = invitations;
    }

    public Boolean getComputers() {
        return computers;
    }

    public void setComputers(Boolean computers) {
        this.computers = computers;
    }

    public Boolean getWifi() {
        return wifi;
    }

    public void setWifi(Boolean wifi) {
        this.wifi = wifi;
    }
}
