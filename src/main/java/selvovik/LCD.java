/*
 * Shows the board's two-line, twenty-column display. The constructor registers the panel with the
 * control for its own code and, as shadow widgets, for the nineteen codes after it. Each
 * updateValue call takes every code whose status is set and copies the two bytes of its value into
 * a 40-character buffer, then rewrites the text area from that buffer. Code codeOp+i owns buffer
 * positions 2*i and 2*i+1, so code codeOp+10 starts the second line.
 */
package selvovik;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 ; The board's display: 2 lines of 20 characters, written by the board two
 ; characters a code (the param's high byte, then its low byte), from its
 ; first code on. */
public class LCD extends JPanel implements Widget {
    private JLabel jLabel1 = new JLabel();
    private JTextArea display = new JTextArea(2, 20);
    private BorderLayout borderLayout1 = new BorderLayout();
    private char[] text = new char[40];
    private byte codeOp;
    private short value;

    public LCD(byte codeOp,Control ctrl) {
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        this.codeOp = codeOp;
        jLabel1.setText(getTitle()+":");
        Arrays.fill(text, ' ');
        updateDisplay();
        ctrl.addWidget(this);
        // The loop starts at 1 because addWidget already registered codeOp. With 40 characters it
        // adds codes codeOp+1 through codeOp+19.
        for (int i = 1 ; i < text.length/2 ; i++) {
            ctrl.addShadowWidget(this, (byte)(codeOp+i));
        }
    }

    private void jbInit() throws Exception {
        this.setLayout(borderLayout1);
        display.setFont(new Font("Monospaced", Font.BOLD, 14));
        display.setEditable(false);
        this.add(jLabel1, BorderLayout.WEST);
        this.add(display, BorderLayout.CENTER);
    }

    private void updateDisplay(){
        // Buffer positions 0 to 19 form the top line and 20 to 39 the bottom line.
        display.setText(new String(text, 0, 20)+"\n"+new String(text, 20, 20));
    }

    /* ISO-8859-1 character of a byte, a blank for 0 */
    private static char toChar(int b){
        return (b & 0xFF) == 0 ? ' ' : (char)(b & 0xFF);
    }

    public message getMessage(){
        return null;
    }

    public short getValue(){
        return value;
    }

    public void updateValue(boolean[] status,short[] values){
        for (int i = 0 ; i < text.length/2 ; i++) {
            if (status[codeOp+i]) {
                // Shifting the sign-extended short right by 8, then masking in toChar, yields the
                // high byte. For example, 0x4845 gives 'H' at 2*i and 'E' at 2*i+1.
                text[2*i] = toChar(values[codeOp+i] >> 8);
                text[2*i+1] = toChar(values[codeOp+i]);
            }
        }
        // Only the first code's param is kept, so getValue reports the first two characters.
        if (status[codeOp]) value = values[codeOp];
        updateDisplay();
    }

    public byte getCodeOp() {
        return codeOp;
    }

    public String getTitle() {
        return "LCD";
    }
}
