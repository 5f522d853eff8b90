// Part of the gateway stand-in: one gateway ("repeater") answering the app's frames on TCP 8006 and keeping a gateway's state.
package standin.gateway;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/**
 * Each request frame gets one reply frame on the same connection, built by the handler for its
 * cmd/sub ({@link #handlers}); the reply echoes cmd/sub, carries TLV 1 (result, 4 bytes) and
 * echoes TLV 0x1F. Frames with no handler (and the app's all-zero init frame) get no reply.
 * Frames queued in {@link #pushes} are sent when the next connection opens.
 */
public final class Gateway {

    static final int OK = 0;

    public final String ip;
    public final String mac;
    public final String uuid;
    private final GatewayStandIn lan;
    private final ServerSocket server;

    /** True while it waits to be set up (system info tag 16 = 1); set owner ends it. */
    public volatile boolean setupMode = true;
    /** "countrycode:phone" of the account it is bound to, or null. */
    public volatile String owner;
    /** The Wi-Fi it joined (SmartLink, WPS, or the SSID sent with set owner). */
    public volatile String ssid;
    public volatile String wifiPassword;
    /** Whether it hears SmartLink (false: out of range, so only a search or WPS finds it). */
    public volatile boolean hearsSmartLink = true;
    /** Its WPS button was pressed: it joins the router's open WPS window. */
    public volatile boolean wpsPressed;
    /** The remote password bytes (TLV 0x0B) last set. */
    public volatile byte[] remotePassword;
    public volatile String temperature = "26.5";
    /** The infrared code of the key the user presses at it while it learns (30005); null: none pressed. */
    public volatile byte[] codeToLearn;

    /** Connections the app opened to it. */
    public final AtomicInteger connections = new AtomicInteger();
    /** Every frame received, in order (the init frame too). */
    public final List<Frame> received = new CopyOnWriteArrayList<Frame>();
    /** Z-Wave node state: nuid -> last command (TLV 0x46) sent to it. */
    public final Map<Integer, byte[]> nodes = new ConcurrentHashMap<Integer, byte[]>();
    /** Infrared codes sent (TLV 0x28 of each 04 01 frame). */
    public final List<byte[]> infrared = new CopyOnWriteArrayList<byte[]>();
    /** Frames sent to the app when the next connection opens. */
    public final Queue<Frame> pushes = new ConcurrentLinkedQueue<Frame>();
    /** Request handlers by cmd << 8 | sub; each returns the reply or null for none. */
    public final Map<Integer, Function<Frame, Frame>> handlers = new ConcurrentHashMap<Integer, Function<Frame, Frame>>();

    Gateway(GatewayStandIn lan, String ip, String mac, String uuid) throws IOException {
        this.lan = lan;
        this.ip = ip;
        this.mac = mac;
        this.uuid = uuid;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(ip), 8006));
        handlers.put(0x0101, this::systemInfo);
        handlers.put(0x0307, this::setOwner);
        handlers.put(0x0401, this::infrared);
        handlers.put(0x1E07, this::zwave);
        handlers.put(0x0601, this::temperature);
        handlers.put(0x0305, this::remotePassword);
        handlers.put(0x0201, this::learn);
        for (int page : new int[] {0x0A01, 0x0B01, 0x0C01, 0x0D01, 0x0A03}) {
            handlers.put(page, this::timerPage);
        }
        Thread accept = new Thread(this::accept, "gateway " + ip);
        accept.setDaemon(true);
        accept.start();
    }

    /** The reply every handler starts from: same cmd/sub, TLV 1 = result, TLV 0x1F echoed. */
    public static Frame reply(Frame request, int result) {
        Frame reply = new Frame(request.cmd, request.sub).addInt(1, result);
        byte[] anypath = request.tlv(0x1F);
        return anypath == null ? reply : reply.add(0x1F, anypath);
    }

    /** 20009: uuid, versions and whether it waits to be set up. */
    Frame systemInfo(Frame request) {
        return reply(request, OK).addText(2, uuid).addInt(3, 1).addText(4, "1.0.0").addInt(16, setupMode ? 1 : 0);
    }

    /** 400001: binds it to the account "countrycode:phone" at the cloud, which answers 0, 10022 or 10002. */
    Frame setOwner(Frame request) {
        String account = request.text(0x0C);
        String[] parts = account == null ? new String[0] : account.split(":", 2);
        if (parts.length < 2) {
            return reply(request, 10011);
        }
        String joined = request.text(0x0D);
        int result = lan.cloud.bindGateway(parts[0], parts[1], uuid, ip, joined, mac);
        if (result == OK) {
            owner = account;
            ssid = joined;
            setupMode = false;
        }
        return reply(request, result);
    }

    /** 30001/30018/31018: sends the infrared code. */
    Frame infrared(Frame request) {
        infrared.add(request.tlv(0x28));
        return reply(request, OK);
    }

    /** Z-Wave command to node TLV 0x47: the node takes the command TLV 0x46 as its state. */
    Frame zwave(Frame request) {
        if (!isReading(request.tlv(0x46))) {
            nodes.put(request.number(0x47), request.tlv(0x46));
        }
        return reply(request, OK);
    }

    /** A reading asked of the node (multilevel sensor get, 31 04: the thermostat's room temperature) leaves its state as it is. */
    static boolean isReading(byte[] command) {
        return command != null && command.length > 1 && command[0] == 0x31 && command[1] == 0x04;
    }

    /** 400004: the temperature it measures, as text in TLV 0x3D. */
    Frame temperature(Frame request) {
        return reply(request, OK).addText(0x3D, temperature);
    }

    /** 30004: keeps the remote password. */
    Frame remotePassword(Frame request) {
        remotePassword = request.tlv(0x0B);
        lan.cloud.remotePassword(uuid, remotePassword);
        return reply(request, OK);
    }

    /** 30005: learns the code of the key pressed at it and pushes it (02 03, TLV 0x28 first) on the next connection. */
    Frame learn(Frame request) {
        if (codeToLearn != null) {
            pushes.add(new Frame(0x02, 0x03).add(0x28, codeToLearn).addInt(1, OK).add(0x1F, request.tlv(0x1F)));
        }
        return reply(request, OK);
    }

    /** 400003: timer start, pages and end; the echoed TLV 0x1F carries the page index. */
    Frame timerPage(Frame request) {
        return reply(request, OK);
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                connections.incrementAndGet();
                Thread t = new Thread(() -> serve(socket), "gateway " + ip + " connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers each 7E..7E frame on the stream. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            for (Frame push; (push = pushes.poll()) != null; ) {
                out.write(push.wire());
            }
            out.flush();
            for (byte[] sdu; (sdu = Frame.read(in)) != null; ) {
                byte[] reply = answer(sdu);
                if (reply != null) {
                    out.write(reply);
                    out.flush();
                }
            }
        } catch (IOException e) {
            // the app closed the connection
        }
    }

    private byte[] answer(byte[] sdu) {
        Frame request = Frame.parse(sdu);
        if (request == null) {
            return null;
        }
        received.add(request);
        Function<Frame, Frame> handler = handlers.get(request.kind());
        Frame reply = handler == null ? null : handler.apply(request);
        System.out.println("gateway stand-in " + ip + ": " + request + " -> " + reply);
        return reply == null ? null : reply.wire();
    }

    /** The frames received of this kind (cmd << 8 | sub), in order. */
    public List<Frame> received(int kind) {
        List<Frame> frames = new ArrayList<Frame>();
        for (Frame f : received) {
            if (f.kind() == kind) {
                frames.add(f);
            }
        }
        return frames;
    }

    void stop() throws IOException {
        server.close();
    }
}
