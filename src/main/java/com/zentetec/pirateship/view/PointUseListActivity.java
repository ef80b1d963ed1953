/*
 * Loads a per-user list from the app server and shows one text row per entry, newest first.
 * Subclasses choose the title, the API name and the JSON array key through the protected
 * constructor, and override rowText for the row format. onCreate sets the title, then posts the
 * stored token. The response listener, which Volley calls on the main thread, builds the adapter,
 * while errors are only logged.
 */
package com.zentetec.pirateship.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zentetec.pirateship.AppApplication;
import com.zentetec.pirateship.R;
import com.zentetec.pirateship.network.HttpHandler;
import com.zentetec.pirateship.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 포인트 사용내역: the goods the user bought with points, newest first. RecommendListActivity lists
 * the user's recommended friends the same way.
 */
public class PointUseListActivity extends AppCompatActivity {

    /**
     * Set only by the constructors, so they are fixed before onCreate reads them.
     */
    private final String title;
    private final String api;
    private final String listKey;

    /**
     * Android creates activities through their public no-argument constructor. Each subclass
     * therefore needs its own one that calls the protected constructor, as RecommendListActivity
     * does.
     */
    public PointUseListActivity() {
        this("포인트 사용내역", "getPointUseList", "goods");
    }

    protected PointUseListActivity(String title, String api, String listKey) {
        this.title = title;
        this.api = api;
        this.listKey = listKey;
    }

    protected String rowText(JSONObject row) {
        // For goodsName "Coffee" and goodsPoint 1500, this gives "Coffee  -1,500P", then the
        // regDate on the next line. Missing fields print as "" and 0.
        return row.optString("goodsName") + "  -" + Utils.formatNumber(row.optInt("goodsPoint")) + "P\n" + row.optString("regDate");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq_listview);
        ((TextView) findViewById(R.id.list_title)).setText(title);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        JSONObject body = new JSONObject();
        try {
            // A missing token is sent as "". A literal key with a string value does not make put
            // throw.
            body.put("userToken", AppApplication.prefs.getString("token", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The subclass's api name becomes the last path segment, so it selects the endpoint.
        HttpHandler.sendRequest(this, "https://backend.example:14002/api/" + api, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A response without an array under listKey throws here and leaves the list
                    // without an adapter.
                    JSONArray array = response.getJSONArray(listKey);
                    List<String> rows = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        // Inserting at index 0 reverses server order: entries A, B, C are shown as
                        // C, B, A.
                        rows.add(0, rowText(array.getJSONObject(i)));
                    }
                    ((ListView) findViewById(R.id.list)).setAdapter(
                            new ArrayAdapter<>(PointUseListActivity.this, android.R.layout.simple_list_item_1, rows));
                } catch (JSONException e) {
                    // A single malformed entry aborts the whole loop, so no rows are shown at all.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are not shown to the user; only the api name and message reach the
                // debug log.
                Utils.log(api + " Error: " + error.getMessage());
            }
        });
    }
}
