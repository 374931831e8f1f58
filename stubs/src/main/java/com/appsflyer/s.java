// Stand-in for the AppsFlyer SDK's obfuscated holder of the attribution callback interface.
package com.appsflyer;

import java.util.Map;

interface s {

    interface c {
        void ˊ(Map<String, String> map);

        void ˎ(String error);
    }
}
