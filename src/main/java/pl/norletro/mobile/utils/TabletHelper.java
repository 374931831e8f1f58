package pl.norletro.mobile.utils;

import android.content.Context;

import pl.norletro.mobile.R;

/**
 * Klasa do obsługi wyświetlania wersji na tablety
 */
public class TabletHelper {

    /**
     * Sprawdza czy jest to wersja tablet
     * @param context Kontekst
     * @return Czy tablet
     */
    public static boolean isTablet(Context context){
        return context != null ? context.getResources().getBoolean(R.bool.tablet) : false;
    }

    /**
     * Sprawdza czy w wersji na tablet menu_alone jest częścią main - activity.
     * @param context - kontekst
     * @return Czy menu_alone jest na osobnej kolumnie
     */
    public static boolean isMenuIntegrated(Context context) {
        return  context != null ? context.getResources().getBoolean(R.bool.menuIntegrated) : false;
    }

}
