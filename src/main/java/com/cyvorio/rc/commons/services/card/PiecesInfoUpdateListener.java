/*
 * Declares an empty listener interface with no callback methods.
 */
package com.cyvorio.rc.commons.services.card;

public interface PiecesInfoUpdateListener {

}
