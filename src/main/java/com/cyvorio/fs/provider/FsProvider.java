/*
 * Inherits all FileProvider behaviour unchanged and adds no members of its own.
 */
package com.cyvorio.fs.provider;

import android.support.v4.content.FileProvider;

public class FsProvider extends FileProvider {
}
