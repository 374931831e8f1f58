/*
 * Builds localized TravelClass options from string resources and filters them by symbols. The
 * symbols are either given directly or taken from the saved booker config for a pair of airport
 * distances. The full array is rebuilt, and its resources read again, on every call.
 */
package pl.norletro.mobile.data.statics;

import android.content.Context;

import java.util.ArrayList;

import pl.norletro.mobile.R;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.model.Airport;
import pl.norletro.mobile.model.BookerConfig;
import pl.norletro.mobile.model.TravelClass;

public class TravelClassList {

    /**
     * Order matters: index 0, symbol "E", is what getDefaultClass returns.
     */
    public static TravelClass[] getTravelClassList(Context c) {
        return new TravelClass[] {
                new TravelClass("E", c.getString(R.string.travel_class_economy)),
                new TravelClass("P", c.getString(R.string.travel_class_premium_class)),
                new TravelClass("B", c.getString(R.string.travel_class_economy_business)) };
    }

    /**
     * The result keeps the order of the full list, not of the given symbols. Unknown symbols are
     * skipped and a repeated symbol adds its class twice. Example: ["B","E"] gives [E, B], while
     * [] or ["X"] gives just E.
     */
    public static ArrayList<TravelClass> getTravelClassList(Context c, ArrayList<String> availableClassesSymbols) {
        ArrayList<TravelClass> travelClasses = new ArrayList<TravelClass>();
        for (TravelClass tc : getTravelClassList(c)) {
            for (String s : availableClassesSymbols) {
                if (s.equals(tc.getSymbol())) {
                    travelClasses.add(tc);
                }
            }
        }
        if (travelClasses.size() == 0) {
            // jesli nie zostala znaleziona lista klas dla pary, to zwroc domyslna
            travelClasses.add(getDefaultClass(c));
        }
        return travelClasses;
    }

    public static TravelClass getDefaultClass(Context c) {
        return getTravelClassList(c)[0];
    }

    /**
     * Uses the first config entry whose first distance equals the departure airport's and whose
     * second equals the arrival's. It returns null when no entry matches, which differs from the
     * filter's own default fallback.
     */
    public static ArrayList<TravelClass> getClassesList(Context c, Airport arrivalAirport,
            Airport departureAirport) {
        BookerConfig bookerConfig = SharedUserData.getInstance(c).getBookerConfig();
        ArrayList<TravelClass> travelClasses = null;

        // sprawdz dla odleglosci z jaka przyjedzie user, jaka mozna ustawic klase
        for (BookerConfig.TravelClassConfig tc : bookerConfig.getTravelClassConfig()) {
            if (tc.getAirportDistance1().equals(departureAirport.getDistance())
                    && tc.getAirportDistance2().equals(arrivalAirport.getDistance())) {
                travelClasses = TravelClassList.getTravelClassList(c, tc.getTravelClass());
                break;
            }
        }
        return travelClasses;
    }

    public static TravelClass findClassByCode(Context context, String code) {
        for (TravelClass tc : getTravelClassList(context)) {
            if (tc.getSymbol().equals(code)) {
                return tc;
            }
        }
        return null;
    }
}
