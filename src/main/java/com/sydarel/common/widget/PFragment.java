/*
 * Base fragment that stores the flag last passed to onVisibilityChanged and returns it from
 * getVisibility; the flag is false before the first call.
 */
package com.sydarel.common.widget;

import android.support.v4.app.Fragment;

public abstract class PFragment extends Fragment {

  protected boolean visibility;

  public void onVisibilityChanged(boolean visible){
    visibility = visible;
  }
  public boolean getVisibility(){
    return visibility;
  }

}
