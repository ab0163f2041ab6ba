/*
 * Conversation kinds that ConversationFactory switches on; for UNKNOWN and SYSTEM it returns null.
 */
package cn.dorvemex.im.model.conversation;

public enum ConversationType {
    UNKNOWN, C2C, GROUP, SYSTEM, FRIEND, FOLLOW
}
