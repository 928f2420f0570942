/*
 * Shows one list of files in a RecyclerView, either a directory the user browses or a flat
 * category chosen by the "type" argument: images, video, music, documents, downloads, recycle bin,
 * favorites or installed apps. It also lets the user select files to copy, cut, paste, delete,
 * rename, share or inspect. reloadFiles picks the source, and navigateTo, navigateToLevel and
 * showFileList fill the shared currentFiles array and push or pop the history stack. FileAdapter
 * reads currentFiles directly and BreadcrumbAdapter reads history directly, so any code that
 * replaces either must then send matching adapter notifications. Copied or cut files wait in
 * clipboardFiles with pendingAction until paste builds an operation for FileOperationService. A
 * FileObserver on the shown directory, broadcasts about file lists and preferences, and the search
 * view's filter all refresh the same array.
 */
package com.sydarel.fileofolder.home;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.TransactionTooLargeException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.sydarel.common.PAppCompatActivity;
import com.sydarel.common.PUtility;
import com.sydarel.common.prefs.PPrefs;
import com.sydarel.common.prefs.PPrefsSystem;
import com.sydarel.common.widget.PFragment;
import com.sydarel.common.widget.PLinearLayoutManager;
import com.sydarel.file.PFile;
import com.sydarel.file.PFileActionListener;
import com.sydarel.file.PFileType;
import com.sydarel.file.PLibrary;
import com.sydarel.file.PStorage;
import com.sydarel.file.filter.PAudioFilter;
import com.sydarel.file.filter.PDocumentFilter;
import com.sydarel.file.filter.PFolderFilter;
import com.sydarel.file.filter.PImageFilter;
import com.sydarel.file.filter.PNoHiddenFileFilter;
import com.sydarel.file.filter.PVideoFilter;
import com.sydarel.file.iconloader.PApkIconLoader;
import com.sydarel.file.iconloader.PDocIconLoader;
import com.sydarel.file.iconloader.PIconLoader;
import com.sydarel.file.iconloader.PImageIconLoader;
import com.sydarel.file.iconloader.PVideoIconLoader;
import com.sydarel.file.operation.CopyOperation;
import com.sydarel.file.operation.DeleteOperation;
import com.sydarel.file.operation.FileOperationService;
import com.sydarel.file.operation.MoveOperation;
import com.sydarel.fileofolder.PApplication;
import com.sydarel.fileofolder.PropertiesActivity;
import com.sydarel.fileofolder.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Stack;

/**
 * Serves as its own action-mode callback, search-view listener and click listener, so all of those
 * callbacks share the fields below. onClick tells the floating button apart from the search button
 * only by comparing the view against fab.
 */
