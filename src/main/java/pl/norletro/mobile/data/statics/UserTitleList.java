/*
 * Maps the symbols MR and MRS to localized labels; getUserTitle scans a freshly built array by
 * exact, case-sensitive symbol and returns null when none matches.
 */
package pl.norletro.mobile.data.statics;

import android.content.Context;

import pl.norletro.mobile.R;
import pl.norletro.mobile.model.UserTitle;

public class UserTitleList {
    public static UserTitle[] getUserTitles(Context c) {
        return new UserTitle[] {
                new UserTitle("MR", c.getString(R.string.user_title_m)),
                new UserTitle("MRS", c.getString(R.string.user_title_f)) };
    }

    public static UserTitle getUserTitle(Context c, String symbol) {
        for (UserTitle ut : getUserTitles(c)) {
            if (ut.getSymbol().equals(symbol)) {
                return ut;
            }
        }
        return null;
    }
}
