/*
 * Recreates a file operation from a parcel by loading the named class through reflection and
 * calling its public constructor that takes a Parcel.
 */
package com.sydarel.file.operation;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Constructor;

public class FileOperationCreator implements Parcelable.Creator<FileOperation> {
  private String className;

  public FileOperationCreator(String className) {
    this.className = className;
  }

  @Override public FileOperation createFromParcel(Parcel source) {
    try {
      Class<FileOperation> klass = (Class<FileOperation>) Class.forName(className);
      Constructor<FileOperation> constructor = klass.getConstructor(Parcel.class);
      return constructor.newInstance(source);
    } catch (Throwable ex) {
      // Any lookup or constructor failure is rethrown unchecked, so unparceling fails loudly.
      throw new RuntimeException(ex);
    }
  }

  @Override public FileOperation[] newArray(int size) {
    return new FileOperation[size];
  }
}
