package com.torretix.main;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** TEMPORARY until GatewayHost lands: answers every frame on <ip>:8006 with tag 1 = 0 and its tag 31 echoed. */
final class PageGateway {
    final List<byte[]> frames = Collections.synchronizedList(new ArrayList<byte[]>());
    final String ip = "127.0.0." + (2 + (int) (Math.random() * 250));

    PageGateway() throws Exception {
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(ip), 8006));
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> serve(s)).start();
                } catch (Exception e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** cmd and sub of each frame received, in hex, e.g. "0A01". */
    String commands() {
        List<String> out = new ArrayList<String>();
        synchronized (frames) {
            for (byte[] f : frames) {
                out.add(String.format("%02X%02X", f[0], f[1]));
            }
        }
        return out.toString();
    }

    private void serve(Socket s) {
        try {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            ByteArrayOutputStream sdu = new ByteArrayOutputStream();
            boolean inFrame = false;
            int prev = -1;
            for (int b; (b = in.read()) >= 0; prev = b) {
                if (b == 0x7E) {
                    if (inFrame && sdu.size() > 0) {
                        byte[] f = sdu.toByteArray();
                        frames.add(f);
                        out.write(reply(f));
                        out.flush();
                        sdu.reset();
                        inFrame = false;
                    } else {
                        inFrame = true;
                    }
                } else if (b == 0x7D) {
                    continue;
                } else if (prev == 0x7D) {
                    sdu.write(b == 1 ? 0x7D : 0x7E);
                } else {
                    sdu.write(b);
                }
            }
        } catch (Exception e) {
            // closed
        }
    }

    private static byte[] reply(byte[] f) {
        byte[] tag31 = { 0, 0 };
        for (int p = 4; p + 4 <= f.length - 1;) {
            int type = (f[p] & 0xFF) << 8 | (f[p + 1] & 0xFF);
            int len = (f[p + 2] & 0xFF) << 8 | (f[p + 3] & 0xFF);
            if (type == 0x1F && len >= 2) {
                tag31 = new byte[] { f[p + 4 + len - 2], f[p + 4 + len - 1] };
            }
            p += 4 + len;
        }
        byte[] sdu = { f[0], f[1], 0, 14, 0, 1, 0, 4, 0, 0, 0, 0, 0, 0x1F, 0, 2, tag31[0], tag31[1], 0 };
        ByteArrayOutputStream w = new ByteArrayOutputStream();
        w.write(0x7E);
        for (byte b : sdu) {
            if (b == 0x7D || b == 0x7E) {
                w.write(0x7D);
                w.write(b == 0x7D ? 1 : 2);
            } else {
                w.write(b);
            }
        }
        w.write(0x7E);
        return w.toByteArray();
    }
}
