/*
 * Reuses PointUseListActivity's loading and newest-first ordering, reading the "users" array from
 * getRecommendList.
 */
package com.zentetec.pirateship.view;

import org.json.JSONObject;

/**
 * 추천친구: the members who joined with the user as recommender, newest first.
 */
public class RecommendListActivity extends PointUseListActivity {

    public RecommendListActivity() {
        super("추천친구", "getRecommendList", "users");
    }

    @Override
    protected String rowText(JSONObject row) {
        // The row shows the userId, then the regDate on the next line; missing fields print as "".
        return row.optString("userId") + "\n" + row.optString("regDate");
    }
}
