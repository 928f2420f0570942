package com.sydarel.fileofolder;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydarel.common.PAppCompatAppThemeActivity;
import com.sydarel.common.widget.PLinearLayoutManager;
import com.sydarel.file.PFile;
import com.sydarel.file.PFileType;

import java.util.ArrayList;

public class PropertiesActivity extends PAppCompatAppThemeActivity {
    private RecyclerView recyclerView;
    private ArrayList<PFile> files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_properties);
        setSupportActionBar(getToolbar());

        Bundle extras = getIntent().getExtras();
        // The screen needs a "files" extra and closes at once without it.
        if (extras == null || !extras.containsKey("files")) {
            finish();
            return;
        }

        files = extras.getParcelableArrayList("files");
        recyclerView = (RecyclerView) findViewById(R.id.list);
        PLinearLayoutManager layoutManager =
            new PLinearLayoutManager(PropertiesActivity.this, PLinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        FileListAdapter fileListAdapter = new FileListAdapter();
        recyclerView.setAdapter(fileListAdapter);
    }

    class FileViewHolder extends RecyclerView.ViewHolder {
        private TextView fileName;
        private TextView pathValue;
        private TextView modifiedValue;
        private TextView sizeLabel;
        private TextView sizeValue;
        private TextView typeValue;

        FileViewHolder(View view) {
            super(view);
            fileName = (TextView) view.findViewById(R.id.file_name);
            pathValue = (TextView) view.findViewById(R.id.path_value);
            modifiedValue = (TextView) view.findViewById(R.id.modified_value);
            sizeLabel = (TextView) view.findViewById(R.id.file_size_key);
            sizeValue = (TextView) view.findViewById(R.id.file_size_value);
            typeValue = (TextView) view.findViewById(R.id.file_type_value);
        }
    }

    class FileListAdapter extends RecyclerView.Adapter<FileViewHolder> {
        /**
         * Private, so only this activity builds the adapter.
         */
        private FileListAdapter() {}

        @Override
        public void onBindViewHolder(FileViewHolder holder, int position) {
            populateViewHolder(holder, position);
        }

        @Override
        public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        public PFile getFile(int position) {
            return files.get(position);
        }

        public FileViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            return new FileViewHolder(getLayoutInflater().inflate(R.layout.listitem_properties, parent, false));
        }

        public void populateViewHolder(FileViewHolder holder, int position) {
            final PFile file = getFile(position);

            holder.fileName.setText(file.getName());
            holder.pathValue.setText(file.getAbsolutePath());

            // The first match wins: folders before the media checks, with "File" as the fallback.
            String fileType = "File";
            if (file.isDirectory()) {
                fileType = "Folder";
            } else if (PFileType.isDocument(file)) {
                fileType = "Document";
            } else if (PFileType.isAudio(file)) {
                fileType = "Audio";
            } else if (PFileType.isVideo(file)) {
                fileType = "Video";
            } else if (PFileType.isImage(file)) {
                fileType = "Image";
            }

            holder.typeValue.setText(fileType);
            holder.sizeLabel.setText(file.isDirectory() ? "Items" : "File Size");
            // Folders show their child count, files their size. Appending "" makes both branches
            // strings, so setText never reads a number as a resource id.
            holder.sizeValue.setText(file.isDirectory() ? file.getChildCount() + "" : file.getSize());
            holder.modifiedValue.setText(file.getLastModifiedTime());
        }
    }
}
