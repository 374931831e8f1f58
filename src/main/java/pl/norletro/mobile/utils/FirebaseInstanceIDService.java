/*
 * Runs when Firebase issues or refreshes this install's registration token and hands the token to
 * the Adobe Mobile Config as its push identifier.
 */
package pl.norletro.mobile.utils;

import com.adobe.mobile.Config;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        sendTokenToServers(refreshedToken);
    }

    private void sendTokenToServers(String refreshedToken) {
        Config.setPushIdentifier(refreshedToken);
    }
}
