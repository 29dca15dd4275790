package co.valmera.app.data.model.chatV2;

/** The message pinned at the top of a conversation. */
public class PinnedMessageDetails {

    private final MessageV2 message;

    public PinnedMessageDetails(MessageV2 message) {
        this.message = message;
    }

    public MessageV2 getMessage() {
        return message;
    }
}
