/*
 * Wraps a single card name so it can be listed and filtered through Filterable. Equality and
 * hashing depend only on that name.
 */
package pl.norletro.mobile.model;

import java.io.Serializable;

import pl.norletro.mobile.interfaces.Filterable;

public class LoungeCard implements Serializable, Filterable{
    private String cardName;

    public LoungeCard(String cardName) {
        this.cardName = cardName;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    @Override
    public String getName() {
        return getCardName();
    }

    @Override
    public int getId() {
        // Every card reports id 0, so the id cannot distinguish cards.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LoungeCard that = (LoungeCard) o;

        // Two cards are equal when their names are equal or both null, so a HashSet of cards keeps
        // one entry per name.
        if (cardName != null ? !cardName.equals(that.cardName) : that.cardName != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the name's hash, or 0 for a null name, which keeps it consistent with equals.
        return cardName != null ? cardName.hashCode() : 0;
    }
}
