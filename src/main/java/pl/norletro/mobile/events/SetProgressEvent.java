/*
 * Carries one boolean state, fixed in the constructor and read through isState.
 */
package pl.norletro.mobile.events;

public class SetProgressEvent {

    private boolean state;

    public SetProgressEvent(boolean state) {
        this.state = state;
    }

    public boolean isState() {
        return state;
    }
}
