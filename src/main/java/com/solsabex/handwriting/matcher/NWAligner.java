/*
 * Empty class with no members, which NWPolyAligner extends.
 */
package com.solsabex.handwriting.matcher;

public class NWAligner {
}
