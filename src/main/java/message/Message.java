package message;

/**
 * Base class for messages
 */
public abstract class Message {
}
