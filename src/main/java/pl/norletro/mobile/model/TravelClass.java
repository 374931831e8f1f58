/*
 * Pairs a travel class symbol with its class name so it can be offered through the Filterable
 * interface and stored with Java serialization.
 */
package pl.norletro.mobile.model;

import java.io.Serializable;

import pl.norletro.mobile.interfaces.Filterable;

/**
 * getName gives the class name. getId is always 0; two travel classes are equal when their
 * symbols are.
 */
public class TravelClass implements Filterable, Serializable{

    /**
     * Identity rests on the symbol alone: it must be non-null, since equals and hashCode
     * dereference it, and changing it after the object is put in a hash set or map breaks lookup.
     */
    private String symbol;
    private String className;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public TravelClass(String symbol, String className){
        this.symbol = symbol;
        this.className = className;
    }

    @Override
    public String getName() {
        return getClassName();
    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TravelClass && symbol.equals(((TravelClass) o).symbol);
    }

    @Override
    public int hashCode() {
        return symbol.hashCode();
    }
}
