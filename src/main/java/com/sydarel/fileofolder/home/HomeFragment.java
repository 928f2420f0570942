/*
 * Shows a two-column grid of library categories followed by one full-width banner ad row. The
 * items table pairs a view type with its data, and the span lookup, getItemViewType and bindHolder
 * all read it by position. Its order therefore sets the layout, and the ad must stay last because
 * the ad listener refreshes position getItemCount()-1. Tapping a category opens CategoryActivity
 * with the category's icon, label and type. Each ad holder creates its AdView and requests an ad
 * once; later binds request again only while nothing is loading and no ad has loaded yet.
 */
package com.sydarel.fileofolder.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.sydarel.common.widget.PFragment;
import com.sydarel.file.PLibrary;
import com.sydarel.fileofolder.CategoryActivity;
import com.sydarel.fileofolder.R;

public class HomeFragment extends PFragment {

    public static final String CategoryDefault = "Library";
    /**
     * Sub-type codes are passed to PLibrary.getName for labels and sent as the "type" extra to
     * CategoryActivity.
     */
    public static final int SubTypeImage = 0;
    public static final int SubTypeVideo = 1;
    public static final int SubTypeMusic = 2;
    public static final int SubTypeDocuments = 3;
    public static final int SubTypeDownloads = 4;
    public static final int SubTypeTrash = 5;
    public static final int SubTypeFavorites = 6;
    public static final int SubTypeApps = 7;
    /**
     * View type of the ad row. It must differ from itemType (0), since createHolder makes an ad
     * holder for any view type other than itemType.
     */
    public static final int TypeAd = 2;
    private final int itemType = 0;
    private final int libraryType = 1;
    private final int defaultType = itemType;

    private RecyclerView recyclerView;
    private ItemAdapter adapter;
    /**
     * Each row is {viewType, payload}, and the ad row has a null payload. Row order is grid order,
     * and icon tint also depends on position.
     */
    private Object[][] items = new Object[][] {
            {itemType, new CategoryItem(SubTypeImage, R.drawable.ic_photo_library_black_48px, PLibrary.getName(SubTypeImage))},
            {itemType, new CategoryItem(SubTypeVideo, R.drawable.ic_video_library_black_48px, PLibrary.getName(SubTypeVideo))},
            {itemType, new CategoryItem(SubTypeMusic, R.drawable.ic_library_music_black_48px, PLibrary.getName(SubTypeMusic))},
            {itemType, new CategoryItem(SubTypeDocuments, R.drawable.ic_library_books_black_48px, PLibrary.getName(SubTypeDocuments))},
            {itemType, new CategoryItem(SubTypeDownloads, R.drawable.ic_file_download_black_48px, PLibrary.getName(SubTypeDownloads))},
            {itemType, new CategoryItem(SubTypeTrash, R.drawable.ic_delete_black_48px, PLibrary.getName(SubTypeTrash))},
            {itemType, new CategoryItem(SubTypeFavorites, R.drawable.ic_collections_bookmark_black_48px, PLibrary.getName(SubTypeFavorites))},
            {itemType, new CategoryItem(SubTypeApps, R.drawable.ic_android_black_48px, PLibrary.getName(SubTypeApps))},
            {TypeAd, null}
    };

