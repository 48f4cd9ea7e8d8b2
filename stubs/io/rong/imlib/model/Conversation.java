/*
 * Stand-in for RongCloud's Conversation: only the conversation type, whose name goes into the
 * conversation URI. No IM service here.
 */
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE("private");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
