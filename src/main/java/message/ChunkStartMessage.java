package message;

/**
 * The chunk with the given index is to be started.
 */
public class ChunkStartMessage extends Message {

    private final int index;

    /**
     * Constructs a message with the given index.
     *
     * @param index the index
     */
    public ChunkStartMessage(final int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
