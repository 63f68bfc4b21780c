// Stand-in for the SMS network: MicroEmulator opens "sms://NUMBER" through this class. A sent
// text message is appended as one line, "NUMBER TEXT", to the outbox file that the system
// property sms.outbox names; when that file can't be written, send fails with an IOException.
package org.microemu.cldc.sms;

import java.io.FileWriter;
import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection
{
	private String address;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
	{
		Connection connection = new Connection();
		connection.address = name.substring("sms://".length());
		return connection;
	}

	public Message newMessage(String type)
	{
		return new Text();
	}

	public void send(Message message) throws IOException
	{
		String outbox = System.getProperty("sms.outbox");
		if (outbox == null)
			throw new IOException("no outbox");
		FileWriter writer = new FileWriter(outbox, true);
		try
		{
			writer.write(address + " " + ((Text) message).text + "\n");
		}
		finally
		{
			writer.close();
		}
	}

	public void close()
	{
	}

	private static final class Text implements TextMessage
	{
		String text;

		public void setPayloadText(String text)
		{
			this.text = text;
		}
	}
}
