/*
 * Accepts only regular files that PFileType classifies as video, rejecting directories outright.
 */
package com.sydarel.file.filter;

import com.sydarel.file.PFileType;

import java.io.File;
import java.io.FileFilter;

public class PVideoFilter implements FileFilter {
  @Override
  public boolean accept(File file) {
    return file.isFile() && PFileType.isVideo(file);
  }
}
