/*
 * Runs a one-shot SMTP server over TLS on the loopback interface for tests that send mail. The
 * constructor makes a new RSA key pair with the JDK's keytool and serves TLS with it. It also
 * installs a JVM-wide default SSLContext that trusts that key, then starts the thread. run answers
 * a single client session, recording the lines and decoded login it reads in said and the message
 * body in data.
 */
package co.briberix.jego3s;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

/** A mail server on this machine for the sender's SMTPS: takes one mail and keeps what it was sent; its certificate is trusted. */
public class MailServer extends Thread {
    public final SSLServerSocket server;
    /**
     * Filled by the server thread: each raw command line and, after AUTH LOGIN, the two decoded
     * login answers in the order they came.
     */
    public final List<String> said = new ArrayList<>();
    /**
     * Volatile so a waiting test thread sees the body once DATA ends; stays null until then, or
     * for good if the session fails.
     */
    public volatile String data;

    public MailServer() throws Exception {
        File ks = File.createTempFile("smtp", ".p12");
        // Only the unique name is wanted: the empty file is removed so keytool creates a fresh
        // store at that path instead of reading an empty one.
        ks.delete();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "smtp",
                "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", ks.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start();
        assertEquals(0, p.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(ks)) { store.load(in, "secret".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "secret".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        // the sender checks the server's certificate: this JVM trusts this server's, as a device with its CA installed
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext trusting = SSLContext.getInstance("TLS");
        trusting.init(null, tmf.getTrustManagers(), null);
        // This replaces the default for the whole JVM, so TLS clients made later from the default
        // context trust this store's certificate.
        SSLContext.setDefault(trusting);
        server = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress());
        setDaemon(true);
        start();
    }

    @Override
    public void run() {
        try (java.net.Socket s = server.accept();
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
             PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
            out.print("220 mail.test ESMTP\r\n");
            out.flush();
            for (String line; (line = in.readLine()) != null; ) {
                said.add(line);
                // Commands match by prefix regardless of case, so "ehlo x" is handled as EHLO.
                String cmd = line.toUpperCase();
                if (cmd.startsWith("EHLO")) out.print("250-mail.test\r\n250 AUTH LOGIN\r\n");
                else if (cmd.startsWith("AUTH LOGIN")) {
                    out.print("334 VXNlcm5hbWU6\r\n");
                    out.flush();
                    // Each challenge gets one Base64 line back, decoded with the platform charset
                    // and recorded.
                    said.add(new String(Base64.getDecoder().decode(in.readLine())));
                    out.print("334 UGFzc3dvcmQ6\r\n");
                    out.flush();
                    said.add(new String(Base64.getDecoder().decode(in.readLine())));
                    out.print("235 ok\r\n");
                } else if (cmd.startsWith("DATA")) {
                    out.print("354 go\r\n");
                    out.flush();
                    StringBuilder sb = new StringBuilder();
                    // Reads up to the lone dot and undoes dot-stuffing: a sent "..x" is kept as
                    // ".x", and each line is rejoined with CRLF. If the client closes first,
                    // readLine returns null, equals throws, and the catch ends the session.
                    for (String l; !(l = in.readLine()).equals("."); ) sb.append(l.startsWith("..") ? l.substring(1) : l).append("\r\n");
                    data = sb.toString();
                    out.print("250 queued\r\n");
                } else if (cmd.startsWith("QUIT")) {
                    out.print("221 bye\r\n");
                    out.flush();
                    return;
                } else out.print("250 ok\r\n");
                out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
