/*
 * Hides the soft keyboard attached to the window whose token is passed, using the system input
 * method service with no flags.
 */
package pl.norletro.mobile.utils;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

public class KeyboardHelper {

    public static void hideKeyboard(Context context, IBinder windowId){
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(windowId, 0);
    }
}
