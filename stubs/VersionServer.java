// Stand-in for the version server that AppController asks, which can't be had here.
// GET /Version/api/<project> on 127.0.0.1 answers the release file DIR/<project>.json, read at
// each request; "ProjectNotExist" when the project has no file, "ParameterError" when the
// request names no project. Run: java stubs/VersionServer.java PORT DIR
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class VersionServer {
    public static void main(String[] args) throws Exception {
        Path dir = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/Version/api", exchange -> {
            String project = exchange.getRequestURI().getPath().replaceFirst("^/Version/api/?", "");
            Path release = dir.resolve(project + ".json");
            String answer = !project.matches("[\\w-]+") ? "ParameterError"
                    : Files.isRegularFile(release) ? Files.readString(release) : "ProjectNotExist";
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Version server on http://127.0.0.1:" + args[0] + "/Version/api/<project>, releases in " + dir);
    }
}
