package com.sydarel.common;

import android.os.Bundle;

import com.sydarel.fileofolder.R;

/**
 * An activity in the orange app theme.
 */
public class PAppCompatAppThemeActivity extends PAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppBaseTheme_Orange);
        super.onCreate(savedInstanceState);
    }
}
