/*
 * ArrayAdapter that fills rows of NASWall ads from the layout resource it is given; ChargeFragemnt
 * adds the ads to its list after the adapter is made.
 */
package com.zentetec.pirateship.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nextapps.naswall.NASWallAdInfo;
import com.zentetec.pirateship.R;

import java.util.List;

/**
 * Rows of NASWall ads: title, mission and reward.
 */
public class ADlistAdapter extends ArrayAdapter<NASWallAdInfo> {

    private int resource;

    public ADlistAdapter(Context context, int resource, List<NASWallAdInfo> ads) {
        super(context, resource, ads);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one and inflates only otherwise; every field
        // is rewritten below, so no text from the row's earlier ad remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        // The reward price gets a P appended, so a price of 100 shows as 100P.
        NASWallAdInfo adInfo = getItem(position);
        ((TextView) convertView.findViewById(R.id.ad_title)).setText(adInfo.getTitle());
        ((TextView) convertView.findViewById(R.id.ad_mission)).setText(adInfo.getMissionText());
        ((TextView) convertView.findViewById(R.id.ad_reward)).setText(adInfo.getRewardPrice() + "P");
        return convertView;
    }
}
