/*
 * Callback contract that supplies the user id and token for the polling session and receives each
 * parsed new message.
 */
package kz.elbetra.userLongPoll.longpoll;

import com.vk.api.sdk.exceptions.ApiException;
import com.vk.api.sdk.exceptions.ClientException;

import kz.elbetra.userLongPoll.event.message.Message;

public interface LongPollEventListener {

  void onMessageNew(Message message) throws ClientException, ApiException;

  String getAccessToken();

  int getUserId();

}
