/*
 * Stand-in for Google Play services' Play Games API: it records each call as it was made, and
 * its screens' intents carry what was recorded.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;

public final class Games {

	public static final Api API = new Api("Games.API");

	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

	public static final AchievementsApi Achievements = new AchievementsApi();

	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();

	private Games() {
	}

	public static class AchievementsApi {

		private final ArrayList<String> calls = new ArrayList<String>();

		public synchronized void unlock(GoogleApiClient client, String id) {
			calls.add("unlock " + id);
		}

		public synchronized void increment(GoogleApiClient client, String id, int numSteps) {
			calls.add("increment " + id + " " + numSteps);
		}

		public synchronized void setSteps(GoogleApiClient client, String id, int numSteps) {
			calls.add("setSteps " + id + " " + numSteps);
		}

		/** The achievements screen, with the calls made so far. */
		public synchronized Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
					.putStringArrayListExtra("calls", new ArrayList<String>(calls));
		}
	}

	public static class LeaderboardsApi {

		private final ArrayList<String> calls = new ArrayList<String>();

		public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			calls.add("submitScore " + leaderboardId + " " + score);
		}

		/** The leaderboard screen, with the calls made so far. */
		public synchronized Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
					.putExtra("leaderboardId", leaderboardId).putStringArrayListExtra("calls", new ArrayList<String>(calls));
		}
	}
}
