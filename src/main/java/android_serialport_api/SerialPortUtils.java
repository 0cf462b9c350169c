/*
 * Owns the two serial ports the app uses, each opened lazily and only once. Opening a port starts
 * a reader thread tied to that exact SerialPort object. Writes go out on the caller's thread.
 * Replies are gathered into bursts on the reader thread and handed, still on that thread, to
 * whichever listener is set when they arrive. Closing clears the shared port field before it
 * closes the device, so the old reader's failure is ignored, and a later open starts a fresh port
 * and a fresh thread.
 */
package android_serialport_api;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import utils.Constant;
import utils.LogCat;

/**
 * One shared object per port: the lock board (replies as upper-case hex) and the card reader (card
 * numbers sent as text lines). A read thread per open port hands each reply to the current listener.
 */
public class SerialPortUtils {
    private static final String MACHINE_PATH = "/dev/ttyS1";
    private static final String CARD_PATH = "/dev/ttyS3";
    /**
     * The card reader is fixed at 9600. The lock board uses Constant.baud_rate instead, read each
     * time its port is opened.
     */
    private static final int CARD_BAUD_RATE = BAUDRATE.getBaudrate(BAUDRATE.B9600);
    /**
     * How long to wait for more bytes before a reply is treated as complete.
     */
    private static final int SETTLE_MS = 30;

    /**
     * Both objects exist from class load, and only open() touches the devices.
     */
    private static final SerialPortUtils machine = new SerialPortUtils(MACHINE_PATH, false);
    private static final SerialPortUtils card = new SerialPortUtils(CARD_PATH, true);

    public interface OnMachineDataReceiveListener {
        void onMachineDataReceive(String data);
    }

    public interface OnReadCardDataReceiveListener {
        void onReadCardDataReceive(String cardNo);
    }

    private final String path;
    private final boolean isCard;
    /**
     * Null while the port is closed. It is volatile because the reader threads compare it with
     * their own port without holding the lock.
     */
    private volatile SerialPort port;
    private volatile OnMachineDataReceiveListener machineListener;
    private volatile OnReadCardDataReceiveListener cardListener;

    private SerialPortUtils(String path, boolean isCard) {
        this.path = path;
        this.isCard = isCard;
    }

    /** The lock-board port at Constant.baud_rate, or null when it can't be opened. */
    public static SerialPortUtils getMachineInstance() {
        return machine.open() ? machine : null;
    }

    /** The card-reader port, or null when it can't be opened. */
    public static SerialPortUtils getReadCardInstance() {
        return card.open() ? card : null;
    }

    /**
     * Returns true at once when the port is already open, so repeated getInstance or send calls
     * never open a second device or start a second thread. A failure leaves port null and is only
     * logged.
     */
    private synchronized boolean open() {
        if (port != null) {
            return true;
        }
        try {
            port = new SerialPort(new File(path), isCard ? CARD_BAUD_RATE : Constant.baud_rate, 0);
        } catch (SecurityException | IOException e) {
            LogCat.e("Mở cổng nối tiếp " + path + " thất bại: " + e.getMessage());
            return false;
        }
        // The thread captures this instance and not the field, so it can later tell whether it has
        // been replaced.
        SerialPort opened = port;
        new Thread(() -> read(opened), "serial " + path).start();
        return true;
    }

    private synchronized void close(SerialPort which) {
        // Only the current port is closed, so a stale reader cannot close a newer port. The field
        // is cleared first, so the reader woken by close sees that it is no longer current.
        if (which != null && port == which) {
            port = null;
            which.close();
        }
    }

    /** Writes the bytes the hex spells; a port closed by another page is opened again first. */
    public void sendSerialPort(String hex) {
        SerialPort target;
        synchronized (this) {
            // Reopens the port if another page closed it. If that fails, the bytes are dropped and
            // only the open failure is logged.
            if (!open()) {
                return;
            }
            target = port;
        }
        try {
            // The write happens outside the lock, so a slow device does not hold up open and close
            // for other callers.
            target.getOutputStream().write(ChangeTool.hexToBytes(hex));
        } catch (IOException e) {
            LogCat.e("Gửi " + hex + " qua " + path + " thất bại: " + e.getMessage());
        }
    }

    public SerialPortUtils setOnMachineDataReceiveListener(OnMachineDataReceiveListener listener) {
        machineListener = listener;
        // Returns this so calls can be chained after getMachineInstance.
        return this;
    }

    public void setOnReadCardDataReceiveListener(OnReadCardDataReceiveListener listener) {
        cardListener = listener;
    }

    /** Closes the card-reader port. */
    public void closeReadCardPort() {
        // Acts on the card object, whichever instance it is called on.
        card.close(card.port);
    }

    /** Closes the lock-board port. */
    public void closeMachinePort() {
        machine.close(machine.port);
    }

    // A reply arrives as one burst: read what comes, then keep appending while more follows within SETTLE_MS.
    private void read(SerialPort from) {
        InputStream in = from.getInputStream();
        byte[] buffer = new byte[512];
        try {
            while (true) {
                // Blocks until the first bytes of a reply arrive. A value of -1 means the stream
                // has ended; the thread then stops without closing the port.
                int length = in.read(buffer, 0, buffer.length);
                if (length < 0) {
                    return;
                }
                // Example: 4 bytes arrive, then 2 more within 30 ms. The second read appends them
                // at offset 4, and when nothing more comes in the next 30 ms, all 6 bytes are
                // delivered together. A full 512-byte buffer is delivered as it is.
                while (length < buffer.length) {
                    Thread.sleep(SETTLE_MS);
                    if (in.available() <= 0) {
                        break;
                    }
                    int more = in.read(buffer, length, buffer.length - length);
                    if (more < 0) {
                        break;
                    }
                    length += more;
                }
                // A reply that finishes after its port was closed or replaced is dropped.
                if (port == from) {
                    deliver(buffer, length);
                }
            }
        } catch (IOException | InterruptedException e) {
            // After closeXxxPort this test fails, so a deliberate close ends the thread silently.
            // Only an unexpected error closes the port and, for the card reader, sends null to
            // signal that the reader was lost.
            if (port == from) {
                LogCat.e("Đọc cổng nối tiếp " + path + " thất bại: " + e.getMessage());
                close(from);
                OnReadCardDataReceiveListener listener = cardListener;
                if (isCard && listener != null) {
                    listener.onReadCardDataReceive(null);
                }
            }
        }
    }

    private void deliver(byte[] buffer, int length) {
        if (isCard) {
            OnReadCardDataReceiveListener listener = cardListener;
            // The text is split on any whitespace, so "123\r\n456\r\n" gives 123 and 456. The
            // empty piece produced by leading whitespace is skipped.
            for (String cardNo : new String(buffer, 0, length, StandardCharsets.US_ASCII).split("\\s+")) {
                if (listener != null && !cardNo.isEmpty()) {
                    listener.onReadCardDataReceive(cardNo);
                }
            }
        } else {
            OnMachineDataReceiveListener listener = machineListener;
            if (listener != null) {
                // The board reply becomes upper-case hex, the form SerialResultUtil expects.
                listener.onMachineDataReceive(ChangeTool.bytesToHex(buffer, length));
            }
        }
    }
}
