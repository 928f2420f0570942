/*
 * Accepts every entry, files and directories alike, unless it is hidden.
 */
package com.sydarel.file.filter;

import java.io.File;
import java.io.FileFilter;

public class PNoHiddenFileFilter implements FileFilter {
  @Override
  public boolean accept(File file) {
    return !file.isHidden();
  }
}
