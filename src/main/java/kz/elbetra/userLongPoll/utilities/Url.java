/*
 * Performs a GET on a URL and returns the body as UTF-8 text. An IOException is printed and gives
 * "", just like an empty body.
 */
package kz.elbetra.userLongPoll.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Url {

    public static String parse(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

}
