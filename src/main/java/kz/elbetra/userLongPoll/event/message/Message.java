/*
 * Gson target for one new-message event. LongPollApiHandler.parseMessage renames each array
 * element to an index key such as "0_", lifts the leftover extra fields to the top level, and
 * those keys select the fields here. The nested Action and the MessageAttachment list are filled
 * in the same pass. Getters and setters pass values straight through, except getFromId, which
 * derives the sender.
 */
package kz.elbetra.userLongPoll.event.message;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import kz.elbetra.userLongPoll.event.action.Action;

public class Message {

    /**
     * Keys "0_" to "7_" match positions 0 to 7 of the event array; position 0 held the event code
     * that routed the array here, so parseMessage always leaves 4 in it.
     */
    @SerializedName("0_")
    private int codeMethod;
    @SerializedName("1_")
    private int messageId;
    @SerializedName("2_")
    private int messageIdInChat;
    @SerializedName("3_")
    private int peerId;
    @SerializedName("4_")
    private long time;
    @SerializedName("5_")
    private String text;
    @SerializedName("6_")
    private Action action;
    /**
     * Empty when index 7 has no attachN keys, and null when the event array has fewer than eight
     * elements.
     */
    @SerializedName("7_")
    private List<MessageAttachment> attachment;
    /**
     * These have no SerializedName, so Gson fills them only from top-level keys that match the
     * Java names exactly; those keys can come only from the leftover extra fields.
     */
    private int fromId;
    private String fwd;
    private String geo;
    @SerializedName("geo_provider")
    private int geoProvider;
    private String emoji;


    /**
     * For example, fromId 0 with an action whose from is 123 gives 123, while a nonzero fromId or
     * a null action returns fromId unchanged.
     */
    public int getFromId() {
        return action == null || fromId != 0 ? fromId : action.getFromId();
    }

    public int getCodeMethod() {
        return codeMethod;
    }

    public int getMessageId() {
        return messageId;
    }

    public int getMessageIdInChat() {
        return messageIdInChat;
    }

    public int getPeerId() {
        return peerId;
    }

    public long getTime() {
        return time;
    }

    public String getText() {
        return text;
    }

    public Action getAction() {
        return action;
    }

    public List<MessageAttachment> getAttachment() {
        return attachment;
    }

    public String getFwd() {
        return fwd;
    }

    public String getGeo() {
        return geo;
    }

    public int getGeoProvider() {
        return geoProvider;
    }

    public String getEmoji() {
        return emoji;
    }

    public void setCodeMethod(int codeMethod) {
        this.codeMethod = codeMethod;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setMessageIdInChat(int messageIdInChat) {
        this.messageIdInChat = messageIdInChat;
    }

    public void setPeerId(int peerId) {
        this.peerId = peerId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public void setAttachment(List<MessageAttachment> attachment) {
        this.attachment = attachment;
    }

    public void setFromId(int fromId) {
        this.fromId = fromId;
    }

    public void setFwd(String fwd) {
        this.fwd = fwd;
    }

    public void setGeo(String geo) {
        this.geo = geo;
    }

    public void setGeoProvider(int geoProvider) {
        this.geoProvider = geoProvider;
    }

    public void setEmoji(String emoji) {
        this.emoji = emoji;
    }

    @Override
    public String toString() {
        return "Message(codeMethod=" + this.getCodeMethod() + ", messageId=" + this.getMessageId() + ", messageIdInChat=" + this.getMessageIdInChat() + ", peerId=" + this.getPeerId() + ", time=" + this.getTime() + ", text=" + this.getText() + ", action=" + this.getAction() + ", attachment=" + this.getAttachment() + ", fromId=" + this.getFromId() + ", fwd=" + this.getFwd() + ", geo=" + this.getGeo() + ", geoProvider=" + this.getGeoProvider() + ", emoji=" + this.getEmoji() + ")";
    }

}
