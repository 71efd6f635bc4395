/*
 * Process-wide wrapper around the "CankayaBelediyesi" SharedPreferences file. It stores the
 * logged-in user as Gson JSON, a per-user token, a Firebase token and a rotating background-image
 * index. Every setter commits synchronously. Login state comes from the "currentUser" entry, where
 * the "-" marker means nobody is logged in.
 */
package bel.cankayabelediyesi;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class SP {
    public static final int NOP = -1;


    private static SP instance;
    private String SPONAME = "CankayaBelediyesi";
    public Context cnt;
    SharedPreferences userInformations;
    SharedPreferences.Editor userInfoEditor;
    Gson gson = new Gson();
    public static final String NOPSTR = "-";



    int[] bgImages={R.drawable.park1,R.drawable.park2,R.drawable.park3,R.drawable.park4,R.drawable.park5,
            R.drawable.park6,R.drawable.park7};

    private SP(Context context) {
        cnt = context;
        userInformations = context.getSharedPreferences(SPONAME, Context.MODE_PRIVATE);
        userInfoEditor = userInformations.edit();
    }

    public static SP getInstance(Context context) {
        // The first caller's context is kept for the life of the process; contexts passed in later
        // calls are ignored.
        if (instance == null)
            instance = new SP(context);
        return instance;
    }

    public void deleteSharedPref() {
        userInfoEditor.clear();
        userInfoEditor.commit();
    }

    public boolean isUserLogin() {
        boolean login = true;
        if (userInformations.getString("currentUser", NOPSTR).equals(NOPSTR)) {
            login = false;
        }
        return login;
    }

    public void setToken(String tkn) {
        // The key is "tkn" plus the user id, so a current user must be set first, because
        // getCurrentUser returns null otherwise.
        userInfoEditor.putString("tkn"+getCurrentUser().id, tkn);
        userInfoEditor.commit();
    }

    public String getToken() {
        return userInformations.getString("tkn"+getCurrentUser().id, NOPSTR);
    }

    public void logout() {
        // The token is cleared first because its key needs the user id, which the next line
        // erases.
        setToken(NOPSTR);
        userInfoEditor.putString("currentUser", NOPSTR);
        userInfoEditor.commit();
    }

    public void setCurrentUser(User user) {
        userInfoEditor.putString("currentUser", gson.toJson(user));
        userInfoEditor.commit();
    }

    public int getNextBgImage(){
        // Counts down through bgImages and wraps. With no stored value, 0-1 = -1, so index 6 is
        // stored and returned; later calls give 5, 4 … 0 and then 6 again.
        int i=userInformations.getInt("lastImage",0)-1;
        if(i<0){
            userInfoEditor.putInt("lastImage",bgImages.length-1);
            userInfoEditor.commit();
            return bgImages[bgImages.length-1];
        }else {
            userInfoEditor.putInt("lastImage",i);
            userInfoEditor.commit();
            return bgImages[i];
        }
    }

    public User getCurrentUser() {
        String userString = userInformations.getString("currentUser", NOPSTR);
        if (userString.equals(NOPSTR))
            return null;
        return gson.fromJson(userString, User.class);
    }

    public void setFirebaseToken(String token) {
        userInfoEditor.putString("firebaseToken",token);
        userInfoEditor.commit();
    }

    public String getFirebaseToken() {
        return userInformations.getString("firebaseToken", NOPSTR);
    }
}
