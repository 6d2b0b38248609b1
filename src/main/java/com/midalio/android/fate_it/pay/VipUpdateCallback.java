/*
 * Two-outcome listener that carries no data, only success or failure.
 */
package com.midalio.android.fate_it.pay;

/** Told when the user's VIP information has been fetched again, or could not be. */
public interface VipUpdateCallback {
    void onSucess();

    void onError();
}
