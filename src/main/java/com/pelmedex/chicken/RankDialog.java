/*
 * Lists one of two score rankings and lets the player set the name used for uploads. The rankings
 * are held in static JSON arrays that loadRankings fills in the background. The constructor reads
 * whichever array is current when the dialog opens, so a later answer does not change an open
 * dialog. OK stores the trimmed name in "config", then calls ChickenMainActivity.upload(true), so
 * the context must be that activity.
 */
package com.pelmedex.chicken;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.pelmedex.common.Util;
import com.pelmedex.hens.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A ranking from the score server, type 0 the best sessions and type 1 the best minutes, with the
 * player's name for the upload.
 */
public class RankDialog extends Dialog {

	// Entries {"name", "score"}, highest first; null until loadRankings has an answer.
	static JSONArray mTotalArray;
	/**
	 * Type 1's ranking, taken from the answer's "miniter" array, with the same entry shape.
	 */
	static JSONArray mMinArray;

	public RankDialog(final Context context, int type) {
		super(context);
		setTitle(type == 0 ? R.string.rank_total : R.string.rank_miniter);
		setContentView(R.layout.rank_dialog);
		JSONArray ranking = type == 0 ? mTotalArray : mMinArray;
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < ranking.length(); i++) {
			JSONObject entry = ranking.optJSONObject(i);
			Map<String, Object> row = new HashMap<String, Object>();
			// Rows keep the array's order, numbered from 1; optString and optInt give "" and 0 for
			// a missing name or score.
			row.put("place", i + 1);
			row.put("name", entry.optString("name"));
			row.put("score", entry.optInt("score"));
			rows.add(row);
		}
		((ListView) findViewById(R.id.rank_list)).setAdapter(new SimpleAdapter(context, rows,
				R.layout.rank_dialog_item, new String[] { "place", "name", "score" },
				new int[] { R.id.rank_place, R.id.rank_player, R.id.rank_score }));
		final SharedPreferences config = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		final EditText nameEdit = (EditText) findViewById(R.id.rank_name);
		String userName = config.getString("user_name", "player");
		// The default name "player" means no name was set yet.
		if (!userName.equals("player"))
			nameEdit.setText(userName);
		findViewById(R.id.rank_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes a name of only spaces count as empty, which is refused with a
				// toast while the dialog stays open.
				String name = nameEdit.getText().toString().trim();
				if (name.isEmpty()) {
					Toast.makeText(context, R.string.rank_name_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				// commit writes the name synchronously, before upload(true) is called.
				config.edit().putString("user_name", name).commit();
				((ChickenMainActivity) context).upload(true);
				dismiss();
			}
		});
	}

	/**
	 * Loads both rankings in the background. A failed request leaves them as they were.
	 */
	static void loadRankings() {
		// doInBackground runs off the main thread; onPostExecute runs on the main thread, so the
		// static arrays are replaced there.
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... args) {
				try {
					return Util.fetchJson("https://scores.example/rank.php");
				} catch (Exception e) {
					Log.w("RankDialog", "rankings not loaded: " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				if (result == null)
					return;
				// optJSONArray gives null for a missing or non-array key, so an answer without
				// "total" clears that ranking.
				mTotalArray = result.optJSONArray("total");
				mMinArray = result.optJSONArray("miniter");
			}
		}.execute();
	}
}
