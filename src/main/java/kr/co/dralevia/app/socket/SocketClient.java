/*
 * Keeps one process-wide TCP connection to a fixed local server and turns its byte stream into
 * whole packets. Each connect() call starts a new background thread. That thread opens a socket,
 * swaps it in as the current connection under the object's lock, then loops reading a 6-byte
 * header and then the payload length it names. Each outcome (connect failure, connect, each
 * packet, disconnect) is posted to the main thread. There it goes to whatever listener is set at
 * that moment, so setListener needs no lock and can be called at any time.
 */
package kr.co.dralevia.app.socket;

import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 소켓 서버 클라이언트 (프로세스당 하나). connect()는 별도 스레드에서 연결하고 패킷을 읽으며,
 * 모든 콜백은 메인 스레드에서 그 시점에 등록된 리스너로 전달한다.
 * 패킷: byte 0 표식, byte 1 명령, byte 2-5 페이로드 길이(big-endian), 그 뒤 페이로드.
 */
public class SocketClient {

    private static final String HOST = "localhost";
    private static final int PORT = 9000;
    private static final int HEADER_SIZE = 6;
    /**
     * If the connect attempt takes longer than this many milliseconds, it throws and is reported
     * as a connect failure.
     */
    private static final int CONNECT_TIMEOUT = 5000; // ms

    private static final int EVENT_CONNECTED = 0;
    private static final int EVENT_DISCONNECTED = 1;
    private static final int EVENT_CONNECT_FAILURE = 2;
    private static final int EVENT_RECEIVED = 3;

    private static SocketClient instance;

    /**
     * volatile so that main-thread delivery sees the latest listener written from any thread; a
     * null listener simply drops events.
     */
    private volatile SocketClientListener listener;
    private Socket socket; // 현재 연결, this로 보호

    private SocketClient() {
    }

    /**
     * synchronized so that two first callers on different threads cannot each create an instance.
     */
    public static synchronized SocketClient getInstance() {
        if (instance == null) {
            instance = new SocketClient();
        }
        return instance;
    }

    public void setListener(SocketClientListener listener) {
        this.listener = listener;
    }

    /** 서버에 연결하고 수신을 시작한다. 이전 연결이 있으면 조용히(콜백 없이) 닫는다. */
    public void connect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket s = new Socket();
                try {
                    s.connect(new InetSocketAddress(HOST, PORT), CONNECT_TIMEOUT);
                } catch (Exception e) {
                    // Only the new, half-open socket is closed here; a connection that is already
                    // current is left untouched and keeps running.
                    close(s);
                    deliver(EVENT_CONNECT_FAILURE, null);
                    return;
                }
                Socket old;
                // The swap is done under the lock so it pairs with the check after the read loop:
                // the replaced thread will later see it is no longer current. Closing the old
                // socket makes that thread's blocked read throw and end.
                synchronized (SocketClient.this) {
                    old = socket;
                    socket = s;
                }
                close(old);
                deliver(EVENT_CONNECTED, null);

                // 헤더 6바이트, 그 다음 페이로드를 읽어 패킷 전체를 넘긴다
                try {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    byte[] header = new byte[HEADER_SIZE];
                    while (true) {
                        in.readFully(header); // 서버가 닫으면 EOFException
                        // Bytes 2-5 form the payload length. For example, 00 00 01 2C gives 300,
                        // so a 306-byte packet is allocated below.
                        int length = ((header[2] & 0xFF) << 24) | ((header[3] & 0xFF) << 16)
                                | ((header[4] & 0xFF) << 8) | (header[5] & 0xFF);
                        // A length with the top bit set comes out negative; it ends the loop and
                        // goes to the disconnect path.
                        if (length < 0) break; // 잘못된 길이
                        byte[] packet = new byte[HEADER_SIZE + length];
                        System.arraycopy(header, 0, packet, 0, HEADER_SIZE);
                        // readFully blocks until exactly length bytes arrive. A zero length reads
                        // nothing and still delivers the header-only packet.
                        in.readFully(packet, HEADER_SIZE, length);
                        deliver(EVENT_RECEIVED, packet);
                    }
                } catch (Exception e) {
                    // 연결 종료 또는 읽기 오류
                }

                // 교체된 연결이 아니면 끊김을 알린다
                boolean current;
                // Only the thread whose socket is still current clears it and reports
                // onDisconnected. A thread replaced by a later connect() closes its socket without
                // a callback.
                synchronized (SocketClient.this) {
                    current = (socket == s);
                    if (current) socket = null;
                }
                close(s);
                if (current) deliver(EVENT_DISCONNECTED, null);
            }
        }).start();
    }

    // 메인 스레드에서, 전달 시점의 리스너에게 이벤트 전달
    private void deliver(final int event, final byte[] data) {
        // Events posted from this one reader thread run on the main looper in the order they were
        // posted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the event runs, not when it was posted, so a listener
                // set in between receives it.
                SocketClientListener l = listener;
                if (l == null) return;
                switch (event) {
                    case EVENT_CONNECTED:
                        l.onConnected();
                        break;
                    case EVENT_DISCONNECTED:
                        l.onDisconnected();
                        break;
                    case EVENT_CONNECT_FAILURE:
                        l.onConnectFailure();
                        break;
                    case EVENT_RECEIVED:
                        l.onReceived(data, data.length);
                        break;
                }
            }
        });
    }

    /**
     * Accepts null, which is the case when there was no previous connection, and ignores close
     * errors.
     */
    private static void close(Socket s) {
        if (s == null) return;
        try {
            s.close();
        } catch (IOException e) {
            // 무시
        }
    }
}
