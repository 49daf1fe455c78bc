/*
 * Plain data holder that Gson fills from the JSON object at index 6 of a new-message event. Its
 * SerializedName keys tie the JSON names to the fields, and Message falls back to this sender id
 * when its own is missing.
 */
package kz.elbetra.userLongPoll.event.action;

import com.google.gson.annotations.SerializedName;

public class Action {

    /**
     * Stays 0 when the key is absent; Message.getFromId reads it only when its own fromId is 0.
     */
    @SerializedName("from")
    private int fromId;
    private String title;
    @SerializedName("source_act")
    private SourceActType sourceActon;
    @SerializedName("source_mid")
    private int sourceMid;

    public int getFromId() {
        return fromId;
    }

    public String getTitle() {
        return title;
    }

    public SourceActType getSourceActon() {
        return sourceActon;
    }

    public int getSourceMid() {
        return sourceMid;
    }

    public void setFromId(int fromId) {
        this.fromId = fromId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSourceActon(SourceActType sourceActon) {
        this.sourceActon = sourceActon;
    }

    public void setSourceMid(int sourceMid) {
        this.sourceMid = sourceMid;
    }

    @Override
    public String toString() {
        return "Action(fromId=" + this.getFromId() + ", title=" + this.getTitle() + ", sourceActon=" + this.getSourceActon() + ", sourceMid=" + this.getSourceMid() + ")";
    }

}
