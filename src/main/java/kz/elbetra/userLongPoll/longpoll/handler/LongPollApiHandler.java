/*
 * Runs a user long-poll session. It fetches the server, key and starting ts, then repeatedly asks
 * for events after ts, turns each event with code 4 into a Message and hands it to the
 * RegisterListener. The server, key and ts fields are shared state: longPollServer resets them and
 * the loop advances ts. run must call longPollServer first because ts starts at 0.
 */
package kz.elbetra.userLongPoll.longpoll.handler;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vk.api.sdk.client.VkApiClient;
import com.vk.api.sdk.client.actors.UserActor;
import com.vk.api.sdk.exceptions.ApiException;
import com.vk.api.sdk.exceptions.ClientException;
import com.vk.api.sdk.objects.messages.responses.GetLongPollServerResponse;

import java.util.ArrayList;
import java.util.List;

import kz.elbetra.userLongPoll.event.message.Message;
import kz.elbetra.userLongPoll.longpoll.RegisterListener;
import kz.elbetra.userLongPoll.utilities.Url;

public class LongPollApiHandler {

    private final Gson gson = new Gson();

    private final VkApiClient vk;
    private final UserActor actor;
    private String server;
    private String key;
    private int ts;

    public LongPollApiHandler(VkApiClient vk, UserActor actor) {
        this.vk = vk;
        this.actor = actor;
    }

    /**
     * On an exception the fields keep their earlier values, so a failed first fetch leaves ts at 0
     * and run returns at once.
     */
    private void longPollServer() {
        GetLongPollServerResponse getLPServer = null;
        try {
            getLPServer = vk.messages().getLongPollServer(actor).execute();
        } catch (ApiException | ClientException e) {
            e.printStackTrace();
            return;
        }
        if (getLPServer != null) {
            this.server = getLPServer.getServer();
            this.key = getLPServer.getKey();
            this.ts = getLPServer.getTs();
        } else {
            System.err.println("Не удалось получить данные сессии.");
        }
    }

    public void run(RegisterListener registerListener) {
        longPollServer();
        while (ts > 0) {
            JsonElement jsonEventResponse = JsonParser.parseString(Url.parse("https://" + server + "?act=a_check&key=" + key + "&ts=" + ts + "&wait=25&mode=2&version=3"));
            // A non-object reply or a failed key triggers a fresh fetch, and the loop then retries
            // with the new server, key and ts.
            if (!jsonEventResponse.isJsonObject() || jsonEventResponse.getAsJsonObject().has("failed")) {
                longPollServer();
            } else {
                JsonArray arrayUpdates = jsonEventResponse.getAsJsonObject().getAsJsonArray("updates");
                for (int i = 0; i < arrayUpdates.size(); i++) {
                    JsonArray update = arrayUpdates.get(i).getAsJsonArray();
                    // Only event code 4 is dispatched; every other event type is skipped.
                    switch (update.get(0).getAsInt()) {
                        case 4 -> registerListener.doNewMessage(parseMessage(update));
                    }
                }
                // Taking ts from the reply after the batch makes the next request return only
                // later events.
                ts = jsonEventResponse.getAsJsonObject().get("ts").getAsInt();
            }
        }
    }

    private Message parseMessage(JsonArray eventMessage) {
        JsonObject jsonObject = new JsonObject();
        for (int i = 0; i < eventMessage.size(); i++) {
            if (i == 7) {
                // Collect the attachN / attachN_type pairs into a list; the remaining extra fields go to the top level
                JsonObject extraFields = eventMessage.get(7).getAsJsonObject();
                List<JsonObject> jsonObjectList = new ArrayList<>();
                // An entry is made only when attachN exists, so extras holding attach1,
                // attach1_type and fwd become a one-entry list, with fwd left for the top level.
                for (int j = 1; j <= 10; j++) {
                    JsonObject jo = new JsonObject();
                    if (extraFields.get("attach" + j) != null) {
                        jo.add("attach" + j, extraFields.get("attach" + j));
                        jo.add("attach" + j + "_type", extraFields.get("attach" + j + "_type"));
                        jsonObjectList.add(jo);
                        // Removing the pair keeps it from also being copied to the top level in
                        // the next step.
                        extraFields.remove("attach" + j);
                        extraFields.remove("attach" + j + "_type");
                    }
                }
                extraFields.entrySet().forEach(es -> jsonObject.add(es.getKey(), es.getValue()));
                jsonObject.add("7_", JsonParser.parseString(jsonObjectList.toString()));
            } else {
                // Other elements keep their position as an index key; keys with no Message field,
                // such as "8_", are ignored by Gson.
                jsonObject.add(i + "_", eventMessage.get(i));
            }
        }
        return gson.fromJson(jsonObject, Message.class);
    }

}
