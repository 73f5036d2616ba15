// Stand-in for the payment gateway that online payments are handed to (card, net banking and
// wallet checkout pages): a billing service that can't be had here. Every payment it is asked to
// authenticate ends unpaid, unless a test's own call has marked that payment as paid first.
package paymentgateway;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class PaymentGateway {

    /** The gateway's answer for one payment. */
    public interface Callback {
        void onResult(String trackId, boolean paid);
    }

    private static final Set<String> paidTrackIds = Collections.synchronizedSet(new HashSet<String>());
    private static final Map<String, Boolean> answers = Collections.synchronizedMap(new LinkedHashMap<String, Boolean>());

    /**
     * Authenticates the payment identified by trackId at checkoutUrl; the answer arrives on the
     * main thread. Without a test having called {@link #setPaid(String)} it is always unpaid.
     */
    public static void authenticate(String trackId, String checkoutUrl, String responseUrl, final Callback callback) {
        final String id = trackId == null ? "" : trackId;
        final boolean paid = paidTrackIds.contains(id);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answers.put(id, paid);
                callback.onResult(id, paid);
            }
        });
    }

    /** For tests: the answers given so far, by track id (true for paid), in the order given. */
    public static Map<String, Boolean> answers() {
        synchronized (answers) {
            return new LinkedHashMap<>(answers);
        }
    }

    /** For tests: forgets the payments marked paid and the answers given. */
    public static void reset() {
        paidTrackIds.clear();
        answers.clear();
    }

    /** For tests only: the next authentication of this payment answers paid. */
    public static void setPaid(String trackId) {
        paidTrackIds.add(trackId);
    }
}
