/*
 * Labelled slider acting as a Widget: its value goes out as a short under its opcode in each frame
 * and is replaced when a received update marks that opcode. The right label shows the value
 * divided by precision plus the unit, so voltage 1234 with precision 100 reads 12.34V.
 */
package selvovik;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Potentiometer extends JPanel implements Widget {
    private JLabel jLabel1 = new JLabel();
    private JLabel jLabel2 = new JLabel();
    private JSlider jSlider1 = new JSlider();
    private BorderLayout borderLayout1 = new BorderLayout();
    private byte codeOp;
    private int precision;
    private String unit;
    private String title;

    public Potentiometer(int min,int max,int precision,String title,String unit,byte codeOp,Control ctrl) {
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        this.unit = unit;
        this.precision = precision;
        this.codeOp = codeOp;
        this.title = title;
        jLabel1.setText(title+":");
        jSlider1.setMinimum(min);
        jSlider1.setMaximum(max);
        // The listener is attached before setValue(min), so the label is filled at construction.
        jSlider1.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent e){
                updateDisplay();
            }
        });
        jSlider1.setValue(min);
        // Registration comes last, after title and opcode are set, because addWidget reads both.
        ctrl.addWidget(this);
    }

    private void jbInit() throws Exception {
        this.setLayout(borderLayout1);
        this.add(jLabel1, BorderLayout.WEST);
        this.add(jSlider1, BorderLayout.CENTER);
        this.add(jLabel2, BorderLayout.EAST);
    }
    private void updateDisplay(){
        jLabel2.setText(""+((double)jSlider1.getValue()/precision)+unit);
    }

    public message getMessage(){
        return new message(codeOp,(short) jSlider1.getValue());
    }

    public short getValue(){
        return (short)jSlider1.getValue();
    }

    public void updateValue(boolean[] status,short[] values){
        // JSlider clamps values to its range, so a received -5 for voltage, whose minimum is 0,
        // shows 0.
        if (status[codeOp]) jSlider1.setValue(values[codeOp]);
    }

    public byte getCodeOp() {
        return codeOp;
    }

    public String getTitle() {
        return title;
    }
}
