/**
 * The "more games" link: the splash instance opens it when the game closes, in place of the
 * closing page.
 */
final class WebLink
{
	static void open()
	{
		GameScreenBase.STATE_INSTANCE.requestRedirect();
	}
}
