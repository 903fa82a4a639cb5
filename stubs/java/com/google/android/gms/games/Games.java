/* Stand-in for the Google games service (not served): keeps achievements and best scores in memory. */
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
	private static final String TAG = "GmsStub";
	private static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	private static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";

	public static final Api<GamesOptions> API = new Api<>("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("games");

	/**
	 * This state lives in process memory for all clients, unlike the real service, which keeps
	 * progress per signed-in player on its servers.
	 */
	private static final Set<String> unlocked = new LinkedHashSet<>();
	private static final Map<String, Integer> steps = new LinkedHashMap<>();
	private static final Map<String, Long> bestScores = new LinkedHashMap<>();

	private Games() {
	}

	/** Test-only: forgets every achievement and score (the state is static and outlives a test). */
	public static synchronized void reset() {
		unlocked.clear();
		steps.clear();
		bestScores.clear();
	}

	public static final class GamesOptions {
		private final boolean showConnectingPopup;

		private GamesOptions(boolean showConnectingPopup) {
			this.showConnectingPopup = showConnectingPopup;
		}

		public static Builder builder() {
			return new Builder();
		}

		public static final class Builder {
			private boolean showConnectingPopup;

			public Builder setShowConnectingPopup(boolean show) {
				showConnectingPopup = show;
				return this;
			}

			public GamesOptions build() {
				return new GamesOptions(showConnectingPopup);
			}
		}
	}

	public static final class Achievements {
		private Achievements() {
		}

		public static void unlock(GoogleApiClient client, String id) {
			synchronized (Games.class) {
				unlocked.add(id);
			}
			Log.d(TAG, "achievement unlocked " + id);
		}

		public static void increment(GoogleApiClient client, String id, int amount) {
			synchronized (Games.class) {
				Integer old = steps.get(id);
				// Steps only add up here; the real service also unlocks an incremental achievement
				// once it reaches its required steps.
				steps.put(id, (old == null ? 0 : old) + amount);
			}
			Log.d(TAG, "achievement " + id + " +" + amount);
		}

		/** Extras: "unlocked" (String ArrayList of ids) and "steps" (Bundle id -> int total of increments). */
		public static Intent getAchievementsIntent(GoogleApiClient client) {
			Intent intent = new Intent(ACTION_SHOW_ACHIEVEMENTS);
			Bundle stepBundle = new Bundle();
			synchronized (Games.class) {
				intent.putStringArrayListExtra("unlocked", new ArrayList<>(unlocked));
				for (Map.Entry<String, Integer> e : steps.entrySet()) {
					stepBundle.putInt(e.getKey(), e.getValue());
				}
			}
			intent.putExtra("steps", stepBundle);
			return intent;
		}
	}

	public static final class Leaderboards {
		private Leaderboards() {
		}

		/** Keeps only the best (highest) score per leaderboard. */
		public static void submitScore(GoogleApiClient client, String id, long score) {
			synchronized (Games.class) {
				Long best = bestScores.get(id);
				// The higher score always wins here, unlike the real service, which honours each
				// leaderboard's sort order, including lower-is-better boards.
				if (best == null || score > best) {
					bestScores.put(id, score);
				}
			}
			Log.d(TAG, "score " + score + " on " + id);
		}

		/** Extra "scores": a Bundle leaderboard id -> best long score. */
		public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			Intent intent = new Intent(ACTION_SHOW_LEADERBOARDS);
			Bundle scores = new Bundle();
			synchronized (Games.class) {
				for (Map.Entry<String, Long> e : bestScores.entrySet()) {
					scores.putLong(e.getKey(), e.getValue());
				}
			}
			intent.putExtra("scores", scores);
			return intent;
		}
	}
}
