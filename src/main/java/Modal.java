/**
 * Tells the game canvas that a modal message is up, so its hide and show notifications do not
 * pause the game.
 */
final class Modal
{
	static boolean showing;
}
