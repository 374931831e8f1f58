/*
 * Maps each supported market code to a string resource and converts between the two by comparing
 * localized text.
 */
package pl.norletro.mobile.enums;

import android.content.Context;

import pl.norletro.mobile.R;

public enum MarketCodeEnum {
    PL(R.string.pl), US(R.string.us), CA(R.string.ca), DE(R.string.de),
    FR(R.string.fr), GB(R.string.gb);

    public int getResId() {
        return resId;
    }

    private int resId;

    MarketCodeEnum(int resId) {
        this.resId = resId;
    }

    /**
     * Returns the first constant whose resource text equals the argument. A null or unmatched
     * string falls back to PL.
     */
    public static MarketCodeEnum fromString(String string, Context context) {
        for (MarketCodeEnum mce : MarketCodeEnum.values()) {
            if (context.getString(mce.getResId()).equals(string))
                return mce;
        }
        return PL;
    }

    /**
     * The result follows declaration order, so index i corresponds to values()[i], six entries in
     * total.
     */
    public static String[] valuesAsString(Context context) {
        String[] strings = new String[MarketCodeEnum.values().length];
        for (int i = 0; i < MarketCodeEnum.values().length; i++) {
            strings[i] = context.getString(MarketCodeEnum.values()[i].getResId());
        }
        return strings;
    }
}
