/*
 * Stand-in for Google Play services' Play Games API: it keeps the player's achievements and
 * best scores, and its screens' intents carry them.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class Games {

	public static final Api API = new Api("Games.API");

	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

	public static final AchievementsApi Achievements = new AchievementsApi();

	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();

	private Games() {
	}

	public static class AchievementsApi {

		private final ArrayList<String> unlocked = new ArrayList<String>();
		private final Map<String, Integer> steps = new HashMap<String, Integer>();

		public synchronized void unlock(GoogleApiClient client, String id) {
			if (!unlocked.contains(id)) {
				unlocked.add(id);
			}
		}

		public synchronized void increment(GoogleApiClient client, String id, int numSteps) {
			steps.put(id, stepsOf(id) + numSteps);
		}

		/** Steps only go up, as on Play Games. */
		public synchronized void setSteps(GoogleApiClient client, String id, int numSteps) {
			steps.put(id, Math.max(stepsOf(id), numSteps));
		}

		/** The achievements screen, with the unlocked ids and each achievement's steps. */
		public synchronized Intent getAchievementsIntent(GoogleApiClient client) {
			Intent intent = new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
			intent.putStringArrayListExtra("unlocked", new ArrayList<String>(unlocked));
			for (Map.Entry<String, Integer> entry : steps.entrySet()) {
				intent.putExtra(entry.getKey(), entry.getValue().intValue());
			}
			return intent;
		}

		private int stepsOf(String id) {
			Integer current = steps.get(id);
			return current == null ? 0 : current;
		}
	}

	public static class LeaderboardsApi {

		private final Map<String, Long> best = new HashMap<String, Long>();

		public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			Long current = best.get(leaderboardId);
			if (current == null || score > current) {
				best.put(leaderboardId, score);
			}
		}

		/** The leaderboard screen, with the player's best score on it. */
		public synchronized Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			Intent intent = new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES");
			intent.putExtra("leaderboardId", leaderboardId);
			if (best.containsKey(leaderboardId)) {
				intent.putExtra("score", best.get(leaderboardId).longValue());
			}
			return intent;
		}
	}
}
