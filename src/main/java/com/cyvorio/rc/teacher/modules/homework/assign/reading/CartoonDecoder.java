/*
 * Unpacks a cartoon package: it checks a header of marker bytes and a version, copies the
 * remaining bytes to a temporary file, and unzips that file into an output directory. decode reads
 * the first bytes and hands the open stream to extractCartoon, so the stream position carries the
 * parsing from one method to the next. Every run uses the same temp file under the tmp folder,
 * which the constructor removes if one is left over.
 */
package com.cyvorio.rc.teacher.modules.homework.assign.reading;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CartoonDecoder {

    private int version;
    private int count;
    private File tempFile;

    public CartoonDecoder() {
        version = 1;
        count = 1;
        tempFile = new File(DirContext.getTmpDir(), "cartoon.tmp");
        if (tempFile.exists()) {
            tempFile.delete();
        }
    }

    public void prepare() {

    }

    public boolean decode(String fileIn, String dirOut) {
        File inFile = new File(fileIn);
        if (!inFile.exists()) {
            return false;
        }

        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(inFile));
            // readByte is signed and readShort reads two bytes big-endian, so the next check
            // passes only for the bytes 0x00 0x01.
            short magic = in.readByte();
            if (magic == 0x79) {//y
                magic = in.readShort();
                if (magic == 0x01) {
                    // The extractCartoon result is returned directly, so the temp-file cleanup
                    // below runs only when the leading bytes don't match or reading throws.
                    return extractCartoon(dirOut, in);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (tempFile.exists()) {
            tempFile.delete();
        }

        return false;
    }

    private boolean extractCartoon(String fileOut, DataInputStream in) throws IOException {
        // Remaining header: version byte, marker byte, two-byte count, one ignored byte, marker
        // byte; everything after that is the zip payload.
        version = in.readByte();
        short magic = in.readByte();
        if (magic != 0x7a) {//z
            return false;
        }

        count = in.readShort();
        in.readByte();//skip
        magic = in.readByte();
        if (magic != 0x63) {//c
            return false;
        }

        // The version is tested only after both markers match; any version other than 1 gives
        // false.
        if (version != 1) {
            return false;
        }
        com.cyvorio.rc.commons.xutils.FileUtils.writeToFile(in, tempFile);
        if (!tempFile.exists()) {
            return false;
        }

        File outFile = new File(fileOut);
        if (!outFile.exists()) {
            outFile.mkdirs();
        }
        return unzip(tempFile.getAbsolutePath(), outFile.getAbsolutePath());
    }

    /**
     * Resolves an entry name against dir and throws if the canonical result leaves it; for
     * example, dir /out with name ../x gives /x, which is neither /out nor under /out/, so unzip
     * stops and returns false.
     */
    private static File zipEntryTarget(String dir, String name) throws IOException {
        File file = new File(dir + File.separator + name);
        String base = new File(dir).getCanonicalPath();
        String path = file.getCanonicalPath();
        if (!path.equals(base) && !path.startsWith(base + File.separator)) {
            throw new IOException("Zip entry outside of target dir: " + name);
        }
        return file;
    }

    /**
     * 解压
     */
    private boolean unzip(String sourceFile, String destFile) {
        boolean result = false;
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new FileInputStream(sourceFile));
            ZipEntry ze = null;
            byte[] buf = new byte[1024];
            int readLen = 0;
            while ((ze = in.getNextEntry()) != null) {
                String outFileName = ze.getName();
                if (ze.isDirectory()) {
                    // Directory entries end with a slash, so the last character is cut: img/
                    // becomes img.
                    int index = outFileName.length() - 1;
                    outFileName = outFileName.substring(0, index);
                    File outDir = zipEntryTarget(destFile, outFileName);
                    outDir.mkdirs();
                } else {
                    File file = zipEntryTarget(destFile, outFileName);
                    // Parent folders are created for each file entry, so archives without separate
                    // directory entries still unpack.
                    file.getParentFile().mkdirs();
                    file.createNewFile();

                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        while ((readLen = in.read(buf)) != -1) {
                            out.write(buf, 0, readLen);
                            out.flush();
                        }
                    } finally {
                        out.close();
                    }
                }
            }
            // Set only after every entry is written; any exception leaves it false, while files
            // already written stay on disk.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
