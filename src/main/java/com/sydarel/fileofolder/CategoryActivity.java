package com.sydarel.fileofolder;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sydarel.common.PAppCompatAppThemeActivity;
import com.sydarel.fileofolder.home.FileListFragment;

public class CategoryActivity extends PAppCompatAppThemeActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        setSupportActionBar(getToolbar());
        // The title comes from the "text" extra. All extras are passed on unchanged as the
        // fragment's arguments.
        setTitle(getIntent().getStringExtra("text"));

        // Create "FileListFragment" instance and show it.
        FileListFragment fileListFragment = new FileListFragment();
        fileListFragment.setArguments(getIntent().getExtras());
        // Replace rather than add, so a recreated activity still holds one list fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.file_list, fileListFragment).commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Must follow super.onBackPressed, which finishes the activity, for the transition to
        // apply.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
