/*
 * Binds one ad row: the thumbnail through Picasso, the title, a rounded action label in the ad's
 * colour, the point value and name, and a badge chosen by ad type, with alternating row
 * backgrounds. A click hands type-10 ads whose CPI type is "I" to the listener's onCpiAdClick.
 * Other ads go to onAdEvent, after a confirmation dialog when the ad asks for one. The holder
 * keeps the last bound AdItem, so a click always acts on the item currently shown.
 */
package com.brabelor.lib;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabelor.R;
import com.brabelor.http.api.AdItem;
import com.brabelor.http.util.DialogUtil;
import com.squareup.picasso.Picasso;

public class AdHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ImageView thumbnailView;
    private TextView titleView;
    private TextView actionView;
    private ImageView newIconView;
    private TextView notAppliedView;
    private TextView pointView;
    private TextView pointTextView;

    private Context context;
    private HolderInterface listener;
    /**
     * Replaced on every bind because recycled holders show different ads; onClick reads it.
     */
    private AdItem adItem;

    public AdHolder(View itemView, Context context) {
        super(itemView);

        this.context = context;
        thumbnailView = (ImageView) itemView.findViewById(R.id.img_thumbnail);
        newIconView = (ImageView) itemView.findViewById(R.id.ic_new);
        notAppliedView = (TextView) itemView.findViewById(R.id.ic_not_applied);
        titleView = (TextView) itemView.findViewById(R.id.ad_title);
        actionView = (TextView) itemView.findViewById(R.id.ad_action);
        pointView = (TextView) itemView.findViewById(R.id.ad_point);
        pointTextView = (TextView) itemView.findViewById(R.id.ad_point_txt);


        this.titleView.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        this.actionView.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        this.pointView.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        this.notAppliedView.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        TextView pointTxtView = (TextView) itemView.findViewById(R.id.ad_point_txt);
        pointTxtView.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));

        itemView.setOnClickListener(this);
    }

    public void bind(AdItem item, int index, String pointName) {
        adItem = item;
        String thumnailImageUrl = adItem.getThumbnailUrl();
        Picasso.with(context).load(thumnailImageUrl).into(thumbnailView);
        titleView.setText(adItem.getTitle());

        actionView.setText(adItem.getActionText());
        // setBackground exists from API 16 (JELLY_BEAN); older versions need
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            actionView.setBackground(createBackground(adItem.getColor()));
        } else {
            actionView.setBackgroundDrawable(createBackground(adItem.getColor()));
        }
        pointView.setText(adItem.getPoint());
        // Without a colour the point text keeps its layout colour, while the action label falls
        // back to white in createBackground.
        if (adItem.getColor() != null) {
            pointView.setTextColor(Color.parseColor(adItem.getColor()));
        }
        pointTextView.setText(pointName);
        switch (adItem.getAdType()) {
            case 0:
                // Reads a pipe-separated list of visited ad numbers, and the added leading pipe
                // lets the first entry match. For example "12|34|" becomes "|12|34|", which
                // contains "|34|" for ad 34. Each stored number must be followed by a pipe to
                // match.
                boolean visited = ("|" + PreferenceManager.getDefaultSharedPreferences(this.context.getApplicationContext()).getString("key_ad_no", "")).contains("|" + adItem.getAdNo() + "|");
                if (visited) {
                    newIconView.setVisibility(View.GONE);
                } else {
                    newIconView.setVisibility(View.VISIBLE);
                }
                notAppliedView.setVisibility(View.GONE);
                break;
            // Type 10 shows the not-applied badge and never the new icon.
            case 10:
                newIconView.setVisibility(View.GONE);
                notAppliedView.setVisibility(View.VISIBLE);
                break;
            default:
                newIconView.setVisibility(View.GONE);
                notAppliedView.setVisibility(View.GONE);
        }
        // index is the ad's place in adItems, not its row, so even ads are light gray and odd ones
        // white no matter where banners sit.
        if (index % 2 == 0) {
            itemView.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
        } else {
            itemView.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

    private Drawable createBackground(String color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        if (color == null) {
            drawable.setColor(Color.parseColor("#ffffff"));
        } else {
            drawable.setColor(Color.parseColor(color));
        }
        // The eight values are the x and y radii of the four corners, all 4 pixels.
        drawable.setCornerRadii(new float[]{4.0f, 4.0f, 4.0f, 4.0f, 4.0f, 4.0f, 4.0f, 4.0f});

        return drawable;
    }

    public void setListener(HolderInterface listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (adItem.getAdType() == 10 && adItem.getCpiType().equals("I")) {
            listener.onCpiAdClick(adItem);
        } else {
            openAd(adItem);
        }
    }

    private void openAd(final AdItem adItem) {
        // With a confirm type, the event fires only from the listener given to the dialog;
        // otherwise it fires at once.
        if (adItem.getConfirmType() > 0) {
            DialogUtil.getInstance(this.context).showConfirm(adItem.getConfirmMessage(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onAdEvent(adItem.getDetailUrl(), adItem.getAdNo());
                }
            }, null);
        } else {
            listener.onAdEvent(adItem.getDetailUrl(), adItem.getAdNo());
        }
    }
}
