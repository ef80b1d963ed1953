/*
 * Footer row: a tap calls the listener's onAdEvent with the bound URL and ad number 0; bind must
 * run before any tap.
 */
package com.brabelor.lib;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FooterHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    private HolderInterface listener;
    private String url;

    public FooterHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public void bind(HolderInterface listener, String url) {
        this.listener = listener;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        listener.onAdEvent(url, 0);
    }
}
