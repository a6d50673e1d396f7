// Stand-in for the operator's API server, which can't be had here: it answers the app's personal-info
// request from the customers in stubs/customers.tsv and serves the pictures they name from stubs/.
// Run from the project's root: java stubs/PersonalInfoServer.java [port] (8080 by default).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class PersonalInfoServer {
    static final Path DIR = Path.of("stubs");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/customers/personal_info", PersonalInfoServer::personalInfo);
        server.createContext("/files/", exchange -> {
            Path file = DIR.resolve(Path.of(exchange.getRequestURI().getPath()).getFileName().toString());
            if (Files.isRegularFile(file)) send(exchange, 200, "image/png", Files.readAllBytes(file));
            else send(exchange, 404, "text/plain", "not found".getBytes());
        });
        server.start();
        System.out.println("Personal-info stand-in on http://localhost:" + port + "/");
    }

    static void personalInfo(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        String json = "{\"code\":401,\"message\":\"Invalid authentication token\"}";
        for (String line : Files.readAllLines(DIR.resolve("customers.tsv"))) {
            String[] c = line.split("\t");
            if (c.length == 6 && c[0].equals(token)) {
                String picture = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/" + c[5];
                json = "{\"code\":200,\"message\":\"OK\",\"name\":" + quote(c[1]) + ",\"lastName\":" + quote(c[2])
                    + ",\"email\":" + quote(c[3]) + ",\"mobileNumber\":" + quote(c[4]) + ",\"profilePic\":" + quote(picture) + "}";
            }
        }
        send(exchange, 200, "application/json", json.getBytes("UTF-8"));
    }

    static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
