/*
 * Empty subclass of NWAligner that adds no members of its own.
 */
package com.solsabex.handwriting.matcher;

public class NWPolyAligner extends NWAligner {
}
