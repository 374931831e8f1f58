/*
 * Contract for list items that expose an integer id and a display name.
 */
package pl.norletro.mobile.interfaces;

public interface Filterable {


    public int getId();
    public String getName();

}
