package bel.cankayabelediyesi;

import com.google.firebase.messaging.FirebaseMessagingService;

public class ServiceFirebaseMessaging extends FirebaseMessagingService {

    // The push service hands over a new token; sign-up sends it (SendFirebaseTokenTask)
    @Override
    public void onNewToken(String token) {
        SP.getInstance(this).setFirebaseToken(token);
    }
}
