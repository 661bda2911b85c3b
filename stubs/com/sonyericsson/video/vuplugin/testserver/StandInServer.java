// Stand-in for the app's outside servers (the in-app store's store, licence and content servers;
// the metadata lookup, TV guide and feed services of com.velnenor.stubserver): one HTTP server on
// this machine's loopback address that passes each request to the handlers it was given. The app
// keeps its own host names; the device proxy setting (http(s).proxyHost/proxyPort, set by
// useAsProxy) brings its requests here. HTTPS ones arrive as CONNECT tunnels, answered over TLS
// with a certificate for the asked host, made by this machine's keytool and signed by a
// certificate authority made at start (getTrustStore holds it).
package com.sonyericsson.video.vuplugin.testserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class StandInServer {

    /** Answers the requests of one server. */
    public interface Handler {
        /**
         * @return the answer, or null when the request is not for this server.
         */
        Response answer(String method, URI uri, Map<String, String> headers, byte[] body)
                throws IOException;
    }

    /** An HTTP answer. */
    public static class Response {
        final int mStatus;
        final byte[] mBody;
        final Map<String, String> mHeaders = new LinkedHashMap<String, String>();

        public Response(int status, byte[] body) {
            mStatus = status;
            mBody = body;
        }

        public Response header(String name, String value) {
            mHeaders.put(name, value);
            return this;
        }
    }

    private static final String PASS = "standin";

    /** The authority and the host certificates are made once per process. */
    private static File sDir;
    private static final Map<String, SSLContext> TLS = new HashMap<String, SSLContext>();

    private final ServerSocket mSocket;
    private final Handler[] mHandlers;

    public StandInServer(Handler... handlers) throws IOException {
        mHandlers = handlers;
        synchronized (TLS) {
            if (sDir == null) {
                sDir = Files.createTempDirectory("standin").toFile();
                keytool("-genkeypair", "-alias", "ca", "-dname", "CN=Stand-in CA", "-ext", "bc:c",
                        "-keystore", path("ca.p12"));
                keytool("-exportcert", "-alias", "ca", "-keystore", path("ca.p12"), "-file",
                        path("ca.cer"));
            }
        }
        mSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "StandInServer");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * @return a URL of this server for a path, e.g. a content's address.
     */
    public String getUrl(String path) {
        return "http://127.0.0.1:" + mSocket.getLocalPort() + path;
    }

    /**
     * @return a key store that trusts the certificates of this server.
     */
    public KeyStore getTrustStore() throws Exception {
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        try (InputStream in = new FileInputStream(path("ca.cer"))) {
            trust.setCertificateEntry("ca",
                    CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        return trust;
    }

    /**
     * Points the device proxy setting (and the default trust store) at this server.
     */
    public void useAsProxy() throws Exception {
        String port = String.valueOf(mSocket.getLocalPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "");
        File trust = new File(sDir, "trust.p12");
        try (FileOutputStream out = new FileOutputStream(trust)) {
            getTrustStore().store(out, PASS.toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType());
    }

    public void stop() throws IOException {
        mSocket.close();
        for (String key : new String[] {"http.proxyHost", "http.proxyPort", "https.proxyHost",
                "https.proxyPort", "http.nonProxyHosts", "javax.net.ssl.trustStore",
                "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"}) {
            System.clearProperty(key);
        }
    }

    private static String path(String name) {
        return new File(sDir, name).getPath();
    }

    private static void keytool(String... args) throws IOException {
        String[] command = new String[args.length + 7];
        command[0] = System.getProperty("java.home") + "/bin/keytool";
        System.arraycopy(args, 0, command, 1, args.length);
        System.arraycopy(new String[] {"-storetype", "PKCS12", "-storepass", PASS, "-keyalg",
            "RSA"}, 0, command, args.length + 1, 6);
        if (!"-genkeypair".equals(args[0])) {
            // Only key generation takes a key algorithm.
            command = Arrays.copyOf(command, command.length - 2);
        }
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        try {
            String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /**
     * A TLS context whose certificate names the host, signed by this server's authority.
     */
    private static SSLContext tls(String host) throws Exception {
        synchronized (TLS) {
            return makeTls(host);
        }
    }

    private static SSLContext makeTls(String host) throws Exception {
        SSLContext context = TLS.get(host);
        if (context == null) {
            String store = path(host + ".p12");
            String san = (Character.isDigit(host.charAt(0)) ? "SAN=ip:" : "SAN=dns:") + host;
            keytool("-genkeypair", "-alias", "host", "-dname", "CN=" + host, "-keystore", store);
            keytool("-certreq", "-alias", "host", "-keystore", store, "-file", path(host + ".csr"));
            keytool("-gencert", "-alias", "ca", "-keystore", path("ca.p12"), "-infile",
                    path(host + ".csr"), "-outfile", path(host + ".cer"), "-ext", san);
            keytool("-importcert", "-noprompt", "-alias", "ca", "-keystore", store, "-file",
                    path("ca.cer"));
            keytool("-importcert", "-alias", "host", "-keystore", store, "-file",
                    path(host + ".cer"));
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, PASS.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(
                    KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASS.toCharArray());
            context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            TLS.put(host, context);
        }
        return context;
    }

    private void serve() {
        while (!mSocket.isClosed()) {
            try {
                final Socket socket = mSocket.accept();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handle(socket);
                    }
                });
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Socket socket) {
        try (Socket s = socket) {
            Socket io = s;
            Map<String, String> headers = new HashMap<String, String>();
            String[] request = readHead(io.getInputStream(), headers);
            if (request.length == 3 && "CONNECT".equals(request[0])) {
                io.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                String host = request[1].substring(0, request[1].lastIndexOf(':'));
                SSLSocket tls = (SSLSocket)tls(host).getSocketFactory().createSocket(io, null,
                        io.getPort(), true);
                tls.setUseClientMode(false);
                io = tls;
                headers.clear();
                request = readHead(io.getInputStream(), headers);
            }
            if (request.length != 3) {
                return;
            }
            String length = headers.get("content-length");
            byte[] body = readBytes(io.getInputStream(),
                    length == null ? 0 : Integer.parseInt(length.trim()));
            URI uri = new URI(request[1]);
            Response response = null;
            for (int i = 0; response == null && i < mHandlers.length; i++) {
                response = mHandlers[i].answer(request[0], uri, headers, body);
            }
            if (response == null) {
                response = new Response(404, new byte[0]);
            }
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.mStatus)
                    .append(response.mStatus < 300 ? " OK" : " Error").append("\r\n");
            for (Map.Entry<String, String> header : response.mHeaders.entrySet()) {
                head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
            head.append("Content-Length: ").append(response.mBody.length)
                    .append("\r\nConnection: close\r\n\r\n");
            OutputStream out = io.getOutputStream();
            out.write(head.toString().getBytes(StandardCharsets.US_ASCII));
            out.write(response.mBody);
            out.flush();
            io.close();
        } catch (Exception e) {
            // The client sees the connection closed.
        }
    }

    private static String[] readHead(InputStream in, Map<String, String> headers)
            throws IOException {
        String line = readLine(in);
        String[] request = line.split(" ");
        while (!(line = readLine(in)).isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US),
                        line.substring(colon + 1).trim());
            }
        }
        return request;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(data, read, length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        return data;
    }
}
