/*
 * Binds one banner row: a base image and an "on" image are both loaded with Picasso, and the "on"
 * image stays hidden until the row is tapped. A tap shows it and, unless the banner type is 38,
 * opens the link URL with a view intent; type 38 only swaps the image.
 */
package com.brabelor.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.brabelor.R;
import com.brabelor.http.api.BannerItem;
import com.squareup.picasso.Picasso;

public class BannerHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    private final int switchOnlyType = 38;
    private Context context;
    private String linkUrl;
    private ImageView onImage;
    private BannerItem item;

    public BannerHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        itemView.setOnClickListener(this);
    }

    public void bind(BannerItem item) {
        ImageView offImage = itemView.findViewById(R.id.img_banner);
        Picasso.with(context).load(item.getImageUrl()).into(offImage);

        onImage = itemView.findViewById(R.id.img_banner_on);
        Picasso.with(context).load(item.getOnImageUrl()).into(onImage);
        // Rebinding hides the "on" image again, so a recycled row does not keep the tapped look of
        // an earlier banner.
        onImage.setVisibility(View.GONE);

        linkUrl = item.getLinkUrl();
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        onImage.setVisibility(View.VISIBLE);
        if (item.getType() != switchOnlyType) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
            context.startActivity(i);
        }
    }
}
