package dumpserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the game's dump server: it listens where src/main/assets/webservices.xml's
 * DumpUploaderUrl points, and stores the file part of each multipart upload under its name in a
 * folder (the first argument, else target/dumps), printing the name and size.
 */
public class DumpServer
{
    public static void main(String[] args) throws Exception
    {
        start(Paths.get(args.length > 0 ? args[0] : "target/dumps"));
    }

    public static HttpServer start(Path folder) throws Exception
    {
        String url = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/assets/webservices.xml"))
                .getElementsByTagName("DumpUploaderUrl").item(0).getTextContent().trim();
        Files.createDirectories(folder);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", new URL(url).getPort()), 0);
        server.createContext(new URL(url).getPath(), exchange -> {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            try (InputStream in = exchange.getRequestBody())
            {
                // ISO-8859-1 keeps one char a byte, so the file part's bytes come back unchanged.
                String body = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
                String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9);
                int nameAt = body.indexOf("filename=\"") + 10;
                String name = Paths.get(body.substring(nameAt, body.indexOf('"', nameAt))).getFileName().toString();
                int dataAt = body.indexOf("\r\n\r\n", nameAt) + 4;
                byte[] data = body.substring(dataAt, body.indexOf(boundary, dataAt)).getBytes(StandardCharsets.ISO_8859_1);
                Files.write(folder.resolve(name), data);
                System.out.println("stored " + name + " (" + data.length + " bytes)");
                exchange.sendResponseHeaders(200, -1);
            }
            catch (RuntimeException e)
            {
                exchange.sendResponseHeaders(400, -1);
            }
            exchange.close();
        });
        server.start();
        System.out.println("dump server listening at " + url);
        return server;
    }
}
