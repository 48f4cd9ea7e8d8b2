/*
 * Stand-in for RongCloud's VoiceMessage: a voice message with its extra text. No IM service here,
 * so it is never sent.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {

    private String extra;

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
