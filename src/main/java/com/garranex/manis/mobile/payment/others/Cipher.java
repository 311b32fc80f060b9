/*
 * Declares an empty class with no fields or methods.
 */
package com.garranex.manis.mobile.payment.others;

public class Cipher {
}
