package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Stand-in for the face verification server, which can't be had here. The face screen POSTs the
 * closed-mouth and open-mouth JPEGs one after the other to .../<bytes of the first>; this server
 * splits the body there, decodes both images and answers 200 with a line about them (each one's
 * width x height and byte count), or 400 when the body does not hold two images.
 */
public class VerificationServer {

    private final HttpServer server;

    public VerificationServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String path = exchange.getRequestURI().getPath();
        String answer = null;
        try {
            int first = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
            if (first > 0 && first < body.length) {
                BufferedImage closed = ImageIO.read(new ByteArrayInputStream(body, 0, first));
                BufferedImage open = ImageIO.read(new ByteArrayInputStream(body, first, body.length - first));
                if (closed != null && open != null) {
                    answer = "closed " + closed.getWidth() + "x" + closed.getHeight() + " " + first + " bytes, open "
                            + open.getWidth() + "x" + open.getHeight() + " " + (body.length - first) + " bytes";
                }
            }
        } catch (NumberFormatException | IOException e) {
            // not two images: answered with 400 below
        }
        byte[] response = (answer != null ? answer : "the body does not hold two images").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(answer != null ? 200 : 400, response.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response);
        }
    }

    public static void main(String[] args) throws IOException {
        VerificationServer server = new VerificationServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("verification server stand-in on http://localhost:" + server.getPort());
    }

}