    /**
     * Created in the ItemAdapter constructor and handed to every AdViewHolder, so the adapter must
     * exist before any ad holder is made.
     */
    private AdListener adListener;
    /**
     * Becomes true on the first successful load, after which loadAd on rebind sends no further
     * requests.
     */
    private boolean adLoaded = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_home, container, false);
        // Two columns; getSpanSize decides how many each row takes.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The ad row spans both columns and each category takes one. With eight
                // categories, four full rows come first and the ad gets a fifth row to itself.
                return (int) items[position][0]==TypeAd ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter constructor sets adListener, and its callbacks use the adapter and
        // recyclerView fields, so both must be assigned before any ad callback arrives.
        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
    }

    /**
     * Shows one category as an icon and label and opens that category on tap.
     */
    class ItemViewHolder extends BaseViewHolder implements View.OnClickListener {

        private ImageView icon;
        private TextView label;
        private CategoryItem item;

        ItemViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            label = (TextView) itemView.findViewById(R.id.text);
            // The click is taken on the card view inside the row, not on the row root.
            itemView.findViewById(R.id.card_view).setOnClickListener(this);
        }

        void bind(CategoryItem item) {
            this.item = item;
            icon.setImageResource(item.iconResId);
            label.setText(item.text);
            // The tint cycles through six colors by adapter position: positions 0 and 6 are red, 1
            // and 7 blue, and so on.
            switch (getAdapterPosition() % 6) {
                case 0:
                    icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.red_color_900));
                    break;
                case 1:
                    icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.blue_color_900));
                    break;
                case 2:
                    icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.green_color_900));
                    break;
                case 3:
                    icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.purple_color_900));
                    break;
                case 4:
                    icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.indigo_color_900));
                    break;
                case 5:
                    icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.lime_color_900));
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            // Uses the item set by the last bind, so a click before any bind would find item null.
            Intent intent = new Intent(getContext(), CategoryActivity.class);
            intent.putExtra("resourceId", item.iconResId);
            intent.putExtra("text", item.text);
            intent.putExtra("type", item.type);
            startActivity(intent);
            // The slide transition is applied right after startActivity so that it affects this
            // launch.
            getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    /**
     * Hosts a banner AdView, built in code and centered in the row's native_ad_unit container.
     */
    class AdViewHolder extends BaseViewHolder {

        private AdView adView;

        AdViewHolder(View itemView) {
            super(itemView);
            adView = new AdView(getActivity());
            RelativeLayout nativeAdLayout = (RelativeLayout) itemView.findViewById(R.id.native_ad_unit);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            adView.setLayoutParams(layoutParams);
            nativeAdLayout.addView(adView);
            // The shared listener is attached before the first loadAd so that the load result
            // reaches it.
            adView.setAdListener(adListener);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.setAdUnitId("YOUR_AD_UNIT_ID");
            adView.setAdSize(AdSize.LARGE_BANNER);
            adView.loadAd(adRequest);
        }

        void loadAd() {
            // Skips the request while one is in flight or after an ad has loaded. A rebind after a
            // failure therefore sends a fresh request.
            if(!adView.isLoading() && !adLoaded) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        }
    }

    /**
     * A common base lets the adapter create and bind either holder through one type.
     */
    abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Maps the items table to category and ad holders and owns the ad listener that drives ad
     * retries.
     */
    class ItemAdapter extends RecyclerView.Adapter {

        private LayoutInflater inflater;

        ItemAdapter() {
            inflater = LayoutInflater.from(getContext());
            adListener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    adLoaded = true;
                    // Rebinds the ad row, the last position, after a load.
                    adapter.notifyItemChanged(adapter.getItemCount()-1);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // try after 10 seconds
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Rebinding the last row calls AdViewHolder.loadAd, which sends a new
                            // request because adLoaded is still false after a failure.
                            adapter.notifyItemChanged(adapter.getItemCount()-1);
                        }
                    }, 10000);
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                }
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((BaseViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public int getItemViewType(int position) {
            // Column 0 holds the view type as a boxed Integer.
            return (int) items[position][0];
        }

        @Override
        public int getItemCount() {
            return items.length;
        }

        public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder;
            // Only itemType gets a category holder; every other view type is inflated as an ad
            // row.
            if(viewType==itemType) {
                View itemView = inflater.inflate(R.layout.listitem_simple_image_text, parent, false);
                holder = new ItemViewHolder(itemView);
            } else {
                View itemView = inflater.inflate(R.layout.listitem_ad, parent, false);
                holder = new AdViewHolder(itemView);
            }
            return holder;
        }

        public void bindHolder(BaseViewHolder holder, int position) {
            // Dispatches on the holder's class. Category rows get their CategoryItem, and the ad
            // row gets a conditional reload.
            if(holder instanceof ItemViewHolder) {
                ItemViewHolder viewHolder = (ItemViewHolder) holder;
                viewHolder.bind((CategoryItem) items[position][1]);
            } else if(holder instanceof AdViewHolder) {
                AdViewHolder viewHolder = (AdViewHolder) holder;
                viewHolder.loadAd();
            }
        }
    }
}
