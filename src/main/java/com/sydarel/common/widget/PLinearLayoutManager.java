/*
 * Passes context, orientation and the reverse flag to LinearLayoutManager unchanged, adding no
 * behaviour of its own.
 */
package com.sydarel.common.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class PLinearLayoutManager extends LinearLayoutManager {

  public PLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    super(context, orientation, reverseLayout);
  }
}
