package android_serialport_api;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Stand-in for the JNI serial port (android_serialport_api.SerialPort) and the devices behind it.
 * /dev/ttyS1: a lock board that checks each written frame and answers (see board()).
 * /dev/ttyS3: a card reader that sends each card given to presentCard as a text line.
 * setAvailable(path, false) unplugs a device: opening it throws IOException, its open ports fail.
 */
public class SerialPort {
    private static final String BOARD = "/dev/ttyS1";
    private static final String READER = "/dev/ttyS3";
    private static final int END = -1;
    private static final int BROKEN = -2;
    private static final Set<String> unplugged = ConcurrentHashMap.newKeySet();
    private static final List<SerialPort> opened = new CopyOnWriteArrayList<>();

    private static volatile String lastFrame;

    private final String path;
    private final LinkedBlockingDeque<Integer> received = new LinkedBlockingDeque<>();
    private volatile boolean closed;

    /**
     * Baudrate and flags are ignored here, whereas the real android_serialport_api class passes
     * them to its native open. This constructor also never throws SecurityException, which the
     * real one throws when it can't make the device readable and writable.
     */
    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        path = device.getPath();
        if (!(BOARD.equals(path) || READER.equals(path)) || unplugged.contains(path)) {
            throw new IOException("No device " + path);
        }
        opened.add(this);
    }

    public static void setAvailable(String devicePath, boolean available) {
        if (available) {
            unplugged.remove(devicePath);
            return;
        }
        unplugged.add(devicePath);
        for (SerialPort port : opened) {
            if (port.path.equals(devicePath)) {
                port.received.add(BROKEN);
            }
        }
    }

    public static void presentCard(String cardNo) {
        for (SerialPort port : opened) {
            if (port.path.equals(READER)) {
                port.receive((cardNo + "\r\n").getBytes(StandardCharsets.US_ASCII));
            }
        }
    }

    /** The last frame the board was sent, as hex. */
    public static String lastFrame() {
        return lastFrame;
    }

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    public void close() {
        closed = true;
        opened.remove(this);
        received.add(END);
    }

    private void receive(byte[] bytes) {
        for (byte b : bytes) {
            received.add(b & 0xFF);
        }
    }

    private final InputStream input = new InputStream() {
        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = 0;
            while (n < len) {
                Integer next;
                try {
                    next = n == 0 ? received.takeFirst() : received.pollFirst();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
                if (next == null) {
                    break;
                }
                if (next < 0) {
                    received.addFirst(next);
                    if (n > 0) {
                        break;
                    }
                    if (next == BROKEN) {
                        throw new IOException("Device unplugged " + path);
                    }
                    return -1;
                }
                b[off + n++] = (byte) (int) next;
            }
            return n;
        }

        @Override
        public int available() {
            return received.size();
        }
    };

    private final OutputStream output = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            if (closed || unplugged.contains(path)) {
                throw new IOException("Port closed " + path);
            }
            if (BOARD.equals(path)) {
                byte[] frame = Arrays.copyOfRange(b, off, off + len);
                lastFrame = ChangeTool.bytesToHex(frame, len);
                receive(board(frame));
            }
        }
    };

    /**
     * The lock board, one write = one frame. Errors: FF 06 address function status FE with A5 (start/stop),
     * A0 (length byte or frame size), A1 (CRC), A3 (function), A4 (mode byte not 0B), A2 (row not 1 or door
     * over 16). Success: A2 / A3 -> FF 06 address function 00 FE; C0 / C2 -> the frame echoed (8 / 10 bytes);
     * B0 -> the text "LOCK BOARD V1.0 ADDR xx" as bare ASCII.
     */
    private static byte[] board(byte[] frame) {
        int n = frame.length;
        int address = n > 2 ? frame[2] & 0xFF : 0;
        int function = n > 3 ? frame[3] & 0xFF : 0;
        if (n < 2 || (frame[0] & 0xFF) != 0xFF || (frame[n - 1] & 0xFF) != 0xFE) {
            return status(address, function, 0xA5);
        }
        if ((frame[1] & 0xFF) != n || n < 7) {
            return status(address, function, 0xA0);
        }
        String hex = ChangeTool.bytesToHex(frame, n);
        if (!ChangeTool.getCrc(hex.substring(0, 2 * n - 6)).equals(hex.substring(2 * n - 6, 2 * n - 2))) {
            return status(address, function, 0xA1);
        }
        int size = function == 0xA2 || function == 0xC2 ? 10 : function == 0xA3 ? 12 : function == 0xC0 ? 8 : function == 0xB0 ? 7 : 0;
        if (size == 0) {
            return status(address, function, 0xA3);
        }
        if (size != n) {
            return status(address, function, 0xA0);
        }
        switch (function) {
            case 0xB0:
                return String.format("LOCK BOARD V1.0 ADDR %02X", address).getBytes(StandardCharsets.US_ASCII);
            case 0xC0:
            case 0xC2:
                return frame;
            default:
                if (frame[4] != 0x0B) {
                    return status(address, function, 0xA4);
                }
                if (frame[5] != 1 || frame[6] < 0 || frame[6] > 16) {
                    return status(address, function, 0xA2);
                }
                return status(address, function, 0x00);
        }
    }

    private static byte[] status(int address, int function, int status) {
        return new byte[]{(byte) 0xFF, 6, (byte) address, (byte) function, (byte) status, (byte) 0xFE};
    }
}
