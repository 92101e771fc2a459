package message;

/**
 * Reporting message with an index.
 */
public class ReportingMessage extends Message {

    private final int index;

    /**
     * Constructs a message with the given index.
     *
     * @param index the index
     */
    public ReportingMessage(final int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
