/*
 * Declares an interface that has no methods, constants or nested types.
 */
package com.cyvorio.rc.teacher.widgets.photoview;

public interface IPhotoView {

}
