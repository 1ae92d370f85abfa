/*
 * Marker type with no methods; implementers gain no behavior from it.
 */
package com.altemex.edu.oraleval.sdk.sep15.intf;

public interface EvalMarker {
}
