// Stand-in for the ELM327 adapter and the car behind it, a device that is not rebuilt here. It
// reads commands ending in "\r" from one stream and, from a thread of its own, writes each reply
// followed by "\r\r>" (the adapter's prompt) to the other.
package elm327;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Elm327Adapter extends Thread {

    // What ATDP answers for each protocol, 0 to C.
    private static final String[] PROTOCOL_NAMES = {
            "AUTO", "SAE J1850 PWM", "SAE J1850 VPW", "ISO 9141-2", "ISO 14230-4 (KWP 5BAUD)",
            "ISO 14230-4 (KWP FAST)", "ISO 15765-4 (CAN 11/500)", "ISO 15765-4 (CAN 29/500)",
            "ISO 15765-4 (CAN 11/250)", "ISO 15765-4 (CAN 29/250)", "SAE J1939 (CAN 29/250)",
            "USER1 (CAN 11/125)", "USER2 (CAN 11/50)"};

    // The car's answer to "which of PIDs 01 to 20 do you support": 01 to 05, one bit each.
    private static final String SUPPORTED_PIDS = "F8 00 00 00";

    private final int carProtocol;
    private final InputStream commands;
    private final OutputStream replies;
    private int selected = 0;

    public Elm327Adapter(int carProtocol, InputStream commands, OutputStream replies) {
        this.carProtocol = carProtocol;
        this.commands = commands;
        this.replies = replies;
        setDaemon(true);
    }

    @Override
    public void run() {
        StringBuilder command = new StringBuilder();
        while (true) {
            int c;
            try {
                c = commands.read();
            } catch (IOException e) {
                // A pipe says "Write end dead" or "Pipe broken" once the thread that last wrote
                // has ended; the next writer brings more commands, so reading goes on.
                try {
                    Thread.sleep(20);
                } catch (InterruptedException stop) {
                    return;
                }
                continue;
            }
            if (c == -1) {
                return;
            }
            if (c != '\r') {
                command.append((char) c);
                continue;
            }
            try {
                replies.write((reply(command.toString().trim()) + "\r\r>").getBytes());
                replies.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            command.setLength(0);
        }
    }

    private String reply(String command) {
        String upper = command.toUpperCase();
        if (upper.matches("ATSP[0-9A-C]")) {
            selected = Character.digit(upper.charAt(4), 16);
            return "OK";
        }
        if (upper.equals("ATDP")) {
            return PROTOCOL_NAMES[selected];
        }
        if (upper.equals("0100")) {
            if (selected != 0 && selected != carProtocol) {
                return "UNABLE TO CONNECT";
            }
            return "41 00 " + SUPPORTED_PIDS;
        }
        return "?";
    }
}
