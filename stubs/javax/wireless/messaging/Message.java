// Stand-in for the Wireless Messaging API, which no registry serves: only what ScoreUploader uses.
package javax.wireless.messaging;

public interface Message
{
}
