/*
 * Connects a LongPollEventListener to the polling loop. run builds the client and user actor from
 * the listener's credentials, then blocks inside LongPollApiHandler, which calls back doNewMessage
 * for each new message.
 */
package kz.elbetra.userLongPoll.longpoll;

import com.vk.api.sdk.client.VkApiClient;
import com.vk.api.sdk.client.actors.UserActor;
import com.vk.api.sdk.exceptions.ApiException;
import com.vk.api.sdk.exceptions.ClientException;
import com.vk.api.sdk.httpclient.HttpTransportClient;

import kz.elbetra.userLongPoll.event.message.Message;
import kz.elbetra.userLongPoll.longpoll.handler.LongPollApiHandler;

public class RegisterListener {

  private final LongPollEventListener messageListener;

  public RegisterListener(LongPollEventListener messageListener) {
    this.messageListener = messageListener;
  }

  public void run() {
    new LongPollApiHandler(
        new VkApiClient(HttpTransportClient.getInstance()),
        new UserActor(messageListener.getUserId(), messageListener.getAccessToken())
    ).run(this);
  }

  public void doNewMessage(Message message) {
    if (messageListener != null) {
      try {
        // Client and API errors from the callback are printed and swallowed, so one failing
        // message does not end the polling loop.
        messageListener.onMessageNew(message);
      } catch (ClientException | ApiException e) {
        e.printStackTrace();
      }
    }
  }

}
