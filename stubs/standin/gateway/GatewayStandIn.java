// Stand-in for the gateways ("repeaters") on the phone's Wi-Fi and its router: the app's local protocol on a loopback subnet of its own.
package standin.gateway;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.cloud.CloudStandIn;

/**
 * The "Wi-Fi" is a /24 in 127.0.0.0/8 picked per process (so several test JVMs never meet):
 * 127.a.b.1 is the router (DHCP gateway, WPS control on TCP 17998), gateways take 127.a.b.10 and
 * up (TCP 8006 each), the phone is 127.a.b.100, and UDP 48899 on the broadcast address
 * 127.a.b.255 hears the search probe "JWZH-iRemote" (answered "ip,mac,uuid" by each gateway
 * waiting to be set up) and SmartLink's "SMARTLINK\nssid\npassword" (a gateway that hears it joins
 * that Wi-Fi and answers the same way).
 */
public final class GatewayStandIn {

    public static final String SSID = "TorretixHome";
    private static final String PROBE = "JWZH-iRemote";
    private static final String SMARTLINK = "SMARTLINK";

    final CloudStandIn cloud;
    /** "127.a.b." */
    public final String subnet;
    private final ServerSocket router;
    private final DatagramSocket udp;
    public final List<Gateway> gateways = new CopyOnWriteArrayList<Gateway>();
    /** The router's WPS window is open (WPS_ON .. WPS_OFF). */
    public volatile boolean wpsOpen;
    /** Every WPS request's inner CmdType, in order. */
    public final List<String> wpsCommands = new CopyOnWriteArrayList<String>();

    private GatewayStandIn(CloudStandIn cloud, String subnet, ServerSocket router) throws IOException {
        this.cloud = cloud;
        this.subnet = subnet;
        this.router = router;
        udp = new DatagramSocket(null);
        // the app's own search socket binds 0.0.0.0:48899 with address reuse in the same process
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(InetAddress.getByName(broadcast()), 48899));
        daemon(this::listen, "gateway stand-in udp");
        daemon(this::route, "gateway stand-in router");
    }

    /** Binds the router on the first free 127.a.b.1 from a start picked from the process id. */
    public static GatewayStandIn start(CloudStandIn cloud) throws IOException {
        long pid = Long.parseLong(ManagementFactory.getRuntimeMXBean().getName().split("@")[0]);
        IOException last = null;
        for (int i = 0; i < 200; i++) {
            long n = (pid + i * 7919L) % (250 * 256);
            String subnet = "127." + (1 + n / 256) + "." + (n % 256) + ".";
            ServerSocket router = new ServerSocket();
            try {
                router.bind(new InetSocketAddress(InetAddress.getByName(subnet + "1"), 17998));
                return new GatewayStandIn(cloud, subnet, router);
            } catch (IOException e) {
                router.close();
                last = e;
            }
        }
        throw last;
    }

    public String routerIp() {
        return subnet + "1";
    }

    public String phoneIp() {
        return subnet + "100";
    }

    public String broadcast() {
        return subnet + "255";
    }

    /** A new gateway on this Wi-Fi, waiting to be set up. */
    public synchronized Gateway addGateway() throws IOException {
        int n = 10 + gateways.size();
        String mac = String.format("ACCF23%06X", (subnet.hashCode() & 0xFFF) << 12 | n);
        Gateway g = new Gateway(this, subnet + n, mac, "GW" + mac);
        gateways.add(g);
        return g;
    }

    private void listen() {
        byte[] buf = new byte[1024];
        while (!udp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                String[] msg = new String(p.getData(), p.getOffset(), p.getLength(), StandardCharsets.UTF_8).split("\n");
                for (Gateway g : gateways) {
                    boolean answers = msg[0].equals(PROBE) && g.setupMode;
                    if (msg[0].equals(SMARTLINK) && msg.length == 3 && g.setupMode && g.hearsSmartLink) {
                        g.ssid = msg[1];
                        g.wifiPassword = msg[2];
                        answers = true;
                    }
                    if (answers) {
                        byte[] reply = (g.ip + "," + g.mac + "," + g.uuid).getBytes(StandardCharsets.UTF_8);
                        udp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
                    }
                }
            } catch (IOException e) {
                if (udp.isClosed()) {
                    return;
                }
            }
        }
    }

    /** The router's WPS control: 4-byte length + JSON, the command base64 in "Parameter". */
    private void route() {
        while (!router.isClosed()) {
            try (Socket s = router.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                JsonObject outer = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject cmd = JsonParser.parseString(new String(Base64.getDecoder().decode(
                        outer.get("Parameter").getAsString()), StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject answer = wps(cmd);
                JsonObject reply = new JsonObject();
                reply.addProperty("Result", 0);
                reply.add("ID", outer.get("ID"));
                reply.addProperty("return_Parameter",
                        Base64.getEncoder().encodeToString(answer.toString().getBytes(StandardCharsets.UTF_8)));
                byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
                // in one write: the app takes the reply from a single read
                s.getOutputStream().write(ByteBuffer.allocate(4 + bytes.length).putInt(bytes.length).put(bytes).array());
            } catch (IOException | RuntimeException e) {
                if (router.isClosed()) {
                    return;
                }
                System.out.println("gateway stand-in router: " + e);
            }
        }
    }

    /** WPS_ON opens the window, WPS_QY reports "2" and the address of a gateway that joined through it, WPS_OFF closes it. */
    private synchronized JsonObject wps(JsonObject cmd) {
        String type = cmd.get("CmdType").getAsString();
        wpsCommands.add(type);
        JsonObject answer = new JsonObject();
        answer.addProperty("CmdType", type);
        answer.add("SequenceId", cmd.get("SequenceId"));
        String status = "0";
        if (type.equals("WPS_ON")) {
            wpsOpen = true;
        } else if (type.equals("WPS_OFF")) {
            wpsOpen = false;
        } else if (!wpsOpen) {
            status = "1";
        } else {
            for (Gateway g : gateways) {
                if (g.wpsPressed && g.setupMode) {
                    g.ssid = SSID;
                    status = "2";
                    answer.addProperty("devInfo", g.ip);
                    break;
                }
            }
        }
        answer.addProperty("Status", status);
        return answer;
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }
}
