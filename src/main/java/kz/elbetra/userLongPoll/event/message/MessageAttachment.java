/*
 * Gson target for one attachment entry in the list that parseMessage builds; each entry holds
 * exactly one numbered attachN and attachN_type pair.
 */
package kz.elbetra.userLongPoll.event.message;

import com.google.gson.annotations.SerializedName;

public class MessageAttachment {

    /**
     * The alternate names let one class accept any number from 1 to 10; parseMessage only produces
     * the numbered keys, never the plain attach_type and attach.
     */
    @SerializedName(value = "attach_type", alternate = {"attach1_type", "attach2_type", "attach3_type", "attach4_type", "attach5_type", "attach6_type", "attach7_type", "attach8_type", "attach9_type", "attach10_type"})
    String attachType;
    @SerializedName(value = "attach", alternate = {"attach1", "attach2", "attach3", "attach4", "attach5", "attach6", "attach7", "attach8", "attach9", "attach10"})
    String attach;

    public String getAttachType() {
        return attachType;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttachType(String attachType) {
        this.attachType = attachType;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    @Override
    public String toString() {
        return "MessageAttachment(attachType=" + this.getAttachType() + ", attach=" + this.getAttach() + ")";
    }

}
