/*
 * Empty marker interface; CommonDialogBuilderImp is its implementation here.
 */
package com.cyvorio.rc.commons.dialog;

public interface CommonDialogBuilder {
}
