/*
 * Name filter that accepts entries whose name contains the stored query, compared without regard
 * to case.
 */
package com.sydarel.file.filter;

import java.io.File;
import java.io.FilenameFilter;

public class PQueryFilter implements FilenameFilter {
  private String query;

  public PQueryFilter(String query) {
    this.query = query;
  }

  @Override public boolean accept(File dir, String filename) {
    // Lowercasing both sides makes "Photo.JPG" match the query "jpg".
    return filename != null && filename.toLowerCase().contains(query.toLowerCase());
  }
}
