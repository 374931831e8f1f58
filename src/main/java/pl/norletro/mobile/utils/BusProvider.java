package pl.norletro.mobile.utils;

import com.squareup.otto.Bus;

/**
 * The one event bus of the app. Otto's default enforcer keeps posting and registering on the
 * main thread.
 */
public class BusProvider extends Bus {

    private static final BusProvider BUS = new BusProvider();

    private BusProvider() {
    }

    public static BusProvider getInstance() {
        return BUS;
    }
}
