/*
 * Shows one completed ad row: a grayscale thumbnail, the title, and the point amount followed by
 * the unit name, all set in a serif face. A tap passes the bound detail URL and ad number to the
 * listener's onAdEvent. The listener field starts null, so setListener and bind must both run
 * before the row is tapped.
 */
package com.brabelor.lib;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabelor.R;
import com.brabelor.http.api.CompleteItem;
import com.brabelor.http.util.GrayscaleTransformation;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;

public class CompleteHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    private HolderInterface listener;

    private Context context;
    private ImageView thumbnail;
    private TextView title;
    private TextView point;
    private String detailUrl;
    private int adNo;

    public CompleteHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        thumbnail = (ImageView) itemView.findViewById(R.id.img_thumbnail);
        title = (TextView) itemView.findViewById(R.id.ad_title);
        point = (TextView) itemView.findViewById(R.id.ad_point);
        Typeface tf = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
        title.setTypeface(tf);
        point.setTypeface(tf);
        // The enquiry label is only given its typeface here; this holder sets no text or click
        // handler on it.
        TextView enquiry = (TextView) itemView.findViewById(R.id.enquiry);
        enquiry.setTypeface(tf);
        itemView.setOnClickListener(this);
    }

    public void bind(CompleteItem item, String unitName) {
        Picasso picasso = Picasso.with(context);
        picasso.load(item.getThumbnailUrl()).transform(new GrayscaleTransformation(picasso))
                .into(thumbnail);
        title.setText(item.getTitle());
        // Groups thousands, e.g. 1234567 with unit "P" reads "1,234,567 P" in a locale that uses
        // commas; there are no decimals, so fractional points are rounded.
        DecimalFormat df = new DecimalFormat("#,###,###");
        String ptStr = df.format(item.getPoint()) + " " + unitName;
        point.setText(ptStr);
        detailUrl = item.getDetailUrl();
        adNo = item.getAdNo();
    }

    @Override
    public void onClick(View v) {
        listener.onAdEvent(detailUrl, adNo);
    }

    public void setListener(HolderInterface listener) {
        this.listener = listener;
    }
}
