/*
 * Callback through which an adapter hands the chosen row's object back.
 */
package com.garranex.manis.mobile.payment.adapter;

public interface adapter_listener {
    void result(Object object);
}
