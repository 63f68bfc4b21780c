/**
 * What the main menu offers, and the base of the uploaded score.
 */
final class GameData
{
	/** The score is this less the five story stage times. */
	static int totalScore = 120000;

	/**
	 * The menu ids: 0 to 4 the race modes, 6 the records, 7, 8 and 9 the text pages, 10 "more
	 * games".
	 */
	static int[] getMenuItems()
	{
		return new int[] { 0, 1, 2, 3, 4, 6, 7, 8, 9, 10 };
	}
}
