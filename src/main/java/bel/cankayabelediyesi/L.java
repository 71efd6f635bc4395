/*
 * Debug logging helpers that write under the tag "MunicipalityApp". The numeric overloads prefix
 * the value with ">>", and the ServerResponse overload prints the status and body between marker
 * lines.
 */
package bel.cankayabelediyesi;

import android.util.Log;

public class L {
    static public void l(String log){
        Log.d("MunicipalityApp",""+log);
    }

    static public void l(int log){
        l(">>"+log);
    }

    static public void l(float log){
        l(">>"+log);
    }

    static public void l(double log){
        l(">>"+log);
    }

    public static void l(ServerResponse serverResponse) {
        l("--ServerResponse--");
        l("StatusCode:"+serverResponse.statusCode);
        l("Entity:"+serverResponse.entity);
        l("----------");
    }
}
