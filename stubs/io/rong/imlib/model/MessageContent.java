/*
 * Stand-in for RongCloud's MessageContent: the base of the message kinds. No IM service here.
 */
package io.rong.imlib.model;

public abstract class MessageContent {
}
