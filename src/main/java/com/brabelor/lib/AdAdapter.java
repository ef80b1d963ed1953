/*
 * Lays out one RecyclerView list from three server lists: a header row at position 0, then ads
 * with banners slotted in at their requested rows, then a section header and the completed items
 * when there are any, and a footer row last. The constructor and setData both run computeLayout
 * and then updateCounts, which prune banners and fix the section-header row and the row total.
 * getItemViewType, onCreateViewHolder and onBindViewHolder all map a row back to its kind through
 * itemTypeAt. Holders receive the listener and user key from setListener.
 */
package com.brabelor.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brabelor.R;
import com.brabelor.http.api.AdItem;
import com.brabelor.http.api.BannerItem;
import com.brabelor.http.api.CompleteItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int totalPoint;
    private List<AdItem> adItems;
    private List<BannerItem> bannerItems;
    private List<CompleteItem> completeItems;
    private int itemCount;
    /**
     * Row of the completed-section header, or 0 when there are no completed items; that 0 is never
     * consulted, because resolveItemType checks completeItems first.
     */
    private int completeHeaderPosition;
    /**
     * Rows of the kept banners, in the same order as bannerItems, so entry i here belongs to
     * banner i.
     */
    private List<Integer> bannerPositions;
    private Context context;
    private HolderInterface listener;
    private String userKey;
    private String pointName;

    public AdAdapter(Context context,
                     List<AdItem> adItems,
                     List<BannerItem> bannerItems,
                     List<CompleteItem> completeItems,
                     int totalPoint,
                     String pointName) {
        this.context = context;
        this.adItems = adItems;
        this.totalPoint = totalPoint;
        this.bannerItems = bannerItems;
        this.completeItems = completeItems;
        bannerPositions = new ArrayList<>();
        this.pointName = pointName;

        // computeLayout must come first: it removes banners from bannerItems, and both the row
        // total and the section row depend on the pruned size.
        computeLayout();
        updateCounts();

        LogUtil.logDebug("ad = " + this.adItems.size() + ", banner = " + this.bannerItems.size() + ", complete = " + this.completeItems.size() + ", total size = " + itemCount + ", pointName = " + this.pointName);
    }

    public void setData(List<AdItem> adItems,
                        List<BannerItem> bannerItems,
                        List<CompleteItem> completeItems,
                        int totalPoint,
                        String pointName) {
        this.adItems = adItems;
        this.bannerItems = bannerItems;
        this.completeItems = completeItems;
        this.totalPoint = totalPoint;
        this.pointName = pointName;

        // Emptied first because computeLayout appends to it and uses its size as part of each
        // banner's limit.
        bannerPositions.clear();

        computeLayout();
        updateCounts();
    }

    public void setListener(HolderInterface listener, String userKey) {
        this.listener = listener;
        this.userKey = userKey;
    }

    /**
     * The row total is every item plus the header and footer, plus one section header when there
     * are completed items; for example 3 ads, 1 banner and 2 completed give 6 + 3 = 9.
     */
    private void updateCounts() {
        itemCount = adItems.size() + bannerItems.size() + completeItems.size();
        if (completeItems.isEmpty()) {
            itemCount += 2;
        } else {
            itemCount += 3;
        }
    }

    private void computeLayout() {
        final int adCount = adItems.size();
        // Banners are checked in list order and removed from the very list that was passed in. For
        // example, with 3 ads a banner at 2 is kept (2 ≤ 4) and a following one at 6 is dropped (6
        // > 5).
        Iterator<BannerItem> iterator = bannerItems.iterator();
        while (iterator.hasNext()) {
            BannerItem item = iterator.next();
            // a banner may take at most the row right after the ads and the banners kept before it
            if (item.getPosition() <= adCount + bannerPositions.size() + 1) {
                bannerPositions.add(item.getPosition());
            } else {
                // drop banners positioned past the end of the list
                iterator.remove();
            }
        }

        if (completeItems.isEmpty()) {
            completeHeaderPosition = 0;
        } else {
            // Comes right after the header, the ads and the kept banners; for example 3 ads and 1
            // banner put it at row 5.
            completeHeaderPosition = adItems.size() + bannerItems.size() + 1;
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }


    /**
     * The numbers 0 to 5 are the viewType values that onCreateViewHolder switches on, so the two
     * must change together.
     */
    @Override
    public int getItemViewType(int position) {
        ItemType it = itemTypeAt(position);
        int wanted;
        switch (it) {
            case HEADER:
                wanted = 0;
                break;
            case AD_ITEM:
                wanted = 1;
                break;
            case BANNER:
                wanted = 2;
                break;
            case COMPLETE_HEADER:
                wanted = 3;
                break;
            case COMPLETED:
                wanted = 4;
                break;
            default:
                wanted = 5;
        }
        return wanted;
    }

    private enum ItemType {
        HEADER, AD_ITEM, BANNER, COMPLETE_HEADER, COMPLETED, FOOTER
    }

    /**
     * Banner rows are matched before resolveItemType runs. That is why it can treat every earlier
     * non-banner row as an ad.
     */
    private ItemType itemTypeAt(int position) {
        if (position == 0) {
            return ItemType.HEADER;
        } else if (bannerItems.size() > 0) {
            return bannerPositions.contains(position) ? ItemType.BANNER : resolveItemType(position);
        }
        return resolveItemType(position);
    }

    /**
     * The last row is always the footer. With completed items, the rows between the section header
     * and the footer map to completeItems.
     */
    private ItemType resolveItemType(int position) {
        if (completeItems.size() > 0) {
            if (position < completeHeaderPosition) {
                return ItemType.AD_ITEM;
            } else if (position == completeHeaderPosition) {
                return ItemType.COMPLETE_HEADER;
            } else if (position < getItemCount() - 1) {
                return ItemType.COMPLETED;
            }
            return ItemType.FOOTER;
        } else {
            return position < getItemCount() - 1 ? ItemType.AD_ITEM : ItemType.FOOTER;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case 0: { // header
                View view = LayoutInflater.from(context).inflate(R.layout.as2_sdk_item_ad_header, parent, false);
                holder = new AdHeaderHolder(view, context);
                break;
            }
            case 1: { // ad
                View view = LayoutInflater.from(context).inflate(R.layout.as2_sdk_item_ad, parent, false);
                holder = new AdHolder(view, context);
                ((AdHolder) holder).setListener(listener);
                break;
            }
            case 2: { // banner
                View view = LayoutInflater.from(context).inflate(R.layout.as2_sdk_item_banner, parent, false);
                holder = new BannerHolder(view, context);
                break;
            }
            case 3: { // completed header
                // The section header is built in code rather than inflated; its text and colours
                // are set again on every bind.
                TextView titleView = new TextView(context);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                titleView.setPadding(10, 10, 10, 10);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                titleView.setLayoutParams(params);
                titleView.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
                holder = new CommonHolder(titleView);
                break;
            }
            case 4: { // completed
                View view = LayoutInflater.from(context).inflate(R.layout.as2_sdk_item_completed, parent, false);
                holder = new CompleteHolder(view, context);
                ((CompleteHolder) holder).setListener(listener);
                break;
            }
            case 5: { // footer
                View view = LayoutInflater.from(context).inflate(R.layout.as2_sdk_item_ad_footer, parent, false);
                TextView enquiryEditView = (TextView) view.findViewById(R.id.guide_enquiry);
                String clickMessage = context.getString(R.string.guide_enquiry, this.pointName);
                enquiryEditView.setText(clickMessage);
                enquiryEditView.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));

                TextView adsyncView = (TextView) view.findViewById(R.id.adsync);
                adsyncView.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));

                holder = new FooterHolder(view);
                ((FooterHolder) holder).bind(listener, userKey);
                break;
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ItemType it = itemTypeAt(position);
        // FOOTER has no case here because its content is fixed when the holder is created.
        switch (it) {
            case HEADER:
                // Groups thousands, so 12345 becomes "12,345".
                DecimalFormat df = new DecimalFormat("#,###");
                ((AdHeaderHolder) holder).bindTotalPoint(df.format(totalPoint), this.pointName);
                break;
            case AD_ITEM:
                // The ad's index is passed rather than the row, so AdHolder's alternating
                // background ignores banners.
                int i = adIndexAt(position);
                ((AdHolder) holder).bind(adItems.get(i), i, this.pointName);
                break;
            case BANNER:
                ((BannerHolder) holder).bind(bannerItems.get(bannerIndexAt(position)));
                break;
            case COMPLETE_HEADER:
                TextView titleView = (TextView) holder.itemView;
                titleView.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
                titleView.setText(R.string.completed);
                titleView.setTextColor(Color.parseColor("#ffffff"));
                titleView.setBackgroundColor(Color.parseColor("#747474"));
                break;
            case COMPLETED:
                ((CompleteHolder) holder).bind(completeItems.get(position - completeHeaderPosition - 1), this.pointName);
                break;
        }
    }

    /**
     * Assumes bannerPositions is ascending. With banners at [2], row 1 returns 1 - 1 = 0, while
     * row 3 passes the banner, so the offset becomes 2 and it returns 1.
     */
    private int adIndexAt(int position) {
        // offset counts the header plus every banner passed so far
        int offset = 1;
        for (int pos : bannerPositions) {
            if (position < pos) {
                return position - offset;
            }
            ++offset;
        }
        return position - offset;
    }

    /**
     * Index i in bannerPositions matches bannerItems because computeLayout keeps both in the same
     * order. Callers pass only rows already classified as BANNER.
     */
    private int bannerIndexAt(int position) {
        for (int i = 0, size = bannerPositions.size(); i < size; i++) {
            if (position == bannerPositions.get(i)) {
                return i;
            }
        }
        return bannerPositions.size();
    }
}
