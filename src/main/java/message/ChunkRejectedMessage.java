package message;

/**
 * The chunk with the given index has been rejected.
 */
public class ChunkRejectedMessage extends Message {

    private final int index;

    public ChunkRejectedMessage(final int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
