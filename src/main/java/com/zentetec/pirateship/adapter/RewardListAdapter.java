/*
 * BaseAdapter over a list of RewardList goods whose rows show name, full name and points, and open
 * ContactActivity when tapped. GiftFragment builds a new one for each server answer.
 */
package com.zentetec.pirateship.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentetec.pirateship.R;
import com.zentetec.pirateship.model.RewardList;
import com.zentetec.pirateship.view.ContactActivity;

import java.util.List;

/**
 * Rows of reward goods. Tapping a row opens ContactActivity, the purchase screen, with the good's
 * details as extras.
 */
public class RewardListAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Used as passed in, not copied; getCount and getView read it at each call.
     */
    private List<RewardList> rewards;

    public RewardListAdapter(Activity activity, List<RewardList> rewards) {
        this.activity = activity;
        this.rewards = rewards;
    }

    @Override
    public int getCount() {
        return rewards.size();
    }

    @Override
    public RewardList getItem(int position) {
        return rewards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to a good only while the list order
        // stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.reward_list_item, parent, false);
        }
        final RewardList reward = rewards.get(position);
        ((TextView) convertView.findViewById(R.id.reward_name)).setText(reward.getGoodsName());
        ((TextView) convertView.findViewById(R.id.reward_full_name)).setText(reward.getGoodsFullName());
        ((TextView) convertView.findViewById(R.id.reward_point)).setText(reward.getGoodsPoint() + "P");

        // A new listener is set on every bind, so a recycled row always opens the good it now
        // shows, not the one it was inflated for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ContactActivity.class);
                intent.putExtra("reward_name", reward.getGoodsName());
                intent.putExtra("reward_full_name", reward.getGoodsFullName());
                intent.putExtra("reward_code", reward.getGoodsCode());
                intent.putExtra("reward_type", reward.getGoodsType());
                // price is sent as a String, while reward_point and reward_type go as ints, so
                // ContactActivity must read each with the matching getter; for example, a
                // goodsPrice of 5000 arrives as "5000".
                intent.putExtra("price", Integer.toString(reward.getGoodsPrice()));
                intent.putExtra("reward_point", reward.getGoodsPoint());
                activity.startActivity(intent);
            }
        });
        return convertView;
    }
}
