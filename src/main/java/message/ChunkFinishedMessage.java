package message;

/**
 * The chunk with the given index has finished running.
 */
public class ChunkFinishedMessage extends Message {

    private final int index;

    public ChunkFinishedMessage(final int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
