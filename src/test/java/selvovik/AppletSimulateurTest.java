/*
 * Starts the applet through init() and drives it by its own Swing controls, with the test acting
 * as the board over a loopback TCP socket. setUp finds the controls by type and by their initial
 * text, so the lookups for "5000", "2000" and "" must run before those fields are overwritten.
 * Tests go through connect, then either read frames (a code byte and a big-endian short each, up
 * to code 0x80) or write hex messages. They then poll the widgets and the trace until these show
 * the expected result.
 */
package selvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/* The applet as its host starts it, driven through its own controls, the test being the board. */
public class AppletSimulateurTest {
    private AppletSimulateur applet;
    private JTextField portField, interleaves, toSend;
    private JTextArea trace, lcd;
    private JCheckBox status;
    private List<JSlider> sliders;
    private int port;
    private Socket client;
    private DataInputStream in;
    private OutputStream out;

    @Before
    public void setUp() throws IOException {
        applet = new AppletSimulateur();
        applet.init();
        portField = field("5000");
        interleaves = field("2000");
        toSend = field("");
        // The trace is taken to be the text area inside a scroll pane's viewport; if there were
        // several, the last one found would win.
        for (JTextArea area : all(applet, JTextArea.class)) {
            if (area.getParent() instanceof JViewport) trace = area;
        }
        // Takes the LCD panel's own text area, not the trace.
        lcd = all(all(applet, LCD.class).get(0), JTextArea.class).get(0);
        status = all(applet, JCheckBox.class).get(0);
        sliders = all(applet, JSlider.class);
        // Binding port 0 lets the system choose a free port, which is released at once so the
        // applet's server can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        portField.setText("" + port);
        // Each frame carries this value as code 0x32, which
        // framesAreSentWithAFrameNumberCountingUp checks as 200.
        interleaves.setText("200");
    }

    @After
    public void tearDown() throws IOException {
        if (client != null) client.close();
    }

    @Test
    public void startRegistersTheWidgets() {
        assertEquals("Energy used", Protocol.getMessage(1));
        assertEquals("Voltage", Protocol.getMessage(2));
        assertEquals("Intensity", Protocol.getMessage(3));
        assertEquals("Speed", Protocol.getMessage(4));
        assertEquals("Distance", Protocol.getMessage(5));
        // The LCD holds codes 30 to 49 (0x1E to 0x31): its own code plus the nineteen it shadows.
        for (int code = 30; code < 50; code++) assertEquals("LCD", Protocol.getMessage(code));
        assertEquals("TCP not connected", status.getText());
    }

    @Test(timeout = 10000)
    public void startServerAcceptsABoard() throws Exception {
        interleaves.setText("1000");
        connect(port);
        assertFalse(button("Start Server").isEnabled());
        waitFor(() -> trace.getText().contains("[Starting listening thread]"));
    }

    @Test
    public void framesAreSentWithAFrameNumberCountingUp() throws Exception {
        connect(port);
        Map<Integer, Short> first = readFrame(), second = readFrame();
        // LinkedHashMap keeps arrival order: codes 0 to 5, then 0x32, then the end code 0x80. Code
        // 1 still holds its starting value of -32768.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 0x32, 0x80), new ArrayList<>(first.keySet()));
        assertEquals(-32768, (short) first.get(1));
        assertEquals(200, (short) first.get(0x32));
        assertEquals(Protocol.endParam, (short) first.get(0x80));
        // Code 0 is the frame number, one higher in each frame.
        assertEquals(first.get(0) + 1, (short) second.get(0));
    }

    @Test
    public void aFrameSplitAcrossReadsSetsTheWidgets() throws Exception {
        connect(port);
        // The parts decode as 01 0064, 1E 4845, 32 012C and 80 8080, with cuts falling inside
        // messages, so the applet must keep partial bytes between reads. The 400 ms sleeps keep
        // the parts apart.
        for (String part : new String[] {"0100", "641E", "48", "45 32012C 808080"}) {
            out.write(HexFormat.of().parseHex(part.replace(" ", "")));
            out.flush();
            Thread.sleep(400);
        }
        waitFor(() -> sliders.get(0).getValue() == 100 && lcd.getText().startsWith("HE ")
                && interleaves.getText().equals("300") && trace.getText().contains("[In] 32 - 012C (   300) // Messages interleave"));
    }

    @Test
    public void aMovedSliderGoesInTheNextFrame() throws Exception {
        connect(port);
        // Slider 1 feeds code 2, and its label shows the value in hundredths, so 1234 reads
        // 12.34V.
        sliders.get(1).setValue(1234);
        assertTrue(all(applet, JLabel.class).stream().anyMatch(l -> "12.34V".equals(l.getText())));
        // Fails if code 2 has not carried 1234 within 20 frames.
        for (int frames = 0; readFrame().get(2) != 1234; frames++) assertTrue(frames < 20);
    }