public class FileListFragment extends PFragment implements
        ActionMode.Callback,
        SearchView.OnCloseListener, SearchView.OnQueryTextListener, SearchView.OnSuggestionListener,
        View.OnClickListener {

    /**
     * Places visited, oldest at the bottom; the top entry (peek) is the place whose contents are
     * in currentFiles. Entries hold directories, or a PLibrary for a category list. The breadcrumb
     * bar shows one crumb per entry, because BreadcrumbAdapter.getItemCount returns
     * history.size().
     */
    private Stack<HistoryEntry> history;
    private RecyclerView breadcrumbList;
    private BreadcrumbAdapter breadcrumbAdapter;

    /**
     * Set only when the "All Storage" default finds more than one storage child; then breadcrumb
     * labels and the new-folder title call that entry "SD Card". It stays null otherwise.
     */
    private PFile sdCardRoot;
    /**
     * Copy of currentFiles taken when the search button is clicked. onQueryTextChange filters this
     * copy rather than the already filtered list, so deleting characters from the query widens the
     * result again. onClose sets it back to null.
     */
    private PFile[] searchSourceFiles;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView fileList;
    private FloatingActionButton fab;

    /**
     * The array FileAdapter uses for its item count and rows, replaced by every loader. After each
     * replacement the adapter must be told about the change in size, or the RecyclerView keeps the
     * old count.
     */
    private PFile[] currentFiles;
    private FileAdapter fileAdapter;
    private ActionMode actionMode;

    /**
     * Files the user has marked. Its size drives the action-mode title "selected/total" and
     * decides whether a row click toggles selection or opens the file.
     */
    private ArrayList<PFile> selectedFiles = new ArrayList<>();
    /**
     * Snapshot of the selection taken when an action is chosen. For copy and cut it outlives the
     * action mode so paste can still use it; null or empty when nothing is waiting.
     */
    private ArrayList<PFile> clipboardFiles;

    /**
     * Vertical pixel offset kept current by the scroll listener. It is saved into the top history
     * entry before another entry is pushed, and navigateToLevel restores it with scrollBy.
     */
    private int scrollOffset = 0;
    /**
     * One of the PFileActionListener action codes. COPY or CUT makes onPrepareActionMode offer
     * only paste.
     */
    private int pendingAction = PFileActionListener.ACTION_NONE;

    /**
     * The host activity when it implements PFileActionListener, otherwise null;
     * notifyActionListener skips the call when it is null.
     */
    private PFileActionListener actionListener;

    private SearchView searchView;
    private SimpleCursorAdapter suggestionsAdapter;

    /**
     * Watches the directory last opened by navigateTo. It is replaced on each directory navigation
     * and stopped in onDestroyView.
     */
    private FileObserver fileObserver;
    /**
     * Set by the bookmark click handler just before it writes the favorites preference, so
     * updateReceiver ignores the next favorites broadcast once instead of reloading.
     */
    private boolean favoritesChanged;

    private AdView adView;

    /**
     * The host activity is cast to PFileActionListener; a ClassCastException is swallowed and
     * leaves actionListener null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            actionListener = (PFileActionListener) getActivity();
        } catch (ClassCastException ignored) {
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the framework never invokes onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Logs each FileObserver event constant under the tag "FileObserver"; the returned view
        // does not depend on these lines.
        Log.d("FileObserver", "ACCESS: " + FileObserver.ACCESS);
        Log.d("FileObserver", "MODIFY: " + FileObserver.MODIFY);
        Log.d("FileObserver", "ATTRIB: " + FileObserver.ATTRIB);
        Log.d("FileObserver", "CLOSE_WRITE: " + FileObserver.CLOSE_WRITE);
        Log.d("FileObserver", "CLOSE_NOWRITE: " + FileObserver.CLOSE_NOWRITE);
        Log.d("FileObserver", "OPEN: " + FileObserver.OPEN);
        Log.d("FileObserver", "MOVED_FROM: " + FileObserver.MOVED_FROM);
        Log.d("FileObserver", "MOVED_TO: " + FileObserver.MOVED_TO);
        Log.d("FileObserver", "CREATE: " + FileObserver.CREATE);
        Log.d("FileObserver", "DELETE: " + FileObserver.DELETE);
        Log.d("FileObserver", "DELETE_SELF: " + FileObserver.DELETE_SELF);
        Log.d("FileObserver", "MOVE_SELF: " + FileObserver.MOVE_SELF);
        Log.d("FileObserver", "ALL_EVENTS: " + FileObserver.ALL_EVENTS);
        return inflater.inflate(R.layout.fragment_file_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The banner ad is built in code, added to the container and centered in it; adListener
        // handles failed loads by retrying.
        RelativeLayout adLayout = (RelativeLayout) view.findViewById(R.id.adViewContainer);
        adView = new AdView(getActivity());
        adLayout.addView(adView);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        adView.setLayoutParams(layoutParams);
        adView.setAdListener(adListener);
        // The ad unit id and size are set on the view before loadAd is called with the request
        // built here.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.loadAd(adRequest);

        // The floating button belongs to the activity's layout, not this fragment's view, so it
        // may be missing. When present its clicks reach onClick, which opens the create-folder
        // dialog.
        fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        if (fab != null) {
            fab.setOnClickListener(this);
        }

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.loading_div);
        fileList = (RecyclerView) view.findViewById(R.id.list);
        // Keeps scrollOffset current so the position can be stored in history before the user
        // navigates away.
        fileList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset = recyclerView.computeVerticalScrollOffset();
            }
        });

        // The breadcrumb bar also lives in the activity's layout; onVisibilityChanged and the
        // loaders show or hide it.
        breadcrumbList = (RecyclerView) getActivity().findViewById(R.id.breadcrumb);
        PLinearLayoutManager breadcrumbLayoutManager = new PLinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        breadcrumbList.setLayoutManager(breadcrumbLayoutManager);

        // history and breadcrumbAdapter must exist before reloadFiles runs. Every loader pushes
        // onto history and notifies the breadcrumb adapter, and showFileList reads history without
        // a null check.
        history = new Stack<>();
        breadcrumbAdapter = new BreadcrumbAdapter();
        breadcrumbList.setAdapter(breadcrumbAdapter);
        breadcrumbAdapter.notifyDataSetChanged();

        // The receiver is registered only after the first load, once for each of the two actions
        // updateReceiver tests for.
        reloadFiles();
        PUtility.register(updateReceiver, PFile.ACTION_FILE_LIST_UPDATED);
        PUtility.register(updateReceiver, PPrefs.ACTION_PREFERENCES_UPDATED);
    }

    @Override
    public void onDestroyView() {
        // Stops the directory watch and the broadcast receiver while the list views still exist,
        // since both can otherwise call back into fileList and the adapters.
        if (fileObserver != null) {
            fileObserver.stopWatching();
        }
        PUtility.unregister(updateReceiver);
        super.onDestroyView();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Search and the file menu appear when there are no arguments (plain browsing) or when the
        // type is Downloads. Other categories get no menu at all, because menu_file, with its sort
        // and create-folder items, is inflated only inside this branch.
        boolean showSearch = true;
        Bundle bundle = getArguments();
        if (bundle != null) {
            int category = bundle.getInt("type");
            showSearch = category == HomeFragment.SubTypeDownloads;
        }

        if (showSearch) {
            // The suggestions adapter is made once per fragment and filled at once. An empty
            // prefix matches every saved suggestion, because startsWith("") is always true.
            if (suggestionsAdapter == null) {
                // Each row shows the "fileName" column in text1, and updateSuggestions builds its
                // cursors with that same column name.
                String[] from = {"fileName"};
                int[] to = {android.R.id.text1};
                suggestionsAdapter = new SimpleCursorAdapter(getActivity(),
                        android.R.layout.simple_list_item_2, null, from, to,
                        CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
                updateSuggestions("");
            }

            inflater.inflate(R.menu.menu_file, menu);

            searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            searchView.setSuggestionsAdapter(suggestionsAdapter);

            searchView.setOnSearchClickListener(this);
            searchView.setOnCloseListener(this);
            searchView.setOnSuggestionListener(this);
            searchView.setOnQueryTextListener(this);
        }
    }

    /**
     * Each sort item stores its order under KEY_SORT_BY and reloads. sortInPlace reads that
     * preference, so the order also applies to every later listing. The create-folder item opens
     * the dialog. The result of the super call is returned in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("MenuItem", "onOptionsItemSelected: " + getResources().getResourceName(item.getItemId()));
        if (item.getItemId() == R.id.action_sort_name) {
            PPrefsSystem.put(getActivity(), PPrefs.KEY_SORT_BY, PFile.SortByName);
            reloadFiles();
        } else if (item.getItemId() == R.id.action_sort_time) {
            PPrefsSystem.put(getActivity(), PPrefs.KEY_SORT_BY, PFile.SortByTime);
            reloadFiles();
        } else if (item.getItemId() == R.id.action_sort_folders_first) {
            PPrefsSystem.put(getActivity(), PPrefs.KEY_SORT_BY, PFile.SortByFirstFolders);
            reloadFiles();
        } else if (item.getItemId() == R.id.action_sort_files_first) {
            PPrefsSystem.put(getActivity(), PPrefs.KEY_SORT_BY, PFile.SortByFirstFiles);
            reloadFiles();
        } else if (item.getItemId() == R.id.action_create_folder) {
            createFolder();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        // The breadcrumb bar shows only while this fragment is visible and history holds more than
        // one entry; a single entry has nowhere to go back to.
        if (isVisibleToUser) {
            if (history != null && history.size() > 1) {
                breadcrumbList.setVisibility(View.VISIBLE);
            } else {
                breadcrumbList.setVisibility(View.GONE);
            }
        } else {
            breadcrumbList.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads only when a broadcast concerns what is on screen or how listings are filtered; other
     * actions and broadcasts without the expected extra are ignored.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PFile.ACTION_FILE_LIST_UPDATED.equals(intent.getAction())) {
                if (intent.hasExtra(PFile.EXTRA_FILES)) {
                    final PFile[] files = (PFile[]) intent.getParcelableArrayExtra(PFile.EXTRA_FILES);
                    // With no history nothing has been shown yet, so any change triggers a full
                    // load.
                    if (history == null || history.empty()) {
                        reloadFiles();
                    } else {
                        // A reload is needed when a changed file is in the list, or when its
                        // parent is. With /a on screen, currentFiles holds /a/b, so a change to
                        // /a/b/c.txt matches through its parent and the folder row's child count
                        // is refreshed. One reload is enough, so the loop stops at the first
                        // match.
                        ArrayList<PFile> listOfCurrentFiles = new ArrayList<>(Arrays.asList(currentFiles));
                        for (PFile file : files) {
                            if (listOfCurrentFiles.contains(file)) {
                                reloadFiles();
                                break;
                            } else if (file.getParentFile() != null &&
                                    listOfCurrentFiles.contains(new PFile(file.getParentFile()))) {
                                reloadFiles();
                                break;
                            }
                        }
                    }
                }
            } else if (PPrefs.ACTION_PREFERENCES_UPDATED.equals(intent.getAction())) {
                if (intent.hasExtra(PPrefs.EXTRA_KEY)) {
                    String key = intent.getStringExtra(PPrefs.EXTRA_KEY);
                    // Listings filter hidden files by this preference, so the list must be rebuilt
                    // when it changes.
                    if (PPrefs.KEY_SHOW_HIDDEN_FILES.equals(key)) {
                        reloadFiles();
                    } else if (PPrefs.KEY_DEFAULT_FILES_DIR.equals(key)) {
                        // The breadcrumbs are cleared before history is emptied, while
                        // getItemCount still reports the old size. With history empty, reloadFiles
                        // then loads the new default directory instead of the old top entry.
                        breadcrumbAdapter.notifyItemRangeRemoved(0, breadcrumbAdapter.getItemCount());
                        history.clear();
                        reloadFiles();
                    } else if (PPrefs.KEY_FAVORITE_FILES.equals(key)) {
                        // Skips exactly one favorites broadcast after the bookmark handler changed
                        // the set itself, since that handler already updated the row and the list.
                        if (favoritesChanged) {
                            favoritesChanged = false;
                        } else {
                            // Otherwise the list reloads only at its first level (one history
                            // entry), so the bookmark icons are redrawn. With arguments, the
                            // favorites category is left out of this reload.
                            Bundle bundle = getArguments();
                            if (bundle != null) {
                                if (bundle.getInt("type") != HomeFragment.SubTypeFavorites &&
                                        history.size() == 1) {
                                    reloadFiles();
                                }
                            } else {
                                if (history.size() == 1) {
                                    reloadFiles();
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    private AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdFailedToLoad(int error) {
            // Each failed load schedules a new request on the ad view ten seconds later, so
            // retries repeat until a load succeeds.
            adView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                }
            }, 10000);
        }

        @Override
        public void onAdClosed() {

        }

        @Override
        public void onAdOpened() {

        }

        @Override
        public void onAdLeftApplication() {

        }
    };

    /**
     * Chooses what to load from the "type" argument. No arguments, or an unknown type, browse
     * directories. Media types scan external storage on a worker thread. Downloads and the recycle
     * bin browse fixed directories. Favorites come from preferences, and apps from the package
     * manager. Directory cases reopen the top history entry when there is one, so a reload keeps
     * the user's place. Every branch ends by stopping and disabling the refresh spinner; the
     * threaded ones do so only once their results are shown.
     */
    @SuppressWarnings("ConstantConditions")
    private void reloadFiles() {
        refreshLayout.setRefreshing(true);
        Bundle bundle = getArguments();
        if (bundle == null) {
            if (history == null || history.empty()) {
                loadDefaultDirectory();
            } else {
                navigateTo(history.peek().file);
            }
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(false);
            return;
        }

        final int type = bundle.getInt("type");
        switch (type) {
            case HomeFragment.SubTypeImage:
            case HomeFragment.SubTypeVideo:
            case HomeFragment.SubTypeMusic:
            case HomeFragment.SubTypeDocuments:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The recursive scan runs off the UI thread. isAdded is checked before
                        // posting and again on the UI thread, because the fragment can detach in
                        // between.
                        final PFile[] files = listFiles(Environment.getExternalStorageDirectory(), type);
                        if (isAdded()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) {
                                        // sorted is false, so showFileList re-sorts the
                                        // name-ordered scan by the user's sort preference.
                                        showFileList(type, files, false);
                                        refreshLayout.setRefreshing(false);
                                        refreshLayout.setEnabled(false);
                                    }
                                }
                            });
                        }
                    }
                }).start();
                break;
            case HomeFragment.SubTypeDownloads:
                if (history == null || history.empty()) {
                    String directory = Environment.DIRECTORY_DOWNLOADS;
                    // Downloads starts at the public downloads directory, and from there behaves
                    // like normal browsing with breadcrumbs.
                    navigateTo(new PFile(Environment.getExternalStoragePublicDirectory(directory).getAbsolutePath()));
                } else {
                    navigateTo(history.peek().file);
                }
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(false);
                break;
            case HomeFragment.SubTypeTrash:
                if (history == null || history.empty()) {
                    navigateTo(PFile.getRecycleBin());
                } else {
                    navigateTo(history.peek().file);
                }
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(false);
                break;
            case HomeFragment.SubTypeFavorites:
                // Favorites are stored as absolute path strings. Paths whose files no longer exist
                // are skipped here but stay in the preference. The list is passed with
                // sorted=true, so it keeps the set's iteration order.
                Set<String> files = PPrefsSystem.get(getActivity(),
                        PPrefs.KEY_FAVORITE_FILES, new HashSet<String>());

                ArrayList<PFile> listOfFiles = new ArrayList<>();
                for (String file : files) {
                    PFile temp = new PFile(file);
                    if (temp.exists()) {
                        listOfFiles.add(temp);
                    }
                }

                showFileList(type, listOfFiles.toArray(new PFile[listOfFiles.size()]), true);
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(false);
                break;
            case HomeFragment.SubTypeApps:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Installed packages are sorted by label, ignoring case. Each becomes a
                        // PFile for its sourceDir with packageInfo attached, and bindFileHolder
                        // shows that label instead of the file name.
                        final PackageManager packageManager = getActivity().getPackageManager();
                        ArrayList<PackageInfo> listOfPackages = new ArrayList<>(packageManager
                                .getInstalledPackages(0));

                        Collections.sort(listOfPackages, new Comparator<PackageInfo>() {
                            @Override
                            public int compare(PackageInfo o1, PackageInfo o2) {
                                return compareLabels(o1, o2);
                            }

                            private int compareLabels(PackageInfo o1, PackageInfo o2) {
                                return o1.applicationInfo.loadLabel(packageManager).toString().compareToIgnoreCase(
                                        o2.applicationInfo.loadLabel(packageManager).toString()
                                );
                            }
                        });

                        final int length = listOfPackages.size();
                        final PFile[] apkFiles = new PFile[length];

                        // i is the next free slot; apkFiles has exactly one slot per package, so
                        // the loop fills it completely.
                        int i = 0;
                        for (PackageInfo packageInfo : listOfPackages) {
                            PFile apkFile = new PFile(packageInfo.applicationInfo.sourceDir);
                            apkFile.packageInfo = packageInfo;
                            apkFiles[i] = apkFile;
                            i++;
                        }

                        if (isAdded()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) {
                                        showFileList(type, apkFiles, true);
                                        refreshLayout.setRefreshing(false);
                                        refreshLayout.setEnabled(false);
                                    }
                                }
                            });
                        }
                    }
                }).start();
                break;
            default:
                if (history == null || history.empty()) {
                    loadDefaultDirectory();
                } else {
                    navigateTo(history.peek().file);
                }
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(false);
                break;
        }
    }

    /**
     * Collects files of one media type anywhere under parent and returns them sorted by name,
     * ignoring case. Any other type leaves the list empty and gives a zero-length array.
     */
    public PFile[] listFiles(File parent, int type) {
        ArrayList<PFile> listOfFiles = new ArrayList<>();
        switch (type) {
            case HomeFragment.SubTypeImage:
                listOfFiles = collectFiles(parent, new PImageFilter());
                break;
            case HomeFragment.SubTypeVideo:
                listOfFiles = collectFiles(parent, new PVideoFilter());
                break;
            case HomeFragment.SubTypeMusic:
                listOfFiles = collectFiles(parent, new PAudioFilter());
                break;
            case HomeFragment.SubTypeDocuments:
                listOfFiles = collectFiles(parent, new PDocumentFilter());
                break;
        }

        Collections.sort(listOfFiles, new Comparator<PFile>() {
            @Override
            public int compare(PFile o1, PFile o2) {
                return compareNames(o1, o2);
            }

            private int compareNames(PFile o1, PFile o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });

        return listOfFiles.toArray(new PFile[listOfFiles.size()]);
    }

    /**
     * Depth-first walk: folders accepted by PFolderFilter are descended into, and other files are
     * kept when filter accepts them. Hidden folders and files are skipped unless the hidden-files
     * preference is on. The preferences are read again at each level of recursion.
     */
    private ArrayList<PFile> collectFiles(File parent, FileFilter filter) {
        ArrayList<PFile> listOfFiles = new ArrayList<>();
        PFolderFilter folderFilter = new PFolderFilter();
        boolean includeHiddenFiles = PPrefsSystem.get(getContext(), PPrefs.KEY_SHOW_HIDDEN_FILES, false);
        boolean includeNoMediaFiles = PPrefsSystem.get(getContext(), PPrefs.KEY_SHOW_NOMEDIA_FILES, false);

        File[] childFiles = parent.listFiles();
        if (childFiles != null) {
            for (File file : childFiles) {
                if (folderFilter.accept(file)) {
                    if (file.isHidden() && !includeHiddenFiles) {
                        continue;
                    }

                    // An OutOfMemoryError in a subtree drops that subtree's results, shows a
                    // snackbar and continues with the next child.
                    try {
                        listOfFiles.addAll(collectFiles(file, filter));
                    } catch (OutOfMemoryError ex) {
                        ((PAppCompatActivity) getActivity())
                                .showSnackBarWithText("Number of files are too large. All files are not loaded.");
                    }
                } else if (filter.accept(file)) {
                    if (file.isHidden() && !includeHiddenFiles) {
                        continue;
                    }
                    listOfFiles.add(new PFile(file));
                } else if (!includeNoMediaFiles && file.getName().equals(".nomedia")) {
                    listOfFiles.clear();
                    break;
                }
            }
        }

        return listOfFiles;
    }

    /**
     * Shows a category list. A PLibrary entry for the type is pushed unless the top entry already
     * equals it, which is the case on a reload. A null array becomes empty, and unsorted input is
     * sorted by preference.
     */
    private void showFileList(int type, PFile[] currentFiles, Boolean sorted) {
        PLibrary lib = new PLibrary(type);
        boolean identicalCurrent = false;

        if (!this.history.empty()) {
            // Saves the scroll position of the entry being left, or of the same entry on a reload.
            this.history.peek().scrollPosition = scrollOffset;
            identicalCurrent = lib.equals(this.history.peek().file);
        }

        if (!identicalCurrent) {
            scrollOffset = 0;
            this.history.push(new HistoryEntry(lib, scrollOffset));
            // The insert adds the new last crumb. The range change rebinds all earlier crumbs, so
            // the crumb that used to be last now shows its arrow.
            breadcrumbAdapter.notifyItemInserted(this.history.size() - 1);
            breadcrumbAdapter.notifyItemRangeChanged(0, this.history.size() - 1);
            breadcrumbList.scrollToPosition(this.history.size() - 1);
        }

        if (this.history.size() > 1) {
            breadcrumbList.setVisibility(View.VISIBLE);
        }

        // The old count must be read before currentFiles is replaced, because getItemCount reads
        // currentFiles.
        int oldFileCount = 0;
        if (fileAdapter != null) {
            oldFileCount = fileAdapter.getItemCount();
        }

        this.currentFiles = currentFiles;
        if (this.currentFiles != null) {
            if (!sorted) {
                sortInPlace(this.currentFiles);
            }
        } else {
            this.currentFiles = new PFile[0];
        }

        // A new vertical layout manager is set on every load.
        PLinearLayoutManager layoutManager = new PLinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        fileList.setLayoutManager(layoutManager);

        // Brings the RecyclerView's count in line with the new array by removing or inserting the
        // tail. With an old count of 10 and a new count of 4, six rows are removed from position
        // 4; going from 4 to 10, six rows are inserted at 4.
        if (fileAdapter != null) {
            final int newFileCount = this.currentFiles.length;
            if (newFileCount <= oldFileCount) {
                fileAdapter.notifyItemChanged(0, newFileCount);
                fileAdapter.notifyItemRangeRemoved(newFileCount, oldFileCount - newFileCount);
            } else {
                fileAdapter.notifyItemChanged(0, oldFileCount);
                fileAdapter.notifyItemRangeInserted(oldFileCount, newFileCount - oldFileCount);
            }
            fileList.scrollToPosition(0);
        } else {
            // On the first load the adapter is created, and it reads currentFiles itself, so no
            // notification is needed.
            fileAdapter = new FileAdapter();
            fileList.setAdapter(fileAdapter);
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void loadDefaultDirectory() {
        String defaultDir = PPrefsSystem.get(getContext(), PPrefs.KEY_DEFAULT_FILES_DIR, "All Storage");
        if (defaultDir.equals("Root")) {
            navigateTo(new PFile("/"));
        } else if (defaultDir.equals("All Storage")) {
            PStorage storageRoot = new PStorage();
            if (storageRoot.getChildCount() > 0) {
                if (storageRoot.getChildCount() > 1) {
                    // Remembered so the breadcrumb and the folder dialog can label this entry "SD
                    // Card".
                    sdCardRoot = storageRoot;
                    navigateTo(storageRoot);
                } else {
                    navigateTo(new PFile(Environment.getExternalStorageDirectory().getAbsolutePath()));
                }
            } else {
                navigateTo(new PFile("/"));
            }
        } else {
            navigateTo(new PFile(Environment.getExternalStorageDirectory().getAbsolutePath()));
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void navigateTo(@NonNull PFile file) {
        if (file.isDirectory()) {
            boolean identicalCurrent = false;

            if (!this.history.empty()) {
                this.history.peek().scrollPosition = scrollOffset;
                // A file equal to the top entry means the same directory is being reloaded: no new
                // crumb is pushed, and the scroll position is kept further down.
                identicalCurrent = file.equals(this.history.peek().file);
            }

            if (!identicalCurrent) {
                scrollOffset = 0;
                this.history.push(new HistoryEntry(file, scrollOffset));
                breadcrumbAdapter.notifyItemInserted(this.history.size() - 1);
                breadcrumbAdapter.notifyItemRangeChanged(0, this.history.size() - 1);
                breadcrumbList.scrollToPosition(this.history.size() - 1);
            }

            if (this.history.size() > 1) {
                breadcrumbList.setVisibility(View.VISIBLE);
            }

            int oldFileCount = 0;
            if (fileAdapter != null) {
                oldFileCount = fileAdapter.getItemCount();
            }

            // Hidden files are listed only when the preference allows them. A null listing, for
            // example from an unreadable directory, becomes an empty array.
            boolean showHiddenFiles = PPrefsSystem.get(getActivity(), PPrefs.KEY_SHOW_HIDDEN_FILES, false);
            if (showHiddenFiles) {
                currentFiles = file.listFiles();
            } else {
                currentFiles = file.listFiles(new PNoHiddenFileFilter());
            }

            if (currentFiles != null) {
                sortInPlace(currentFiles);
            } else {
                currentFiles = new PFile[0];
            }

            // Only one directory is watched at a time, so the old observer is stopped before the
            // new one is made.
            if (fileObserver != null) {
                fileObserver.stopWatching();
            }

            fileObserver = new FileObserver(file.getAbsolutePath()) {
                @Override
                public synchronized void onEvent(int event, String path) {
                    // Masking with ALL_EVENTS keeps only the event bits. Only content changes
                    // (modify, delete, move out, move in, create) refresh the list; access, open,
                    // close and attribute events are ignored.
                    int mask = event & FileObserver.ALL_EVENTS;
                    if (mask == FileObserver.MODIFY ||
                            mask == FileObserver.DELETE ||
                            mask == FileObserver.MOVED_FROM ||
                            mask == FileObserver.MOVED_TO ||
                            mask == FileObserver.CREATE) {
                        // onEvent runs on the observer's own thread, so the refresh is posted to
                        // the UI thread, and isAdded is checked on both sides.
                        if (FileListFragment.this.isAdded()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (FileListFragment.this.isAdded()) {
                                        if (FileListFragment.this.history != null &&
                                                !FileListFragment.this.history.empty()) {
                                            // Lists the directory on top of history at that
                                            // moment, not necessarily the watched one, and sends
                                            // the same tail-based notifications. History and the
                                            // scroll position are left unchanged.
                                            PFile file = FileListFragment.this.history.peek().file;
                                            int oldFileCount = 0;
                                            if (fileAdapter != null) {
                                                oldFileCount = fileAdapter.getItemCount();
                                            }

                                            boolean showHiddenFiles = PPrefsSystem.get(getActivity(),
                                                    PPrefs.KEY_SHOW_HIDDEN_FILES, false);
                                            if (showHiddenFiles) {
                                                currentFiles = file.listFiles();
                                            } else {
                                                currentFiles = file.listFiles(new PNoHiddenFileFilter());
                                            }

                                            if (currentFiles != null) {
                                                sortInPlace(currentFiles);
                                            } else {
                                                currentFiles = new PFile[0];
                                            }

                                            final int newFileCount = currentFiles.length;
                                            if (newFileCount <= oldFileCount) {
                                                fileAdapter.notifyItemChanged(0, newFileCount);
                                                fileAdapter.notifyItemRangeRemoved(newFileCount,
                                                        oldFileCount - newFileCount);
                                            } else {
                                                fileAdapter.notifyItemChanged(0, oldFileCount);
                                                fileAdapter.notifyItemRangeInserted(oldFileCount,
                                                        newFileCount - oldFileCount);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            };
            // Watching starts only after currentFiles holds this directory's listing.
            fileObserver.startWatching();

            PLinearLayoutManager layoutManager = new PLinearLayoutManager(getContext(),
                    LinearLayoutManager.VERTICAL, false);
            fileList.setLayoutManager(layoutManager);

            if (fileAdapter != null) {
                final int newFileCount = currentFiles.length;
                if (newFileCount <= oldFileCount) {
                    fileAdapter.notifyItemChanged(0, newFileCount);
                    fileAdapter.notifyItemRangeRemoved(newFileCount, oldFileCount - newFileCount);
                } else {
                    fileAdapter.notifyItemChanged(0, oldFileCount);
                    fileAdapter.notifyItemRangeInserted(oldFileCount, newFileCount - oldFileCount);
                }
                // Only a new directory scrolls to the top; reloading the same directory keeps the
                // current scroll.
                if (!identicalCurrent) {
                    fileList.scrollToPosition(0);
                }
            } else {
                fileAdapter = new FileAdapter();
                fileList.setAdapter(fileAdapter);
            }
        } else if (file.exists()) {
            String filename = file.getName();
            String extension = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            mimeType = (mimeType == null) ? "text/*" : mimeType;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The read grant lets the receiving app open the content URI created below.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setDataAndType(FileProvider.getUriForFile(getActivity(),
                        getActivity().getApplicationContext().getPackageName() + ".provider", file),
                        mimeType);
            } else {
                intent.setDataAndType(Uri.fromFile(file), mimeType);
            }

            // If no installed app handles the type, a snackbar is shown instead of letting the
            // exception crash.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                ((PAppCompatActivity) getActivity())
                        .showSnackBarWithText("No application exists to view this file.");
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    private synchronized void navigateToLevel(int level) {
        // At level 0 in a category fragment, all of history is dropped. reloadFiles then rebuilds
        // the category list as a single fresh entry, and the method returns early.
        if (level == 0) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                switch (bundle.getInt("type")) {
                    case HomeFragment.SubTypeImage:
                    case HomeFragment.SubTypeVideo:
                    case HomeFragment.SubTypeMusic:
                    case HomeFragment.SubTypeDocuments:
                    case HomeFragment.SubTypeFavorites:
                    case HomeFragment.SubTypeApps:
                        breadcrumbAdapter.notifyItemRangeRemoved(0, breadcrumbAdapter.getItemCount());
                        history.clear();
                        breadcrumbList.setVisibility(View.GONE);
                        reloadFiles();
                        return;
                }
            }
        }

        // Removes the entries above level. With 5 crumbs and level 1, from is 2 and to is 3, so
        // three pops leave entries 0 and 1. to is computed before popping, since getItemCount
        // reads history.size(), and Math.min keeps the pops within the stack.
        int from = level + 1;
        int to = breadcrumbAdapter.getItemCount() - from;
        for (int i = Math.min(to, history.size()); i > 0; i--) {
            history.pop();
        }
        breadcrumbAdapter.notifyItemRangeRemoved(from, to);
        // Rebinds the new last crumb so its arrow is hidden.
        breadcrumbAdapter.notifyItemChanged(level);
        if (history.size() <= 1) {
            breadcrumbList.setVisibility(View.GONE);
        }

        final HistoryEntry entry = history.peek();
        final PFile file = entry.file;
        // Restores the pixel offset saved when this entry was left. It is applied with scrollBy
        // after the fresh layout manager starts at the top.
        scrollOffset = entry.scrollPosition;

        int oldFileCount = 0;
        if (fileAdapter != null) {
            oldFileCount = fileAdapter.getItemCount();
        }

        boolean showHiddenFiles = PPrefsSystem.get(getActivity(), PPrefs.KEY_SHOW_HIDDEN_FILES, false);
        if (showHiddenFiles) {
            currentFiles = file.listFiles();
        } else {
            currentFiles = file.listFiles(new PNoHiddenFileFilter());
        }

        if (currentFiles != null) {
            sortInPlace(currentFiles);
        } else {
            currentFiles = new PFile[0];
        }

        PLinearLayoutManager layoutManager = new PLinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        fileList.setLayoutManager(layoutManager);

        if (fileAdapter != null) {
            final int newFileCount = currentFiles.length;
            if (newFileCount <= oldFileCount) {
                fileAdapter.notifyItemChanged(0, newFileCount);
                fileAdapter.notifyItemRangeRemoved(newFileCount, oldFileCount - newFileCount);
            } else {
                fileAdapter.notifyItemChanged(0, oldFileCount);
                fileAdapter.notifyItemRangeInserted(oldFileCount, newFileCount - oldFileCount);
            }
            fileList.scrollBy(0, scrollOffset);
        } else {
            fileAdapter = new FileAdapter();
            fileList.setAdapter(fileAdapter);
        }
    }

    /**
     * Adds a file once; the first selection starts the action mode. Selecting while a copy or cut
     * is pending drops the clipboard, and invalidate brings back the normal selection menu.
     */
    private void selectFile(@NonNull PFile file) {
        if (!selectedFiles.contains(file)) {
            selectedFiles.add(file);

            if (actionMode == null) {
                actionMode = ((PAppCompatActivity) getActivity()).startSupportActionMode(this);
            }
            //noinspection ConstantConditions
            actionMode.setTitle(selectedFiles.size() + "/" + fileAdapter.getItemCount());

            if (pendingAction != PFileActionListener.ACTION_NONE) {
                clipboardFiles = null;
                pendingAction = PFileActionListener.ACTION_NONE;
                actionMode.invalidate();
            }
        }
    }

    /**
     * Removing the last selected file finishes the action mode, and onDestroyActionMode then
     * clears the rest of the state.
     */
    private void deselectFile(@NonNull PFile file) {
        selectedFiles.remove(file);

        //noinspection ConstantConditions
        actionMode.setTitle(selectedFiles.size() + "/" + fileAdapter.getItemCount());

        if (selectedFiles.size() == 0) {
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        getActivity().getMenuInflater().inflate(R.menu.menu_file_selection, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // While a copy or cut is pending, only paste is offered, so the user browses to the target
        // and pastes there. Otherwise select-all is hidden when every listed file is already
        // selected, and rename (action_edit) appears only for a single file.
        if (pendingAction == PFileActionListener.ACTION_COPY ||
                pendingAction == PFileActionListener.ACTION_CUT) {
            menu.findItem(R.id.action_select_all).setVisible(false);
            menu.findItem(R.id.action_select_none).setVisible(false);
            menu.findItem(R.id.action_share).setVisible(false);

            menu.findItem(R.id.action_paste).setVisible(true);

            menu.findItem(R.id.action_copy).setVisible(false);
            menu.findItem(R.id.action_cut).setVisible(false);

            menu.findItem(R.id.action_edit).setVisible(false);
            menu.findItem(R.id.action_delete).setVisible(false);
            menu.findItem(R.id.action_info).setVisible(false);
        } else {
            if (selectedFiles.size() == currentFiles.length) {
                menu.findItem(R.id.action_select_all).setVisible(false);
            } else {
                menu.findItem(R.id.action_select_all).setVisible(true);
            }

            menu.findItem(R.id.action_share).setVisible(true);
            menu.findItem(R.id.action_select_none).setVisible(true);
            menu.findItem(R.id.action_info).setVisible(true);
            menu.findItem(R.id.action_paste).setVisible(false);

            menu.findItem(R.id.action_delete).setVisible(true);
            menu.findItem(R.id.action_copy).setVisible(true);
            menu.findItem(R.id.action_cut).setVisible(true);

            if (selectedFiles.size() > 1) {
                menu.findItem(R.id.action_edit).setVisible(false);
            } else {
                menu.findItem(R.id.action_edit).setVisible(true);
            }
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        // Select-all replaces selectedFiles with every listed file and rebinds all rows, so each
        // overlay appears.
        if (item.getItemId() == R.id.action_select_all) {
            clipboardFiles = null;
            pendingAction = PFileActionListener.ACTION_SELECT_ALL;
            selectedFiles = new ArrayList<>(Arrays.asList(currentFiles));
            fileAdapter.notifyDataSetChanged();
            mode.setTitle(selectedFiles.size() + "/" + fileAdapter.getItemCount());
            notifyActionListener(clipboardFiles, PFileActionListener.ACTION_SELECT_ALL);
            mode.invalidate();
        } else if (item.getItemId() == R.id.action_select_none) {
            notifyActionListener(clipboardFiles, PFileActionListener.ACTION_NONE);
            actionMode.finish();
        } else if (item.getItemId() == R.id.action_copy) {
            // Copy and cut move the selection into clipboardFiles and clear the selection while
            // keeping the action mode open; invalidate switches the menu to paste. The user can
            // then navigate, and paste targets whichever directory is on top of history at that
            // moment.
            clipboardFiles = new ArrayList<>(selectedFiles);
            selectedFiles.clear();
            fileAdapter.notifyItemRangeChanged(0, fileAdapter.getItemCount());
            pendingAction = PFileActionListener.ACTION_COPY;
            notifyActionListener(clipboardFiles, pendingAction);
            mode.invalidate();
        } else if (item.getItemId() == R.id.action_cut) {
            clipboardFiles = new ArrayList<>(selectedFiles);
            selectedFiles.clear();
            fileAdapter.notifyItemRangeChanged(0, fileAdapter.getItemCount());
            pendingAction = PFileActionListener.ACTION_CUT;
            notifyActionListener(clipboardFiles, pendingAction);
            mode.invalidate();
        } else if (item.getItemId() == R.id.action_edit) {
            // renameFile uses the first file in clipboardFiles. The later finish clears only
            // selectedFiles, so the dialog still has its file.
            clipboardFiles = new ArrayList<>(selectedFiles);
            pendingAction = PFileActionListener.ACTION_RENAME;
            notifyActionListener(clipboardFiles, pendingAction);
            renameFile();
            mode.finish();
        } else if (item.getItemId() == R.id.action_info) {
            // The properties screen receives a copy of the selection under "files" before finish
            // clears selectedFiles.
            clipboardFiles = new ArrayList<>(selectedFiles);
            pendingAction = PFileActionListener.ACTION_INFO;
            notifyActionListener(clipboardFiles, pendingAction);
            Intent intent = new Intent(getActivity(), PropertiesActivity.class);
            intent.putParcelableArrayListExtra("files", new ArrayList<>(selectedFiles));
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
            mode.finish();
        } else if (item.getItemId() == R.id.action_share) {
            clipboardFiles = new ArrayList<>(selectedFiles);
            pendingAction = PFileActionListener.ACTION_SHARE;
            notifyActionListener(clipboardFiles, pendingAction);
            // Called before finish, because finish runs onDestroyActionMode, which empties
            // selectedFiles.
            shareFiles(selectedFiles);
            mode.finish();
        } else if (item.getItemId() == R.id.action_paste) {
            // finish runs first and clears only the selection, so clipboardFiles still holds the
            // copied or cut files. Paste is only offered while pendingAction is COPY or CUT, which
            // picks a copy or a move into the top history directory.
            notifyActionListener(clipboardFiles, PFileActionListener.ACTION_PASTE);
            mode.finish();
            final Intent intent = new Intent(getActivity(), FileOperationService.class);
            if (pendingAction == PFileActionListener.ACTION_COPY) {
                intent.putExtra("operation", new CopyOperation(clipboardFiles, history.peek().file));
            } else if (pendingAction == PFileActionListener.ACTION_CUT) {
                intent.putExtra("operation", new MoveOperation(clipboardFiles, history.peek().file));
            }
            if (isAdded()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An exception caused by TransactionTooLargeException means the operation
                        // was too large to send in the intent, so the user is asked to select
                        // fewer files; any other error is rethrown.
                        try {
                            getActivity().startService(intent);
                        } catch (Throwable ex) {
                            //noinspection ConstantConditions
                            if (ex.getCause() != null &&
                                    ex.getCause() instanceof TransactionTooLargeException) {
                                ((PAppCompatActivity) getActivity()).showSnackBarWithText(
                                        "Please select fewer files.");
                            } else {
                                throw ex;
                            }
                        }
                    }
                });
            } else {
                // When the fragment is detached, no service is started and the click is reported
                // as not handled.
                return false;
            }
        } else if (item.getItemId() == R.id.action_delete) {
            // The delete operation is sent to the service as soon as the item is chosen; this
            // method shows no confirmation.
            clipboardFiles = new ArrayList<>(selectedFiles);
            selectedFiles.clear();
            fileAdapter.notifyItemRangeChanged(0, fileAdapter.getItemCount());
            // Delete reports the cut code, as cut and delete always shared it.
            pendingAction = PFileActionListener.ACTION_CUT;
            notifyActionListener(clipboardFiles, pendingAction);
            mode.finish();
            final Intent intent = new Intent(getActivity(), FileOperationService.class);
            intent.putExtra("operation", new DeleteOperation(clipboardFiles));
            if (isAdded()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getActivity().startService(intent);
                        } catch (Throwable ex) {
                            //noinspection ConstantConditions
                            if (ex.getCause() != null &&
                                    ex.getCause() instanceof TransactionTooLargeException) {
                                ((PAppCompatActivity) getActivity()).showSnackBarWithText(
                                        "Please select fewer files.");
                            } else {
                                throw ex;
                            }
                        }
                    }
                });
            } else {
                return false;
            }
        } else {
            // Any other item reports ACTION_NONE with the current selection and closes the mode.
            notifyActionListener(selectedFiles, PFileActionListener.ACTION_NONE);
            mode.finish();
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        selectedFiles.clear();
        fileAdapter.notifyItemRangeChanged(0, fileAdapter.getItemCount());
    }

    private void notifyActionListener(ArrayList<PFile> files, int action) {
        if (actionListener != null) {
            actionListener.onActionItemClicked(files, action);
        }
    }

    private void shareFiles(ArrayList<PFile> files) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ArrayList<Uri> uris = new ArrayList<>();
        for (PFile file : files) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uris.add(FileProvider.getUriForFile(getActivity(),
                        getActivity().getApplicationContext().getPackageName() + ".provider", file));
            } else {
                uris.add(Uri.fromFile(file));
            }
        }
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        // A missing share target gives a singular or plural message by file count. A cause of
        // TransactionTooLargeException, from too many URIs for one intent, asks for fewer files.
        // Anything else is rethrown.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            String text = "Failed to share " + ((files.size() == 1) ? "this file." : "these files.");
            ((PAppCompatActivity) getActivity()).showSnackBarWithText(text);
        } catch (Throwable ex) {
            //noinspection ConstantConditions
            if (ex.getCause() != null &&
                    ex.getCause() instanceof TransactionTooLargeException) {
                ((PAppCompatActivity) getActivity()).showSnackBarWithText("Please select fewer files.");
            } else {
                throw ex;
            }
        }
    }

    /**
     * Renames the first file in clipboardFiles through a dialog prefilled with its current name.
     * It returns at once when the clipboard is null or empty.
     */
    @SuppressWarnings("ConstantConditions")
    private void renameFile() {
        if (clipboardFiles == null || clipboardFiles.size() < 1) {
            return;
        }

        final PFile original = clipboardFiles.get(0);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Renaming " + original.getName());

        final EditText nameInput = new EditText(getActivity());
        nameInput.setText(original.getName());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = getResources().getDimensionPixelSize(R.dimen.dialog_padding_material);
        params.bottomMargin = margin;
        params.leftMargin = margin;
        params.topMargin = margin;
        params.rightMargin = margin;
        nameInput.setLayoutParams(params);

        final LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(nameInput);

        builder.setView(layout);
        // The dialog cannot be cancelled, so it closes only through OK or Cancel, and both of
        // those reset clipboardFiles and pendingAction.
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                clipboardFiles.clear();
                pendingAction = PFileActionListener.ACTION_NONE;

                // The new name is resolved in the same parent directory, and renameTo's result
                // decides the message.
                PFile renamed = new PFile(original.getParentFile(), nameInput.getText().toString());
                boolean success = original.renameTo(renamed);

                // On success only the matching entry is replaced and its row rebound, so the list
                // keeps its old order until the next reload.
                for (int i = 0; i < currentFiles.length; i++) {
                    if (success && currentFiles[i].equals(original)) {
                        currentFiles[i] = renamed;
                        fileAdapter.notifyItemChanged(i);
                    }
                }

                String message = success ? "Successfully renamed." : "Rename operation failed.";
                ((PAppCompatActivity) getActivity()).showSnackBarWithText(message);
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                clipboardFiles.clear();
                pendingAction = PFileActionListener.ACTION_NONE;
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sorts the given array in place by the sort preference and returns that same array. It reads
     * preferences through the application instance, so it needs no fragment. An unknown stored
     * value falls back to sorting by name.
     */
    public static PFile[] sortInPlace(PFile[] files) {
        Comparator<PFile> comparator;
        switch (PPrefsSystem.get(PApplication.getInstance(), PPrefs.KEY_SORT_BY, PFile.SortByName)) {
            case PFile.SortByTime:
                comparator = new Comparator<PFile>() {
                    @Override
                    public int compare(PFile o1, PFile o2) {
                        return compareByTime(o1, o2);
                    }

                    private int compareByTime(PFile o1, PFile o2) {
                        // Oldest first: a smaller lastModified sorts earlier. Ties return 0, and
                        // Arrays.sort on objects is stable, so tied files keep their input order.
                        return (o1.lastModified() > o2.lastModified()) ? 1 :
                                (o1.lastModified() == o2.lastModified()) ? 0 : -1;
                    }
                };
                break;
            case PFile.SortByFirstFiles:
                comparator = new Comparator<PFile>() {
                    @Override
                    public int compare(PFile o1, PFile o2) {
                        return compareFilesFirst(o1, o2);
                    }

                    private int compareFilesFirst(PFile o1, PFile o2) {
                        // Two folders compare by name, a folder sorts after any file, and two
                        // files compare by name. For [docs/, b.txt, a.txt] this gives a.txt,
                        // b.txt, docs/.
                        return (o1.isDirectory() && o2.isDirectory()) ?
                                o1.getName().compareToIgnoreCase(o2.getName()) :
                                o1.isDirectory() ? 1 :
                                        o2.isDirectory() ? -1 :
                                                o1.getName().compareToIgnoreCase(o2.getName());
                    }
                };
                break;
            case PFile.SortByFirstFolders:
                comparator = new Comparator<PFile>() {
                    @Override
                    public int compare(PFile o1, PFile o2) {
                        return compareFoldersFirst(o1, o2);
                    }

                    private int compareFoldersFirst(PFile o1, PFile o2) {
                        // The mirror of the files-first comparator: a folder sorts before any
                        // file. For [b.txt, docs/, a.txt] this gives docs/, a.txt, b.txt.
                        return (o1.isDirectory() && o2.isDirectory()) ?
                                o1.getName().compareToIgnoreCase(o2.getName()) :
                                o1.isDirectory() ? -1 :
                                        o2.isDirectory() ? 1 :
                                                o1.getName().compareToIgnoreCase(o2.getName());
                    }
                };
                break;
            case PFile.SortByName:
            default:
                comparator = new Comparator<PFile>() {
                    @Override
                    public int compare(PFile o1, PFile o2) {
                        return compareByName(o1, o2);
                    }

                    private int compareByName(PFile o1, PFile o2) {
                        return o1.getName().compareToIgnoreCase(o2.getName());
                    }
                };
                break;
        }
        Arrays.sort(files, comparator);
        return files;
    }

    /**
     * Also refreshes the suggestions for the typed prefix. The snapshot is filtered by a
     * case-insensitive substring match on the name, lowercased with Locale.US, and keeps the
     * snapshot's order; with "pd", "Report.PDF" matches. When there is no snapshot, or it is
     * empty, the list is left alone. Returning false lets the SearchView handle the text as usual.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        updateSuggestions(newText);

        // Filter the files captured when the search was opened
        if (searchSourceFiles != null && searchSourceFiles.length > 0) {
            ArrayList<PFile> listOfFiles = new ArrayList<>();
            for (PFile file : searchSourceFiles) {
                if (file.getName().toLowerCase(Locale.US).contains(
                        newText.toLowerCase(Locale.US))) {
                    listOfFiles.add(file);
                }
            }

            // The old count comes from the array being replaced, which is also what getItemCount
            // has been reporting.
            int oldFileCount = 0;
            if (currentFiles != null) {
                oldFileCount = currentFiles.length;
            }
            currentFiles = new PFile[listOfFiles.size()];
            listOfFiles.toArray(currentFiles);

            fileAdapter.notifyItemRangeChanged(0, currentFiles.length);
            // The tail is removed or inserted by the change in count: from 12 files to 3 matches,
            // nine rows are removed from position 3.
            if (oldFileCount > currentFiles.length) {
                fileAdapter.notifyItemRangeRemoved(currentFiles.length, oldFileCount - currentFiles.length);
            } else {
                fileAdapter.notifyItemRangeInserted(oldFileCount, currentFiles.length - oldFileCount);
            }
        }
        return false;
    }

    /**
     * Adds the submitted query to the saved suggestions, changing a copy of the stored set and
     * writing the copy back. A repeated query leaves the set unchanged. Returning false lets the
     * SearchView carry out its default submit handling.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onQueryTextSubmit(String query) {
        Set<String> suggestions = PPrefsSystem.get(getActivity(), PPrefs.KEY_FILE_SEARCH_SUGGESTIONS,
                new HashSet<String>());

        Set<String> newSuggestions = new HashSet<>(suggestions);
        newSuggestions.add(query);
        PPrefsSystem.put(getActivity(), PPrefs.KEY_FILE_SEARCH_SUGGESTIONS, newSuggestions);
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        // Puts the chosen suggestion into the search field and submits it. This runs
        // onQueryTextSubmit again, where the set ignores the duplicate.
        MatrixCursor matrixCursor = (MatrixCursor) suggestionsAdapter.getItem(position);
        if (matrixCursor.moveToPosition(position)) {
            String suggestion = matrixCursor.getString(matrixCursor.getColumnIndex("fileName"));
            searchView.setQuery(suggestion, true);
        }
        return false;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        return false;
    }

    /**
     * Builds a cursor of the saved suggestions whose lowercase form starts with the lowercase
     * filter; CursorAdapter needs the "_id" column. ids count every saved suggestion, matched or
     * not, so they are unique but can skip numbers: for [cat, dog, car] in that iteration order
     * with filter "ca", the rows get ids 0 and 2. changeCursor closes the previous cursor.
     */
    @SuppressWarnings("ConstantConditions")
    private void updateSuggestions(String filterText) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "fileName"});

        Set<String> suggestions = PPrefsSystem.get(getActivity(), PPrefs.KEY_FILE_SEARCH_SUGGESTIONS,
                new HashSet<String>());

        int i = 0;
        for (String suggestion : suggestions) {
            if (suggestion.toLowerCase().startsWith(filterText.toLowerCase())) {
                cursor.addRow(new Object[]{i, suggestion});
            }
            i++;
        }

        suggestionsAdapter.changeCursor(cursor);
    }

    /**
     * Registered on the floating button and as the search view's open listener, so any view other
     * than the button means search was opened, and the list shown at that moment is kept for
     * filtering.
     */
    @Override
    public void onClick(View v) {
        if (fab == v) {
            createFolder();
        } else {
            searchSourceFiles = currentFiles;
        }
    }

    /**
     * Drops the search snapshot and reloads the place on top of history, or the category, which
     * undoes the filter. Returning false lets the SearchView close normally.
     */
    @Override
    public boolean onClose() {
        searchSourceFiles = null;
        reloadFiles();
        return false;
    }

    /**
     * Asks for a name and creates a folder inside the directory on top of history; it does nothing
     * before anything has loaded. The title names the parent "Root", "Phone Storage", "SD Card" or
     * by its own name.
     */
    @SuppressWarnings("ConstantConditions")
    private void createFolder() {
        if (history == null || history.isEmpty()) {
            return;
        }

        final PFile parentDir = history.peek().file;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String title = "Create folder in ";
        if (parentDir.equals(new PFile("/"))) {
            title += "Root";
        } else if (parentDir.equals(new PFile(Environment.getExternalStorageDirectory()))) {
            title += "Phone Storage";
        } else if (parentDir.equals(sdCardRoot)) {
            title += "SD Card";
        } else {
            title += parentDir.getName();
        }
        builder.setTitle(title);

        final EditText folderNameInput = new EditText(getActivity());
        folderNameInput.setHint("Type folder name ...");

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = getResources().getDimensionPixelSize(R.dimen.dialog_padding_material);
        params.bottomMargin = margin;
        params.leftMargin = margin;
        params.topMargin = margin;
        params.rightMargin = margin;
        folderNameInput.setLayoutParams(params);

        final LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(folderNameInput);

        builder.setView(layout);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // An empty or blank name only shows a snackbar; the dialog still closes, as it
                // does for any positive button.
                if (folderNameInput.getText() == null ||
                        folderNameInput.getText().toString().trim().isEmpty()) {
                    ((PAppCompatActivity) getActivity()).showSnackBarWithText("Empty folder name.");
                    return;
                }

                // mkdirs also creates missing levels, so a name such as "a/b" makes both. In that
                // case the folder is not a direct child, is not found in the listing below, and
                // the whole list is refreshed. mkdirs returns false when the folder already
                // exists.
                PFile folder = new PFile(parentDir, folderNameInput.getText().toString());
                boolean success = folder.mkdirs();

                String message = success ? "Successfully created." : "Folder creation failed.";
                ((PAppCompatActivity) getActivity()).showSnackBarWithText(message);

                // The parent is listed again with the same hidden-file rule and sort order that
                // navigateTo uses, so the new folder's index matches its row.
                PFile[] newFiles;
                if (PPrefsSystem.get(getActivity(), PPrefs.KEY_SHOW_HIDDEN_FILES, false)) {
                    newFiles = parentDir.listFiles();
                } else {
                    newFiles = parentDir.listFiles(new PNoHiddenFileFilter());
                }

                if (newFiles != null) {
                    sortInPlace(newFiles);
                } else {
                    newFiles = new PFile[0];
                }

                // When the folder is found, only an insert at its index is notified and the list
                // scrolls there. position reaches newFiles.length only when the loop finds no
                // match, which includes every failed creation, since success is part of the test.
                int position = 0;
                for (PFile file : newFiles) {
                    if (success && file.equals(folder)) {
                        currentFiles = newFiles;
                        fileAdapter.notifyItemInserted(position);
                        fileList.getLayoutManager().scrollToPosition(position);
                        break;
                    }
                    position++;
                }

                // New folder not made or not found in the listing: refresh the whole list
                if (position == newFiles.length) {
                    currentFiles = newFiles;
                    fileAdapter.notifyDataSetChanged();
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Reads the fragment's currentFiles for its count and rows on every call. Each placeholder
     * icon is loaded the first time it is needed and reused for all later rows.
     */
    class FileAdapter extends RecyclerView.Adapter {

        private LayoutInflater inflater;
        private PackageManager packageManager;

        private Drawable folderIcon;
        private Drawable defaultIcon;
        private Drawable imageIcon;
        private Drawable audioIcon;
        private Drawable videoIcon;
        private Drawable apkIcon;
        private Drawable documentIcon;

        FileAdapter() {
            this.inflater = LayoutInflater.from(getContext());
            this.packageManager = getActivity().getPackageManager();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindFileHolder((FileHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createFileHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return currentFiles.length;
        }

        private PFile getFile(int position) {
            return currentFiles[position];
        }

        @SuppressWarnings("ConstantConditions")
        public FileHolder createFileHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.listitem_file_medium, parent, false);
            return new FileHolder(view);
        }

        /**
         * Binds one row: the icon and loader by file type, details, label, date, selection overlay
         * and bookmark state. Because holders are recycled, every visual property is set again on
         * each bind.
         */
        public void bindFileHolder(FileHolder holder, int position) {
            PFile file = getFile(position);
            // The loader started for the file this recycled holder showed before is cancelled and
            // forgotten before the new file is bound.
            if (holder.iconLoader != null) {
                holder.iconLoader.cancel(true);
                holder.iconLoader = null;
            }

            // The icon and the circle background are reset on each bind, because APK rows remove
            // that background.
            holder.icon.setVisibility(View.VISIBLE);
            holder.itemView.findViewById(R.id.icon_container).setBackgroundResource(
                    R.drawable.circle_orange_200);

            if (file.isDirectory()) {
                if (folderIcon == null) {
                    folderIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_folder_black_48px);
                }
                holder.icon.setImageDrawable(folderIcon);
                holder.thumbnail.setImageBitmap(null);

                // Folders show their child count: 1 gives "1 File", while 0 or 3 give "0 Files" or
                // "3 Files". Files show their size.
                int count = file.getChildCount();
                String details = count + (count == 1 ? " File" : " Files");
                holder.details.setText(details);
            } else {
                holder.details.setText(file.getSize());

                // The checks run in order, so a ".apk" name is decided before the type tests.
                // Audio files and files of no known type get only a static icon and no loader.
                if (file.getName().endsWith(".apk")) {
                    if (apkIcon == null) {
                        apkIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_android_black_48px);
                    }
                    holder.itemView.findViewById(R.id.icon_container).setBackgroundResource(0);
                    holder.icon.setImageDrawable(apkIcon);
                    holder.iconLoader = new PApkIconLoader(getActivity(), holder, file);
                } else if (PFileType.isImage(file)) {
                    if (imageIcon == null) {
                        imageIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_image_black_48px);
                    }
                    holder.icon.setImageDrawable(imageIcon);
                    holder.iconLoader = new PImageIconLoader(getActivity(), holder, file);
                } else if (PFileType.isAudio(file)) {
                    if (audioIcon == null) {
                        audioIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_audiotrack_black_48px);
                    }
                    holder.icon.setImageDrawable(audioIcon);
                    holder.thumbnail.setImageBitmap(null);
                } else if (PFileType.isVideo(file)) {
                    if (videoIcon == null) {
                        videoIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_movie_black_48px);
                    }
                    holder.icon.setImageDrawable(videoIcon);
                    holder.iconLoader = new PVideoIconLoader(getActivity(), holder, file);
                } else if (PFileType.isDocument(file)) {
                    if (documentIcon == null) {
                        documentIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_insert_drive_file_black_48px);
                    }
                    holder.icon.setImageDrawable(documentIcon);
                    holder.iconLoader = new PDocIconLoader(getActivity(), holder, file);
                } else {
                    if (defaultIcon == null) {
                        defaultIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_format_align_justify_black_48px);
                        holder.icon.setImageDrawable(defaultIcon);
                        holder.thumbnail.setImageBitmap(null);
                    } else {
                        holder.icon.setImageDrawable(defaultIcon);
                        holder.thumbnail.setImageBitmap(null);
                    }
                }
            }

            // APKs that did not come from the apps list have no packageInfo, so it is read from
            // the archive. Setting both source paths to the archive lets the label resolve from
            // that file. The result is stored on this PFile so later binds of it skip the lookup;
            // a null result is stored as null and is tried again on the next bind.
            if (file.packageInfo == null && file.getName().endsWith(".apk")) {
                PackageInfo packageInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), 0);
                if (packageInfo != null) {
                    packageInfo.applicationInfo.sourceDir = file.getAbsolutePath();
                    packageInfo.applicationInfo.publicSourceDir = file.getAbsolutePath();
                }
                file.packageInfo = packageInfo;
            }

            String filename;
            if (file.packageInfo != null) {
                filename = file.packageInfo.applicationInfo.loadLabel(packageManager).toString();
            } else {
                filename = file.getName();
            }
            holder.name.setText(filename);

            // A separator and a space go in front of the time, followed by the text
            // file.getLastModifiedTime returns.
            String lastModifiedTime = " \u0964 " + file.getLastModifiedTime();
            holder.lastModified.setText(lastModifiedTime);

            // Rows are reused, so the overlay is set explicitly for selected and unselected files
            // alike.
            if (selectedFiles.contains(file)) {
                holder.selectionOverlay.setVisibility(View.VISIBLE);
            } else {
                holder.selectionOverlay.setVisibility(View.GONE);
            }

            // Favorites are matched by absolute path: a filled bookmark icon for a stored path, an
            // outlined one otherwise. The set is read again for every bound row.
            Set<String> bookmarks = PPrefsSystem.get(getActivity(),
                    PPrefs.KEY_FAVORITE_FILES, new HashSet<String>());
            if (bookmarks.contains(file.getAbsolutePath())) {
                holder.bookmark.setImageResource(R.drawable.ic_bookmark_black_48px);
            } else {
                holder.bookmark.setImageResource(R.drawable.ic_bookmark_border_black_48px);
            }
        }
    }

    /**
     * Each holder finds its file at click time with getAdapterPosition in currentFiles, so clicks
     * follow the list after inserts and removals.
     */
    public class FileHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public ImageView thumbnail;
        public TextView name;
        TextView details;
        TextView lastModified;
        View selectionOverlay;
        ImageView bookmark;
        private PIconLoader iconLoader;

        FileHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            thumbnail = (ImageView) itemView.findViewById(R.id.icon1);
            name = (TextView) itemView.findViewById(R.id.name);
            details = (TextView) itemView.findViewById(R.id.details);
            lastModified = (TextView) itemView.findViewById(R.id.last_modified);
            selectionOverlay = itemView.findViewById(R.id.selection);
            bookmark = (ImageView) itemView.findViewById(R.id.bookmark);
            itemView.setOnLongClickListener(longClickListener);
            itemView.setOnClickListener(clickListener);
            bookmark.setOnClickListener(clickListener);
            itemView.setLongClickable(true);
        }

        /**
         * A long press only ever selects, never deselects. It shows the overlay at once, and
         * selectFile starts the action mode on the first selection.
         */
        private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                selectionOverlay.setVisibility(View.VISIBLE);
                PFile file = currentFiles[getAdapterPosition()];
                selectFile(file);
                return true;
            }
        };

        /**
         * A tap on the bookmark toggles the favorite. Otherwise, while any file is selected, a tap
         * toggles that file's selection; with nothing selected, it opens the file or folder.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean showFavoriteUpdate = false;
                PFile file = currentFiles[getAdapterPosition()];
                if (view == bookmark) {
                    // The list itself changes only in the favorites category; elsewhere just the
                    // icon changes.
                    Bundle bundle = getArguments();
                    if (bundle != null) {
                        showFavoriteUpdate = bundle.getInt("type") == HomeFragment.SubTypeFavorites;
                    }

                    Set<String> bookmarks = PPrefsSystem.get(getActivity(),
                            PPrefs.KEY_FAVORITE_FILES, new HashSet<String>());

                    // The stored set is copied, changed and written back, leaving the set that was
                    // read untouched.
                    Set<String> newBookmarks = new HashSet<>(bookmarks);
                    if (newBookmarks.contains(file.getAbsolutePath())) {
                        newBookmarks.remove(file.getAbsolutePath());
                        bookmark.setImageResource(R.drawable.ic_bookmark_border_black_48px);
                        if (showFavoriteUpdate) {
                            fileAdapter.notifyItemRemoved(getAdapterPosition());
                        }
                    } else {
                        newBookmarks.add(file.getAbsolutePath());
                        bookmark.setImageResource(R.drawable.ic_bookmark_black_48px);
                        if (showFavoriteUpdate) {
                            fileAdapter.notifyItemInserted(getAdapterPosition());
                        }
                    }

                    // Set before the write so updateReceiver skips one favorites broadcast instead
                    // of reloading the list.
                    favoritesChanged = true;
                    PPrefsSystem.put(getActivity(), PPrefs.KEY_FAVORITE_FILES, newBookmarks);

                    // The favorites list is rebuilt from the new set, dropping paths that no
                    // longer exist, in the set's iteration order.
                    if (showFavoriteUpdate) {
                        ArrayList<PFile> listOfFiles = new ArrayList<>();
                        for (String favorite : newBookmarks) {
                            PFile temp = new PFile(favorite);
                            if (temp.exists()) {
                                listOfFiles.add(temp);
                            }
                        }
                        currentFiles = listOfFiles.toArray(new PFile[listOfFiles.size()]);
                    }
                } else if (selectedFiles.size() > 0) {
                    if (selectedFiles.contains(file)) {
                        selectionOverlay.setVisibility(View.GONE);
                        deselectFile(file);
                    } else {
                        selectionOverlay.setVisibility(View.VISIBLE);
                        selectFile(file);
                    }
                } else {
                    navigateTo(file);
                }
            }
        };
    }

    /**
     * One breadcrumb step. scrollPosition is the pixel offset from computeVerticalScrollOffset,
     * written when the user leaves this entry.
     */
    class HistoryEntry {
        PFile file;
        int scrollPosition;

        HistoryEntry(PFile file, int scrollPosition) {
            this.file = file;
            this.scrollPosition = scrollPosition;
        }
    }

    /**
     * A click on any crumb except the last goes back to that level; the last crumb is the current
     * place, so clicks on it are ignored.
     */
    class BreadcrumbHolder extends RecyclerView.ViewHolder {

        TextView label;
        ImageView arrow;

        private BreadcrumbHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.text);
            arrow = (ImageView) itemView.findViewById(R.id.image);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() < history.size() - 1) {
                        navigateToLevel(getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Has one item per history entry, so history changes must be followed by notifications over
     * the same positions, as the loaders and navigateToLevel send them.
     */
    class BreadcrumbAdapter extends RecyclerView.Adapter {

        private LayoutInflater inflater;

        BreadcrumbAdapter() {
            this.inflater = LayoutInflater.from(getContext());
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindBreadcrumbHolder((BreadcrumbHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createBreadcrumbHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return history.size();
        }

        public BreadcrumbHolder createBreadcrumbHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.listitem_breadcrumb, parent, false);
            return new BreadcrumbHolder(view);
        }

        @SuppressWarnings("ConstantConditions")
        public void bindBreadcrumbHolder(BreadcrumbHolder holder, int position) {
            // The last crumb hides its arrow with INVISIBLE rather than GONE, so it keeps its
            // width.
            if (position == history.size() - 1) {
                holder.arrow.setVisibility(View.INVISIBLE);
            } else {
                holder.arrow.setVisibility(View.VISIBLE);
            }

            PFile file = history.get(position).file;
            String filename = file.getName();

            // Known roots get fixed labels: "/" is "Root", the external storage directory is
            // "Phone Storage", and sdCardRoot is "SD Card". Every other entry, including category
            // entries, shows its getName.
            if (file.equals(new PFile("/"))) {
                holder.label.setText("Root");
            } else if (file.equals(new PFile(Environment.getExternalStorageDirectory()))) {
                holder.label.setText("Phone Storage");
            } else if (file.equals(sdCardRoot)) {
                holder.label.setText("SD Card");
            } else {
                holder.label.setText(filename);
            }
        }
    }
}
