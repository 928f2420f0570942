/*
 * Accepts only directories, for listings that should show folders alone.
 */
package com.sydarel.file.filter;

import java.io.File;
import java.io.FileFilter;

public class PFolderFilter implements FileFilter {
  @Override
  public boolean accept(File file) {
    return file.isDirectory();
  }
}
