/*
 * Immutable message holding one boolean typing flag, read through isTyping.
 */
package app.telvarix.eventBus;

public class UserTypingStatus {

    private boolean typing;

    public UserTypingStatus(boolean typing) {
        this.typing = typing;
    }

    public boolean isTyping() {
        return typing;
    }
}
