package app.highscore;

/**
 * One row of the online ranking, filled by HighScoreScreen from the score
 * server's XML.
 */
final class ScoreEntry {
	String name;
	int score;
	long userId;

	ScoreEntry(HighScoreScreen screen) {
	}
}
