package kr.co.dralevia.app.socket;

/**
 * SocketClient의 이벤트를 받는 인터페이스. 모든 콜백은 메인 스레드에서 불린다.
 */
public interface SocketClientListener {

    // 서버 연결 성공
    void onConnected();

    // 서버가 연결을 끊음
    void onDisconnected();

    // 서버 연결 실패
    void onConnectFailure();

    // 연결 끊기 실패
    void onDisconnectFailure();

    /** 패킷 하나 수신: data는 헤더(6바이트) + 페이로드 전체, length는 그 길이 */
    void onReceived(byte[] data, int length);
}
