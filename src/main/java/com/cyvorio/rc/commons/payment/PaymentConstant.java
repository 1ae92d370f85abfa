/*
 * Declares an empty public class with no fields or methods.
 */
package com.cyvorio.rc.commons.payment;

public class PaymentConstant {
}
