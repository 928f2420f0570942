package com.sydarel.file.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

/**
 * Extracts a zip, given by path or stream, into destinationPath. Only one source is set per
 * constructor.
 */
public class PFileUnzipper {
    private String zipPath;
    private InputStream inputStream;
    private String destinationPath;
    private String password;

    public PFileUnzipper(String zipPath, String destinationPath, String password) {
        this.zipPath = zipPath;
        this.destinationPath = destinationPath;
        this.password = password;
    }

    public PFileUnzipper(InputStream inputStream, String destinationPath, String password) {
        this.inputStream = inputStream;
        this.destinationPath = destinationPath;
        this.password = password;
    }

    /**
     * Every exception ends here. Returns whether the archive was extracted.
     */
    public boolean unzip() {
        InputStream inputStream = null;
        try {
            ensureDirectory("");

            if (zipPath != null) {
                inputStream = new FileInputStream(zipPath);
            } else if (this.inputStream != null) {
                inputStream = this.inputStream;
            }

            if (inputStream != null) {
                // Plain concatenation, so destinationPath must end with a separator:
                // "/sdcard/out/" gives "/sdcard/out/temp.zip".
                String temporaryZipPath = destinationPath + "temp.zip";
                FileOutputStream fileOutputStream = new FileOutputStream(temporaryZipPath);
                byte[] b = new byte[4096];
                int bytesRead;
                // Copied in 4 KB chunks. Any stream source, including one handed in by the caller,
                // is closed after the copy.
                try {
                    while ((bytesRead = inputStream.read(b)) > 0) {
                        fileOutputStream.write(b, 0, bytesRead);
                    }
                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                    inputStream.close();
                }

                ZipFile zipFile = new ZipFile(temporaryZipPath);
                if (zipFile.isEncrypted()) {
                    // The password is applied only when the archive reports encryption.
                    zipFile.setPassword(password);
                }
                String destinationCanonicalPath = new File(destinationPath).getCanonicalPath();
                List fileHeaders = zipFile.getFileHeaders();
                if (fileHeaders != null) {
                    for (Object header : fileHeaders) {
                        FileHeader fileHeader = (FileHeader) header;
                        // Entries whose resolved path falls outside the destination are skipped,
                        // e.g. "../x" under "/out".
                        if (isInsideDestination(destinationCanonicalPath, fileHeader.getFileName())) {
                            zipFile.extractFile(fileHeader, destinationPath);
                        }
                    }
                }
                new File(temporaryZipPath).delete();
                return true;
            }
        } catch (FileNotFoundException exception) {
        } catch (IOException exception) {
        } catch (Throwable throwable) {
        }
        return false;
    }

    private boolean isInsideDestination(String destinationCanonicalPath, String entryName)
        throws IOException {
        if (entryName == null) {
            return false;
        }
        String entryCanonicalPath = new File(destinationCanonicalPath, entryName).getCanonicalPath();
        // The separator is appended so that "/out2/a" does not match the destination "/out".
        return entryCanonicalPath.equals(destinationCanonicalPath)
            || entryCanonicalPath.startsWith(destinationCanonicalPath + File.separator);
    }

    private void ensureDirectory(String path) {
        // Make the folder if it doesn't exist.
        File directory = new File(destinationPath + path);
        if (!directory.isDirectory()) {
            directory.mkdirs();
        }
    }
}
