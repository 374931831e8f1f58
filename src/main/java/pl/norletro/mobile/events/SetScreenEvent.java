package pl.norletro.mobile.events;

/**
 * Asks MainActivity to show a screen (its screen ids) and the menu to highlight it. The fragment
 * swap waits time milliseconds, so the drawer can close first.
 */
public class SetScreenEvent {

    private int screen;
    private long time = 300L;

    public SetScreenEvent(int screen) {
        this.screen = screen;
    }

    public SetScreenEvent(int screen, long time) {
        this.screen = screen;
        this.time = time;
    }

    public int getScreen() {
        return screen;
    }

    public long getTime() {
        return time;
    }
}