    @Test
    public void lcdShowsWhatTheBoardWrites() throws Exception {
        connect(port);
        // The messages are 1E "HE", 1F "LL", 20 "O ", 28 "OK" and the end 80 8080. Code 0x28 is
        // 30+10, so "OK" starts the second line.
        out.write(HexFormat.of().parseHex("1E48451F4C4C204F20284F4B808080"));
        waitFor(() -> lcd.getText().equals(String.format("%-20s\n%-20s", "HELLO", "OK"))
                && trace.getText().contains("[In] 1E - 4845 ( 18501) // LCD"));
        // Rewrites only code 0x1E with "HI". The assertion right after the click shows that Send
        // applies the frame synchronously.
        toSend.setText("1E4849 808080");
        button("Send").doClick();
        assertEquals(String.format("%-20s\n%-20s", "HILLO", "OK"), lcd.getText());
    }

    @Test
    public void hexEntryAppliesItsMessagesOnTheEnd() {
        // Without an end message nothing is applied, so slider 0 keeps -32768.
        toSend.setText("010064");
        button("Send").doClick();
        assertEquals(-32768, sliders.get(0).getValue());
        toSend.setText("010064 808080");
        button("Send").doClick();
        assertEquals(100, sliders.get(0).getValue());
        // A complete frame clears the entry field.
        assertEquals("", toSend.getText());
        // Spaces may fall anywhere, even inside a param.
        toSend.setText("02 0064 80 8080");
        button("Send").doClick();
        assertEquals(100, sliders.get(1).getValue());
        // Clicking with an empty field changes nothing, so slider 0 keeps 100.
        button("Send").doClick();
        assertEquals(100, sliders.get(0).getValue());
        // The unknown code 0x40 does not stop code 1 from being set to 0x32 = 50.
        toSend.setText("400001 010032 808080");
        button("Send").doClick();
        assertEquals(50, sliders.get(0).getValue());
    }

    @Test
    public void aBoardThatLeavesFreesTheServerForTheNext() throws Exception {
        connect(port);
        // Closing the board's side must bring the status back to not connected, so a second
        // connect on the same port can succeed.
        client.close();
        waitFor(() -> status.getText().equals("TCP not connected")
                && trace.getText().contains("[Stopping listening thread]"));
        connect(port);
    }

    @Test
    public void boundedTextAreaKeepsItsLastLines() {
        // With a limit of two lines, appending a third drops the oldest.
        BoundedTextArea area = new BoundedTextArea(2);
        area.append("a\n");
        area.append("b\n");
        area.append("c\n");
        assertEquals("b\nc\n", area.getText());
    }

    @Test
    public void aPortInUseMovesToTheNextOne() throws Exception {
        interleaves.setText("1000");
        // While port is held here, the applet is expected to warn and listen on port+1.
        try (ServerSocket busy = new ServerSocket(port)) {
            connect(port + 1);
        }
        waitFor(() -> trace.getText().contains("[Warning] Port " + port + " still in use."));
    }

    @Test
    public void badMessagesAreTracedAsSuch() throws Exception {
        connect(port);
        // The bytes decode as FF FFFF, a bad message; 40 0001, an unknown code; 04 0100 = 256 for
        // Speed, beyond 0..255 and shown as 255 on slider 3; and 80 0000, an end message whose
        // param differs from the 8080 the other tests send.
        out.write(HexFormat.of().parseHex("FFFFFF400001040100800000"));
        waitFor(() -> sliders.get(3).getValue() == 255
                && trace.getText().contains("FF - FFFF (    -1) // Trame re\u00e7ue erron\u00e9e")
                && trace.getText().contains("40 - 0001 (     1) // Unknown code operation")
                && trace.getText().contains("// Speed// Warning : D\u00e9bordement de l'intervalle [0..255].")
                && trace.getText().contains("80 - 0000 (     0) // R\u00e9ception erron\u00e9e de fin de la trame"));
    }

    /* Clicks "Start Server" (it returns while the server waits for a board) and connects as the board. */
    private void connect(int serverPort) throws Exception {
        button("Start Server").doClick();
        // The server thread may not be listening yet when doClick returns, so connecting is
        // retried every 20 ms, giving up after 102 tries.
        for (int tries = 0; ; tries++) {
            try {
                client = new Socket(InetAddress.getLoopbackAddress(), serverPort);
                break;
            } catch (ConnectException e) {
                if (tries > 100) throw e;
                Thread.sleep(20);
            }
        }
        in = new DataInputStream(client.getInputStream());
        out = client.getOutputStream();
        waitFor(() -> status.getText().equals("TCP connected"));
    }

    private Map<Integer, Short> readFrame() throws IOException {
        Map<Integer, Short> frame = new LinkedHashMap<>();
        int code;
        do {
            // The code is read unsigned so that 0x80 compares as 128.
            code = in.readUnsignedByte();
            frame.put(code, in.readShort());
        } while (code != 0x80);
        return frame;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms and fails after 500 tries, about five seconds.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("still waiting", i < 500);
            Thread.sleep(10);
        }
    }

    private JTextField field(String text) {
        // Matching by current text only works before setUp changes the fields; get throws if no
        // field matches.
        return all(applet, JTextField.class).stream().filter(f -> f.getText().equals(text)).findFirst().get();
    }

    private JButton button(String text) {
        return all(applet, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
    }

    /**
     * Searches the component tree depth-first, parents before their children, including nested
     * containers.
     */
    private static <T> List<T> all(Container parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Container) found.addAll(all((Container) c, type));
        }
        return found;
    }
}
