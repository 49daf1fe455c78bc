/*
 * Starts VkApi as a separate Java process and reads the host it prints. It points the library
 * there through the api.host property and trusts the server's self-signed key store. One
 * RegisterListener runs on a daemon thread for all tests and fills a shared queue. Tests call API
 * methods over HTTPS through Url.parse, then take the first queued message with the expected text.
 * Messages with any other text are dropped, so tests do not depend on each other's order.
 */
package kz.elbetra.userLongPoll.longpoll;

import com.vk.api.sdk.exceptions.ClientException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kz.elbetra.userLongPoll.event.action.Action;
import kz.elbetra.userLongPoll.event.action.SourceActType;
import kz.elbetra.userLongPoll.event.message.Message;
import kz.elbetra.userLongPoll.utilities.Url;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

// Runs the library against the VK API stand-in (stubs/VkApi.java), with one listener polling it for all the tests.
class RegisterListenerTest {

    /**
     * This must match the token passed to VkApi, because messages.* calls made with any other
     * token get error 5.
     */
    private static final String TOKEN = "token";
    /**
     * The poller thread fills this queue and the tests drain it. A message taken by one test is
     * gone for the others.
     */
    private static final BlockingQueue<Message> messages = new LinkedBlockingQueue<>();
    private static Process vkApi;
    private static String host;

    @BeforeAll
    static void startListening() throws Exception {
        // Port "0" makes VkApi pick a free port. "42" is the user id VkApi puts as "from" in every
        // event, which the tests check through getFromId.
        vkApi = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/VkApi.java", "0", TOKEN, "42")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // This blocks until VkApi prints its host. VkApi does that only after the key store exists
        // and the socket is bound, so the trust store set below is ready before the first HTTPS
        // call.
        host = new BufferedReader(new InputStreamReader(vkApi.getInputStream())).readLine();
        System.setProperty("api.host", host);
        System.setProperty("javax.net.ssl.trustStore", "target/vkapi.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        // run does not return while it listens, so the daemon flag keeps this thread from holding
        // the JVM open after the tests finish.
        Thread poller = new Thread(() -> new RegisterListener(listener(TOKEN, messages)).run());
        poller.setDaemon(true);
        poller.start();
        sendUntilReceived("ready");
    }

    @AfterAll
    static void stopVkApi() {
        // VkApi loops on accept forever, so it has to be killed here.
        vkApi.destroy();
    }

    @Test
    void newMessageReachesTheListenerWithItsAttachments() throws Exception {
        // VkApi splits each attachment before its first digit, so "photo1_2" becomes type photo
        // with id 1_2.
        call("messages.send", "peer_id=7&message=hello&attachment=photo1_2,doc3_4");
        Message message = received("hello");
        assertEquals(7, message.getPeerId());
        assertEquals(42, message.getFromId());
        // The event time is in seconds from VkApi's clock. A minute of slack covers a slow run.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - message.getTime()) < 60);
        assertEquals("[MessageAttachment(attachType=photo, attach=1_2), MessageAttachment(attachType=doc, attach=3_4)]",
                message.getAttachment().toString());
    }

    @Test
    void messageWithoutActionGivesTheFromIdItIsSet() {
        // This test only checks Message and never touches the server.
        Message message = new Message();
        message.setFromId(5);
        assertEquals(5, message.getFromId());
        assertTrue(message.toString().contains("action=null, attachment=null, fromId=5"));
        message.setAction(new Action());
        assertEquals(5, message.getFromId());
    }

    @Test
    void chatServiceMessageArrivesWithItsAction() throws Exception {
        call("messages.editChat", "chat_id=3&title=Team");
        // A service message has empty text, which is why "" is what to wait for. Its peer id is
        // 2000000000 plus chat_id 3.
        Message message = received("");
        assertEquals(2000000003, message.getPeerId());
        assertEquals(SourceActType.CHAT_TITLE_UPDATE, message.getAction().getSourceActon());
        assertEquals("Team", message.getAction().getTitle());
        assertEquals(42, message.getFromId());
    }

    @Test
    void listeningGoesOnAfterTheKeyIsReplaced() throws Exception {
        // This makes VkApi hand out a new key and wake the poll waiting with the old one, which
        // then answers {"failed":2}. "again" arrives only if the listener fetches a new key.
        call("messages.getLongPollServer", "");
        sendUntilReceived("again");
    }

    @Test
    void wrongTokenEndsRunWithNothingReceived() {
        BlockingQueue<Message> received = new LinkedBlockingQueue<>();
        // VkApi answers error 5 to the wrong token. run must return within 10 seconds, and the
        // thread running it is abandoned if it does not.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> new RegisterListener(listener("wrong", received)).run());
        assertTrue(received.isEmpty());
    }

    @Test
    void listenerThatThrowsStillGetsTheNextMessage() throws Exception {
        // "throw" makes onMessageNew throw. The test passes only if the next message, "after",
        // still reaches the listener.
        call("messages.send", "peer_id=7&message=throw");
        call("messages.send", "peer_id=7&message=after");
        received("after");
    }

    private static LongPollEventListener listener(String accessToken, BlockingQueue<Message> received) {
        return new LongPollEventListener() {
            @Override
            public void onMessageNew(Message message) throws ClientException {
                if (message.getText().equals("throw")) throw new ClientException("the listener fails on purpose");
                received.add(message);
            }

            @Override
            public String getAccessToken() {
                return accessToken;
            }

            @Override
            public int getUserId() {
                return 42;
            }
        };
    }

    private static void call(String method, String params) {
        // Parameters are not URL-encoded, so callers pass plain text. The result is ignored, so a
        // failed call shows up only as a message that never arrives.
        Url.parse("https://" + host + "/method/" + method + "?access_token=" + TOKEN + "&" + params);
    }

    // The next message with this text that the listener gets within the time, passing over others.
    private static Message received(String text, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Each poll waits only for the time left until end. Once that time is zero or negative,
        // poll returns null at once if the queue is empty, which ends the loop.
        for (Message message; (message = messages.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (message.getText().equals(text)) return message;
        }
        return null;
    }

    private static Message received(String text) throws InterruptedException {
        Message message = received(text, 10000);
        assertNotNull(message, "no message \"" + text + "\" reached the listener");
        return message;
    }

    // Messages sent before the library holds the current key are lost, as with VK: sends again until one arrives.
    private static void sendUntilReceived(String text) throws InterruptedException {
        // This tries 20 times, 500 ms each, so about 10 seconds in all. Copies that arrive late
        // stay queued and are passed over by later calls to received, since their text differs.
        for (int i = 0; i < 20; i++) {
            call("messages.send", "peer_id=7&message=" + text);
            if (received(text, 500) != null) return;
        }
        fail("no message \"" + text + "\" reached the listener");
    }

}
