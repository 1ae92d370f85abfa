/*
 * Marker interface that declares no methods.
 */
package com.cyvorio.rc.commons.services.restore;

public interface ReSubmitExamListener {
}
