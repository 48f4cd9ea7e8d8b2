/*
 * Stand-in for RongCloud's Message: a message and its content. No IM service here, so none is
 * ever sent.
 */
package io.rong.imlib.model;

public class Message {

    private final MessageContent content;

    public Message(MessageContent content) {
        this.content = content;
    }

    public MessageContent getContent() {
        return content;
    }
}
