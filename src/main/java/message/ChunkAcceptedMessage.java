package message;

/**
 * The chunk with the given index has been accepted.
 */
public class ChunkAcceptedMessage extends Message {

    private final int index;

    public ChunkAcceptedMessage(final int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
