package com.sydarel.fileofolder;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Always carries the orange app theme, whatever theme the base context has.
 */
public class PContextWrapper extends ContextWrapper {
    public PContextWrapper(Context base) {
        super(base);
        loadTheme();
    }

    protected void loadTheme() {
        super.setTheme(R.style.AppBaseTheme_Orange);
    }

    @Override
    public void setTheme(int resid) {
        loadTheme();
    }
}
