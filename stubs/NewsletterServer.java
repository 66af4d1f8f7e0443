/*
 * Stub of the app's API server (stubs/): a small working stand-in that serves
 * POST /newsletter/{sourceId}/register with the follower's JSON and keeps the registered followers
 * per source. It answers 201 for a follower with firstname, lastname and mail, 400 otherwise.
 * Start: java stubs/NewsletterServer.java [port], 8080 by default, where the app's API setting points.
 */
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class NewsletterServer {

    private static final Pattern REGISTER = Pattern.compile("/newsletter/(\\d+)/register");
    private static final Map<String, List<String>> FOLLOWERS = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/newsletter/", exchange -> {
            Matcher path = REGISTER.matcher(exchange.getRequestURI().getPath());
            String follower = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean register = path.matches() && "POST".equals(exchange.getRequestMethod());
            boolean complete = register && Stream.of("firstname", "lastname", "mail")
                    .allMatch(key -> Pattern.compile("\"" + key + "\"\\s*:\\s*\"[^\"]+\"").matcher(follower).find());
            int status = complete ? 201 : register ? 400 : 404;
            if (complete) {
                List<String> followers = FOLLOWERS.computeIfAbsent(path.group(1), id -> new ArrayList<>());
                synchronized (followers) {
                    followers.add(follower);
                    System.out.println("source " + path.group(1) + ", follower " + followers.size() + ": " + follower);
                }
            }
            byte[] answer = ("{\"status\":" + status + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        System.out.println("Newsletter API stub on http://localhost:" + port + "/");
    }
}
