/*
 * Empty interface that NWMatcher and VectorMatcher both implement, declaring no methods.
 */
package com.solsabex.handwriting.matcher;

public interface Matcher {
}
