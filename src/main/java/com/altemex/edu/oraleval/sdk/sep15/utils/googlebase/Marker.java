/*
 * Declares an empty interface with no methods or constants.
 */
package com.altemex.edu.oraleval.sdk.sep15.utils.googlebase;

public interface Marker {

}
