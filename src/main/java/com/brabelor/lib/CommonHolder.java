/*
 * A RecyclerView holder that only wraps a row view, with no bound data of its own.
 */
package com.brabelor.lib;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder for a row that is only a view, such as the completed-ads header.
 */
public class CommonHolder extends RecyclerView.ViewHolder {

    public CommonHolder(View itemView) {
        super(itemView);
    }
}
