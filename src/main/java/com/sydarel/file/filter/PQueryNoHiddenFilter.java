/*
 * Accepts non-hidden files or directories whose name contains the query, ignoring case; the hidden
 * check runs first.
 */
package com.sydarel.file.filter;

import java.io.File;
import java.io.FileFilter;

public class PQueryNoHiddenFilter implements FileFilter {
  private String query;

  public PQueryNoHiddenFilter(String query) {
    this.query = query;
  }

  @Override public boolean accept(File file) {
    return !file.isHidden() && file.getName().toLowerCase().contains(query.toLowerCase());
  }
}
