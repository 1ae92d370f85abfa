/*
 * Adds no methods to IStatusChangeListener; it only gives dubbing listeners their own type.
 */
package com.cyvorio.enmodule.widgets.video;

public interface IDubbingStatusChangeListener extends IStatusChangeListener {

}
