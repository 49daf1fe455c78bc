// Stand-in for the VK API and the user long poll server it hands out, so that userLongPoll runs and is tested here:
// not VK's code, only what the library calls. A JDK-only HTTPS server that keeps the messages it is sent in memory.
// Run: java stubs/VkApi.java PORT TOKEN USER_ID   (PORT 0 picks a free port); its first line is the host to use.

import java.io.*;
import java.net.*;
import java.util.*;
import javax.net.ssl.SSLServerSocketFactory;

import static java.nio.charset.StandardCharsets.UTF_8;

public class VkApi {

    static final List<String> events = new ArrayList<>();
    static String token, userId, host, key = "";

    public static void main(String[] args) throws Exception {
        token = args[1];
        userId = args[2];
        File store = new File("target/vkapi.p12");
        if (!store.exists()) {
            store.getParentFile().mkdirs();
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(),
                    "-storepass", "changeit", "-alias", "localhost", "-keyalg", "RSA", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost")
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start().waitFor();
        }
        System.setProperty("javax.net.ssl.keyStore", store.getPath());
        System.setProperty("javax.net.ssl.keyStorePassword", "changeit");
        ServerSocket server = SSLServerSocketFactory.getDefault().createServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        host = "localhost:" + server.getLocalPort();
        System.out.println(host);
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    static void serve(Socket socket) {
        try (socket) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String[] target = readLine(in).split(" ")[1].split("\\?", 2);
            int length = 0;
            for (String header; !(header = readLine(in)).isEmpty(); ) {
                if (header.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(header.substring(15).trim());
            }
            Map<String, String> params = new HashMap<>();
            String form = (target.length > 1 ? target[1] : "") + "&" + new String(in.readNBytes(length), UTF_8);
            for (String pair : form.split("&")) {
                String[] nameValue = pair.split("=", 2);
                if (nameValue.length == 2) params.put(URLDecoder.decode(nameValue[0], UTF_8), URLDecoder.decode(nameValue[1], UTF_8));
            }
            byte[] body = answer(target[0], params).getBytes(UTF_8);
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(UTF_8));
            out.write(body);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }

    static synchronized String answer(String path, Map<String, String> params) throws InterruptedException {
        if (path.equals("/im")) {
            int ts = Integer.parseInt(params.get("ts"));
            long end = System.currentTimeMillis() + 1000L * Integer.parseInt(params.getOrDefault("wait", "25"));
            for (long left; key.equals(params.get("key")) && events.size() < ts && (left = end - System.currentTimeMillis()) > 0; ) {
                VkApi.class.wait(left);
            }
            if (!key.equals(params.get("key"))) return "{\"failed\":2}";
            return "{\"ts\":" + (events.size() + 1) + ",\"updates\":[" + String.join(",", events.subList(ts - 1, events.size())) + "]}";
        }
        // Only the token is checked here. The VK API also requires a version parameter v, which
        // this stub ignores.
        if (!token.equals(params.get("access_token"))) return error(5, "User authorization failed: invalid access_token.");
        // Any path is taken by the name after its last slash, not only paths under /method/ as
        // with VK.
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "messages.getLongPollServer":
                key = Long.toHexString(new Random().nextLong());
                VkApi.class.notifyAll();
                return "{\"response\":{\"key\":\"" + key + "\",\"server\":\"" + host + "/im\",\"ts\":" + (events.size() + 1) + "}}";
            case "messages.send":
                List<String> attachments = new ArrayList<>();
                for (String attachment : params.getOrDefault("attachment", "").split(",")) {
                    String[] typeId = attachment.split("(?=-?\\d)", 2);
                    int n = attachments.size() / 2 + 1;
                    if (typeId.length == 2) Collections.addAll(attachments, "\"attach" + n + "_type\":" + quote(typeId[0]), "\"attach" + n + "\":" + quote(typeId[1]));
                }
                return "{\"response\":" + addEvent(Long.parseLong(params.get("peer_id")), params.getOrDefault("message", ""), "",
                        "{" + String.join(",", attachments) + "}") + "}";
            case "messages.editChat":
                addEvent(2000000000L + Long.parseLong(params.get("chat_id")), "", ",\"title\":" + quote(params.getOrDefault("title", "")) + ",\"source_act\":\"chat_title_update\"", "{}");
                return "{\"response\":1}";
            default:
                return error(3, "Unknown method passed.");
        }
    }

    // A new-message event; its extra fields are the sender ("from") and the given moreExtra.
    static int addEvent(long peerId, String text, String moreExtra, String attachments) {
        events.add("[4," + (events.size() + 1) + ",1," + peerId + "," + System.currentTimeMillis() / 1000 + "," + quote(text)
                + ",{\"from\":" + quote(userId) + moreExtra + "}," + attachments + "]");
        VkApi.class.notifyAll();
        return events.size();
    }

    static String error(int code, String message) {
        return "{\"error\":{\"error_code\":" + code + ",\"error_msg\":" + quote(message) + ",\"request_params\":[]}}";
    }

    static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            quoted.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return quoted.append('"').toString();
    }

}
