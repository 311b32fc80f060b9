/*
 * Callback that takes any number of result values in one call.
 */
package com.garranex.manis.mobile.payment.listener;

public interface AnyListener {
    void result(Object... response);
}
