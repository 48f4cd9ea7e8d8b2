/*
 * Stand-in for SMSSDK's EventHandler: the callback that SMSSDK calls when an SMS event ends.
 * Callers override afterEvent.
 */
package cn.smssdk;

public class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
