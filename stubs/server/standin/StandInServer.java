// Stand-in for the app's servers, which can't be had here: the store's SOAP web service, the REST
// services of the store, the office and the contingency, the sign-in, the card company's services
// and the receipt printers. One program listening on this machine only; the JVM's proxy settings
// (see the README) send the app's calls to it. Answers are computed from stubs/server/data.json and
// from each request; what the app sends is kept while it runs.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Security;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Runs three loopback listeners from one start call. The first is an HttpServer that hands calls
 * whose path matches the SINCMOBILEPROTHEUS.apw service to Soap and all others to Rest. The second
 * is a socket that answers a proxy CONNECT, wraps the connection in TLS using the key file and
 * relays the decrypted bytes to that same HttpServer. The third is a printer socket that appends
 * each connection's whole text to impressos. Before routing, the HTTP handler takes the store from
 * the path and filial header, treats SOAP calls to other hosts as every store ("*"), and closes
 * without answering when that store or the office is in foraDoAr; any exception becomes a 500 with
 * an errorMessage JSON body. Because the tunnel relays to the HTTP port, pausa also leaves HTTPS
 * calls unanswered until retoma recreates the server.
 */
public class StandInServer {
    public static final int HTTP_PORT = 18080;
    public static final int HTTPS_PORT = 18443;
    public static final int PRINTER_PORT = 9100;

    private static StandInServer running;

    public final Dados dados;
    /** What each printer received, in order. */
    public final List<String> impressos = new CopyOnWriteArrayList<>();
    /** Servers that are down, by store code or "escritorio": their calls get no answer. */
    public final Set<String> foraDoAr = ConcurrentHashMap.newKeySet();
    private final Soap soap;
    private final Rest rest;

    private StandInServer(Dados dados) {
        this.dados = dados;
        this.soap = new Soap(dados);
        this.rest = new Rest(dados, soap);
    }

    /** Starts the server once for this class loader; later calls return the one running. */
    public static synchronized StandInServer start() throws Exception {
        if (running == null) {
            StandInServer server = new StandInServer(Dados.load(Paths.get("stubs/server/data.json")));
            server.listen();
            running = server;
        }
        return running;
    }

    /** Stops answering HTTP: calls are refused, as when the network to the servers is down. */
    public synchronized void pausa() {
        http.stop(0);
    }

    /** Answers HTTP again. */
    public synchronized void retoma() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), HTTP_PORT), 50);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(daemon()));
        http.start();
    }

    /** Back to the data file, every server up. */
    public void reinicia() {
        foraDoAr.clear();
        impressos.clear();
        dados.recarrega();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server on 127.0.0.1:" + HTTP_PORT + " (http), " + HTTPS_PORT + " (https), " + PRINTER_PORT + " (printer)");
    }

    private HttpServer http;

    private void listen() throws Exception {
        InetAddress local = InetAddress.getLoopbackAddress();
        retoma();
        accept(new ServerSocket(HTTPS_PORT, 50, local), this::tunnel);
        accept(new ServerSocket(PRINTER_PORT, 50, local), socket -> {
            try (InputStream in = socket.getInputStream()) {
                impressos.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        });
    }

    private interface Conexao {
        void run(Socket socket) throws Exception;
    }

    private static java.util.concurrent.ThreadFactory daemon() {
        return r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        };
    }

    private static void accept(ServerSocket server, Conexao conexao) {
        Thread t = daemon().newThread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    daemon().newThread(() -> {
                        try (Socket s = socket) {
                            conexao.run(s);
                        } catch (Exception ignored) {
                            // the client went away
                        }
                    }).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        t.start();
    }

    /**
     * An HTTPS call through the proxy: answers CONNECT, speaks TLS with a certificate for the app's
     * HTTPS hosts, and relays the decrypted HTTP to the plain server.
     */
    private void tunnel(Socket socket) throws Exception {
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b < 0) return;
            head.write(b);
        }
        socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        SSLSocket tls = (SSLSocket) tlsContext().getSocketFactory().createSocket(socket, null, socket.getPort(), false);
        tls.setUseClientMode(false);
        tls.startHandshake();
        try (Socket plain = new Socket(InetAddress.getLoopbackAddress(), HTTP_PORT)) {
            Thread up = daemon().newThread(() -> copy(tls, plain));
            up.start();
            copy(plain, tls);
        }
    }

    private static void copy(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
            // one side closed
        }
    }

    private SSLContext tls;

    private synchronized SSLContext tlsContext() throws Exception {
        if (tls == null) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get("target/standin-keys.p12"))) {
                keys.load(in, "standin".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "standin".toCharArray());
            // Under Robolectric Conscrypt is the first provider, and a server in the same JVM must use it too.
            tls = Security.getProvider("Conscrypt") != null ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
        }
        return tls;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String host = exchange.getRequestHeaders().getFirst("Host");
            byte[] body = exchange.getRequestBody().readAllBytes();
            String loja = Dados.lojaDaUrl(path, exchange.getRequestHeaders().getFirst("filial"), dados.lojaLocal);
            // A SOAP call to a host other than the stores' is the office's: every store at once.
            if (path.contains("SINCMOBILEPROTHEUS") && host != null && !host.startsWith("ws.store.example") && !host.startsWith("rest.store.example")) {
                loja = "*";
            }
            boolean escritorio = path.startsWith("/rest_sb/");
            if (foraDoAr.contains(escritorio ? "escritorio" : loja) && (escritorio || path.contains("SINCMOBILEPROTHEUS") || path.contains("/rest/"))) {
                exchange.close();
                return;
            }
            Resposta resposta;
            if (path.matches(".*/ws_[^/]+/SINCMOBILEPROTHEUS\\.apw")) {
                resposta = soap.handle(loja, new String(body, StandardCharsets.UTF_8));
            } else {
                Map<String, String> headers = new java.util.HashMap<>();
                exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
                resposta = rest.handle(exchange.getRequestMethod(), host, path, headers, new String(body, StandardCharsets.UTF_8), loja);
            }
            byte[] out = resposta.corpo.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", resposta.tipo);
            exchange.sendResponseHeaders(resposta.status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            byte[] out = ("{\"errorMessage\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        }
    }

    /** An answer: HTTP status, content type and body. */
    public static class Resposta {
        final int status;
        final String tipo;
        final String corpo;

        Resposta(int status, String tipo, String corpo) {
            this.status = status;
            this.tipo = tipo;
            this.corpo = corpo;
        }
    }
}
