// Stand-in for chivox's FileHelper: the app's own files folder.
package com.chivox.cube.util;

import android.content.Context;

import java.io.File;

public class FileHelper {
    public static File getFilesDir(Context context) {
        return context.getFilesDir();
    }
}
