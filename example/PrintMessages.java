/*
 * Runs the library as a standalone program: the command-line arguments are wrapped in a listener,
 * and RegisterListener.run calls onMessageNew for each new message. Both arguments must be given,
 * user id first and then the token.
 */
import kz.elbetra.userLongPoll.event.message.Message;
import kz.elbetra.userLongPoll.longpoll.LongPollEventListener;
import kz.elbetra.userLongPoll.longpoll.RegisterListener;

// Prints each new message of the user: java ... example/PrintMessages.java USER_ID ACCESS_TOKEN
public class PrintMessages implements LongPollEventListener {

    private final String[] args;

    PrintMessages(String[] args) {
        this.args = args;
    }

    public static void main(String[] args) {
        new RegisterListener(new PrintMessages(args)).run();
    }

    @Override
    public void onMessageNew(Message message) {
        System.out.println(message);
    }

    @Override
    public String getAccessToken() {
        return args[1];
    }

    @Override
    public int getUserId() {
        // A missing or non-numeric first argument throws here, whenever the library asks for the
        // user id.
        return Integer.parseInt(args[0]);
    }

}
