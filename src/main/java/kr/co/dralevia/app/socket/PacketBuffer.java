package kr.co.dralevia.app.socket;

/**
 * 받은 패킷 바이트 배열에서 값을 차례로 읽는 도우미. 정수는 big-endian 이다.
 */
public class PacketBuffer {

    private byte[] buffer;
    private int position;

    // 읽을 배열과 시작 위치 (페이로드는 6부터)
    public void setBuffer(byte[] buf, int offset) {
        this.buffer = buf;
        this.position = offset;
    }

    /** 현재 위치의 4바이트를 big-endian int로 읽고 그 뒤로 넘어간다 (예: 00 00 01 2C -> 300) */
    public int readInt() {
        int value = ((buffer[position] & 0xFF) << 24)
                | ((buffer[position + 1] & 0xFF) << 16)
                | ((buffer[position + 2] & 0xFF) << 8)
                | (buffer[position + 3] & 0xFF);
        position += 4;
        return value;
    }
}
