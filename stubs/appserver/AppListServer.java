// Stand-in for the app-list web service that AppListTask calls. Plain JDK, listens on
// 127.0.0.1 only. SOAP POST to /ws/server/... with body element getListApps{skey} answers
// getListAppsResponse{getListApps_Result} holding the catalogue as JSON; GET /files/NAME
// serves folder/NAME (for the icons the catalogue points at).
// Run: java -cp CLASSES appserver.AppListServer PORT CATALOGUE.json FOLDER SERVICE_KEY
package appserver;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

public class AppListServer {
    static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("usage: AppListServer PORT CATALOGUE.json FOLDER SERVICE_KEY");
            System.exit(2);
        }
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]),
                Paths.get(args[2]), args[3]);
        System.out.println("listening on http://127.0.0.1:" + server.getAddress().getPort()
                + "/ws/server");
    }

    /** Starts the server; port 0 picks a free port. Stop it with stop(0). */
    public static HttpServer start(int port, Path catalogue, Path folder, String key)
            throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ws/server", ex -> soap(ex, catalogue, key));
        server.createContext("/files/", ex -> file(ex, folder));
        server.start();
        return server;
    }

    static void soap(HttpExchange ex, Path catalogue, String key) throws java.io.IOException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            DocumentBuilder db = f.newDocumentBuilder();
            db.setErrorHandler(new DefaultHandler());
            Document doc = db.parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()));
            Element call = firstElement(doc.getElementsByTagNameNS(SOAP_ENV, "Body").item(0));
            if (call == null || !"getListApps".equals(call.getLocalName())) {
                throw new Exception("unknown method");
            }
            Element skey = firstElement(call);
            String json = skey != null && "skey".equals(skey.getLocalName())
                    && key.equals(skey.getTextContent())
                    ? "[{\"error_code\":0,\"list_apps\":"
                        + new String(Files.readAllBytes(catalogue), StandardCharsets.UTF_8).trim()
                        + "}]"
                    : "[{\"error_code\":1}]";
            String ns = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
            send(ex, 200, "text/xml; charset=utf-8", envelope("<n0:getListAppsResponse xmlns:n0=\""
                    + escape(ns) + "\"><getListApps_Result>" + escape(json)
                    + "</getListApps_Result></n0:getListAppsResponse>"));
        } catch (Exception e) {
            send(ex, 500, "text/xml; charset=utf-8", envelope("<v:Fault><faultcode>v:Server"
                    + "</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></v:Fault>"));
        }
    }

    static void file(HttpExchange ex, Path folder) throws java.io.IOException {
        Path p = folder.resolve(ex.getRequestURI().getPath().substring("/files/".length()));
        if (!Files.isRegularFile(p)) {
            send(ex, 404, "text/plain", "not found".getBytes());
            return;
        }
        send(ex, 200, p.toString().endsWith(".png") ? "image/png" : "application/octet-stream",
                Files.readAllBytes(p));
    }

    static byte[] envelope(String body) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"" + SOAP_ENV
                + "\"><v:Body>" + body + "</v:Body></v:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    static Element firstElement(Node parent) {
        for (Node c = parent == null ? null : parent.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) c;
            }
        }
        return null;
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    static void send(HttpExchange ex, int code, String type, byte[] data) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }
}
