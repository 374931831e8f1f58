/*
 * Pairs a Filterable with an int target. The constructor sets both, and the setters can replace
 * either afterwards, with no check on null or range.
 */
package pl.norletro.mobile.events;

import pl.norletro.mobile.interfaces.Filterable;

public class FilterableSelectedEvent {

    public Filterable getFilterable() {
        return filterable;
    }

    public void setFilterable(Filterable filterable) {
        this.filterable = filterable;
    }

    private Filterable filterable;

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    private int target;

    public FilterableSelectedEvent(Filterable filterable, int target) {
        this.filterable = filterable;
        this.target = target;
    }
}
