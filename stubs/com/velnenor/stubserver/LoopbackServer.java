// Stand-in base for the app's outside servers (metadata lookup, TV guide, feed): a small HTTP
// server on this machine's loopback address. The app's code keeps its own host names; the
// device/JVM proxy setting (http(s).proxyHost/proxyPort, set by useAsProxy) points them here.
// HTTPS requests arrive as CONNECT tunnels and are answered over TLS with a certificate made at
// start for the given host names, signed by the stand-ins' own CA (trusted through
// javax.net.ssl.trustStore).
package com.velnenor.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public abstract class LoopbackServer {
    private static final String PASS = "standin";
    private static File sCa;

    private final ServerSocket mSocket;
    private final String[] mHosts;
    private SSLContext mTls;
    private File mKeyStore;

    /**
     * @param hosts the host names answered over HTTPS (none for plain HTTP only).
     */
    protected LoopbackServer(String... hosts) throws IOException {
        mHosts = hosts;
        mSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, getClass().getSimpleName());
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * @param method the HTTP method.
     * @param uri the request target (use its path and query).
     * @param body the request body (empty for GET).
     * @return the response body, or null for 404.
     */
    protected abstract byte[] answer(String method, URI uri, byte[] body) throws IOException;

    /**
     * @return the content type of answers.
     */
    protected abstract String contentType();

    public int getPort() {
        return mSocket.getLocalPort();
    }

    /**
     * Points the JVM proxy setting (and, for HTTPS, its trust store) at this server.
     */
    public void useAsProxy() throws IOException {
        String port = String.valueOf(getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "");
        if (mHosts.length > 0) {
            keyStore();
            System.setProperty("javax.net.ssl.trustStore", ca().getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", PASS);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
    }

    public void stop() throws IOException {
        mSocket.close();
        for (String key : new String[] {"http.proxyHost", "http.proxyPort", "https.proxyHost",
                "https.proxyPort", "http.nonProxyHosts", "javax.net.ssl.trustStore"}) {
            System.clearProperty(key);
        }
    }

    /** The stand-ins' own CA (made once per process): the trust store that useAsProxy sets. */
    private static synchronized File ca() throws IOException {
        if (sCa == null) {
            File ca = temp("ca.p12");
            keytool("-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-dname",
                    "CN=loopback stand-in CA", "-ext", "bc:c", "-validity", "2",
                    "-storetype", "PKCS12", "-keystore", ca.getPath());
            keytool("-exportcert", "-rfc", "-alias", "ca", "-keystore", ca.getPath(), "-file",
                    temp("ca.pem").getPath());
            sCa = ca;
        }
        return sCa;
    }

    /** This server's key, with a certificate for its host names signed by the CA. */
    private synchronized File keyStore() throws IOException {
        if (mKeyStore == null) {
            String ca = ca().getPath();
            File leaf = File.createTempFile("standin", ".p12");
            leaf.delete();
            leaf.deleteOnExit();
            StringBuilder san = new StringBuilder("SAN=");
            for (String host : mHosts) {
                san.append(san.length() > 4 ? ",dns:" : "dns:").append(host);
            }
            File req = temp(leaf.getName() + ".csr");
            File chain = temp(leaf.getName() + ".pem");
            keytool("-genkeypair", "-alias", "leaf", "-keyalg", "RSA", "-dname", "CN=" + mHosts[0],
                    "-validity", "2", "-storetype", "PKCS12", "-keystore", leaf.getPath());
            keytool("-certreq", "-alias", "leaf", "-keystore", leaf.getPath(), "-file",
                    req.getPath());
            keytool("-gencert", "-rfc", "-alias", "ca", "-keystore", ca, "-infile",
                    req.getPath(), "-outfile", chain.getPath(), "-ext", san.toString(),
                    "-validity", "2");
            Files.write(chain.toPath(), Files.readAllBytes(temp("ca.pem").toPath()),
                    StandardOpenOption.APPEND);
            keytool("-importcert", "-noprompt", "-alias", "leaf", "-keystore", leaf.getPath(),
                    "-file", chain.getPath());
            mKeyStore = leaf;
        }
        return mKeyStore;
    }

    private static File temp(String name) {
        File file = new File(System.getProperty("java.io.tmpdir"),
                "standin-" + ProcessHandle.current().pid() + "-" + name);
        file.deleteOnExit();
        return file;
    }

    private static void keytool(String... args) throws IOException {
        List<String> command = new ArrayList<String>();
        command.add(System.getProperty("java.home") + "/bin/keytool");
        command.addAll(Arrays.asList(args));
        command.addAll(Arrays.asList("-storepass", PASS, "-keypass", PASS));
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        try {
            p.getInputStream().readAllBytes();
            if (p.waitFor() != 0) {
                throw new IOException("keytool " + args[0] + " failed");
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private synchronized SSLContext tls() throws Exception {
        if (mTls == null) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStore())) {
                ks.load(in, PASS.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(ks, PASS.toCharArray());
            mTls = SSLContext.getInstance("TLS");
            mTls.init(kmf.getKeyManagers(), null, null);
        }
        return mTls;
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
        try {
            Socket s = socket;
            Map<String, String> headers = new HashMap<String, String>();
            String[] request = readHead(s.getInputStream(), headers);
            if (request.length == 3 && "CONNECT".equals(request[0])) {
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                out.flush();
                SSLSocket tls = (SSLSocket) tls().getSocketFactory().createSocket(s,
                        null, s.getPort(), true);
                tls.setUseClientMode(false);
                s = tls;
                headers.clear();
                request = readHead(s.getInputStream(), headers);
            }
            if (request.length != 3) {
                return;
            }
            byte[] body = new byte[0];
            String length = headers.get("content-length");
            if (length != null) {
                body = readBytes(s.getInputStream(), Integer.parseInt(length.trim()));
            }
            byte[] answer = answer(request[0], new URI(request[1]), body);
            String status = answer == null ? "404 Not Found" : "200 OK";
            if (answer == null) {
                answer = new byte[0];
            }
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + contentType()
                    + "\r\nContent-Length: " + answer.length + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            out.write(answer);
            out.flush();
            s.close();
        } catch (Exception e) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closing anyway
            }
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
