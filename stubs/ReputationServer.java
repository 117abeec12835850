/*
 * Stand-in for the remote reputation server, which can't be had here. A small working server on
 * the JDK's HTTP server: it takes the library's POST /insight, looks each package's file sha2 up
 * in a reputation table file (reputations.txt beside it) and answers in the server's protocol.
 * Tests start it in-process; the README shows how to start it on its own.
 */
package stubs;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class ReputationServer {

    /** The server's result codes (Response field 2). */
    static final int SUCCESS = 1;
    static final int AUTHENTICATION_FAILURE = 2;

    /** One requested package (Client field 5). */
    public static final class Package {
        public byte[] fileSha2;
        public final List<byte[]> signerKeys = new ArrayList<>();
        public int cookie;
        public final List<byte[]> signerKeySha2s = new ArrayList<>();
    }

    /** One request (Client). */
    public static final class Client {
        public byte[] clientGuid;
        public String productPackage;
        public int productVersion;
        public String componentVersion;
        public final List<Package> packages = new ArrayList<>();
    }

    /** sha2 hex to {time to live, format version, data hex}. */
    private final Map<String, String[]> table = new HashMap<>();
    private final int packageLimit;
    private final byte[] cat;
    private final HttpServer server;
    private final AtomicInteger requestCount = new AtomicInteger();
    private volatile Client lastRequest;

    /**
     * Listens on 127.0.0.1:port (0 picks a free port). A request with more packages than
     * packageLimit gets 413; with a CAT, a request without the key derived from it is refused.
     */
    public ReputationServer(int port, File tableFile, int packageLimit, byte[] cat) throws IOException {
        for (String line : Files.readAllLines(tableFile.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 4 && !fields[0].startsWith("#")) {
                table.put(fields[0].toLowerCase(), Arrays.copyOfRange(fields, 1, 4));
            }
        }
        this.packageLimit = packageLimit;
        this.cat = cat;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/insight", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public int getRequestCount() {
        return requestCount.get();
    }

    public Client getLastRequest() {
        return lastRequest;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            requestCount.incrementAndGet();
            Client client = parseClient(CodedInputStream.newInstance(exchange.getRequestBody()));
            lastRequest = client;
            if (client.packages.size() > packageLimit) {
                exchange.sendResponseHeaders(413, -1);
                return;
            }
            byte[] body = answer(client, keyAccepted(exchange.getRequestURI().getRawQuery()));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * Response {1 Version, 2 ResultCode, 3 repeated Reputation}; a refused request gets an empty
     * reputation for each package.
     */
    private byte[] answer(Client client, boolean authenticated) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        out.writeInt32(1, 1);
        out.writeEnum(2, authenticated ? SUCCESS : AUTHENTICATION_FAILURE);
        for (Package pkg : client.packages) {
            String[] row = pkg.fileSha2 == null || !authenticated ? null : table.get(hex(pkg.fileSha2));
            if (row == null) {
                row = new String[] {"0", "0", ""};
            }
            out.writeBytes(3, ByteString.copyFrom(reputation(row, pkg.cookie)));
        }
        out.flush();
        return bytes.toByteArray();
    }

    /** Reputation {1 TimeToLive, 2 ReputationFormatVersion, 3 ReputationData, 4 Cookie}. */
    private static byte[] reputation(String[] row, int cookie) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        out.writeInt32(1, Integer.parseInt(row[0]));
        out.writeInt32(2, Integer.parseInt(row[1]));
        out.writeBytes(3, ByteString.copyFrom(unhex(row[2])));
        out.writeInt32(4, cookie);
        out.flush();
        return bytes.toByteArray();
    }

    /**
     * The key is 64 bytes: the CAT with bytes 2..7 replaced, then SHA-256 over bytes 2..7, CAT
     * bytes 32..63 and CAT bytes 32..48.
     */
    private boolean keyAccepted(String query) {
        if (cat == null) {
            return true;
        }
        if (query == null || !query.startsWith("key=")) {
            return false;
        }
        byte[] key = unhex(query.substring(4));
        if (key.length != 64 || !Arrays.equals(Arrays.copyOfRange(key, 8, 32), Arrays.copyOfRange(cat, 8, 32))) {
            return false;
        }
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            sha256.update(key, 2, 6);
            sha256.update(cat, 32, 32);
            sha256.update(cat, 32, 17);
            return Arrays.equals(sha256.digest(), Arrays.copyOfRange(key, 32, 64));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Client {1 Version, 2 ClientGuid, 3 ClientProductPackage, 4 ClientProductVersion, 5 repeated Package, 6 ClientComponentVersion}. */
    static Client parseClient(CodedInputStream in) throws IOException {
        Client client = new Client();
        for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
            switch (tag >>> 3) {
                case 2: client.clientGuid = in.readBytes().toByteArray(); break;
                case 3: client.productPackage = in.readString(); break;
                case 4: client.productVersion = in.readInt32(); break;
                case 5:
                    int limit = in.pushLimit(in.readRawVarint32());
                    client.packages.add(parsePackage(in));
                    in.popLimit(limit);
                    break;
                case 6: client.componentVersion = in.readString(); break;
                default: in.skipField(tag);
            }
        }
        return client;
    }

    /** Package {1 FileSha2, 2 PackageName, 3 SignerKeys, 4 Cookie, 5 InstallerPackageName, 6 SignerKeysSha2}. */
    private static Package parsePackage(CodedInputStream in) throws IOException {
        Package pkg = new Package();
        for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
            switch (tag >>> 3) {
                case 1: pkg.fileSha2 = in.readBytes().toByteArray(); break;
                case 3: pkg.signerKeys.add(in.readBytes().toByteArray()); break;
                case 4: pkg.cookie = in.readInt32(); break;
                case 6: pkg.signerKeySha2s.add(in.readBytes().toByteArray()); break;
                default: in.skipField(tag);
            }
        }
        return pkg;
    }

    static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    static byte[] unhex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** ReputationServer PORT TABLE_FILE [--limit N] [--cat HEX] */
    public static void main(String[] args) throws IOException {
        int limit = Integer.MAX_VALUE;
        byte[] cat = null;
        for (int i = 2; i + 1 < args.length; i += 2) {
            if (args[i].equals("--limit")) {
                limit = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--cat")) {
                cat = unhex(args[i + 1]);
            }
        }
        ReputationServer server = new ReputationServer(Integer.parseInt(args[0]), new File(args[1]), limit, cat);
        System.out.println("Reputation server stand-in on http://127.0.0.1:" + server.getPort());
    }
}
