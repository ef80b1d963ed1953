/*
 * Holds the list's header row and shows the formatted point total followed by the point name, with
 * the number in red.
 */
package com.brabelor.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.brabelor.R;

public class AdHeaderHolder extends RecyclerView.ViewHolder {

    private TextView totalPointView;
    private Context context;

    public AdHeaderHolder(View itemView, Context context) {
        super(itemView);

        this.context = context;
        totalPointView = (TextView) itemView.findViewById(R.id.total_point);
        totalPointView.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));

        TextView adsyncView = (TextView) itemView.findViewById(R.id.header_adsync);
        adsyncView.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
    }

    public void bindTotalPoint(String point, String pointName) {
        String text = context.getString(R.string.title_total_point, point) + pointName;
        SpannableString sb = new SpannableString(text);
        // The red span starts at character 3 and covers the point text, so it relies on the
        // title_total_point string placing its argument exactly there; for example "12,345"
        // colours characters 3 to 8.
        sb.setSpan(new ForegroundColorSpan(Color.parseColor("#ca0d16")), 3, 3 + point.length(), 0);
        totalPointView.setText(sb);
    }
}
