package stubs;

/**
 * Stand-in for the payment service that a VIP purchase goes through (the app's pay order with
 * its payment provider): no payment can be made here, so every order answers unpaid, on the main
 * thread. Only code among the tests may make a user VIP (on the user server stand-in).
 */
public final class VipPay {

    public interface Callback {
        void onResult(boolean paid);
    }

    public static void pay(String userId, Callback callback) {
        AdPlaceholder.MAIN.post(() -> callback.onResult(false));
    }
}
