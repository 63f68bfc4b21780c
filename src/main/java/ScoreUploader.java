/*
 * Opens an SMS connection to the score service's number, sends one text message carrying the score
 * and returns whether sending succeeded.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends the score to the score service as a text message.
 */
final class ScoreUploader
{
	private static final String NUMBER = "10661234";

	/** Whether the message went. */
	static boolean send(int score)
	{
		MessageConnection connection = null;
		try
		{
			connection = (MessageConnection) Connector.open("sms://" + NUMBER);
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText("SCORE " + score);
			connection.send(message);
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			// Runs after both the return and the catch; the connection is closed only if it was
			// opened, and an error while closing cannot change the result.
			try
			{
				if (connection != null)
					connection.close();
			}
			catch (Exception e)
			{
			}
		}
	}
}
