/*
 * Empty class that implements Matcher and adds no members or methods.
 */
package com.solsabex.handwriting.matcher;

public class NWMatcher implements Matcher {
}
