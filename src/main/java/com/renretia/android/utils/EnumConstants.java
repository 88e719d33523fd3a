package com.renretia.android.utils;

/**
 * Shared enums. MessageType's ordinals are the inbox message "type" values the server sends (a
 * comment's message_type 2 is a mention, 3 a reply); LOGIN_TYPE's names are the provider names.
 */
public class EnumConstants {

    public enum MessageType {
        MESSAGE, REQUEST, MENTIONED_COMMENT, REPLIED_COMMENT
    }

    public enum LOGIN_TYPE {
        FACEBOOK, TWITTER
    }
}
