/*
 * Lists the chat service actions a message can carry. Gson matches each JSON string to the
 * constant in its @SerializedName: for example, "chat_title_update", which VkApi sends for
 * messages.editChat, becomes CHAT_TITLE_UPDATE. Gson gives null for a string not listed here.
 */
package kz.elbetra.userLongPoll.event.action;

import com.google.gson.annotations.SerializedName;

public enum SourceActType {

    @SerializedName("chat_create")
    CHAT_CREATE,
    @SerializedName("chat_title_update")
    CHAT_TITLE_UPDATE,
    @SerializedName("chat_photo_update")
    CHAT_PHOTO_UPDATE,
    @SerializedName("chat_photo_remove")
    CHAT_PHOTO_REMOVE,
    @SerializedName("chat_invite_user")
    CHAT_INVITE_USER,
    @SerializedName("chat_invite_user_by_link")
    CHAT_INVITE_USER_BY_LINK,
    @SerializedName("chat_kick_user")
    CHAT_KICK_USER,
    @SerializedName("chat_pin_message")
    CHAT_PIN_MESSAGE,
    @SerializedName("chat_unpin_message")
    CHAT_UNPIN_MESSAGE

}
