/*
 * ArrayAdapter over BoardSimple rows that uses faq_list_item for every row; the listKind passed in
 * decides the row shape for the whole list.
 */
package com.zentetec.pirateship.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zentetec.pirateship.R;
import com.zentetec.pirateship.model.BoardSimple;

import java.util.List;

/**
 * Rows of a board: FAQ rows show question, answer and date; notice rows only content and date.
 */
public class FaqListAdapter extends ArrayAdapter<BoardSimple> {

    private String listKind;

    public FaqListAdapter(Activity activity, List<BoardSimple> items, String listKind) {
        super(activity, R.layout.faq_list_item, items);
        this.listKind = listKind;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // Inflated without a parent when no recycled row is offered.
            row = View.inflate(getContext(), R.layout.faq_list_item, null);
        }
        BoardSimple item = getItem(position);

        TextView question = (TextView) row.findViewById(R.id.question);
        // Only the exact string "faq" shows the question; any other kind, or null, hides it,
        // though its text is still set.
        question.setVisibility("faq".equals(listKind) ? View.VISIBLE : View.GONE);
        question.setText(item.getQuestion());
        ((TextView) row.findViewById(R.id.content)).setText(item.getContent());
        ((TextView) row.findViewById(R.id.reg_date)).setText(item.getRegDate());
        return row;
    }
}
