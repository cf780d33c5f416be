/*
 * Swing applet that simulates a device: sliders and an LCD panel feed a Control, which sends their
 * values to one TCP client as frames. A text tab shows the trace and lets the user type hex
 * messages back in. init builds the trace, the Control and the widgets before jbInit, because each
 * widget registers itself with the Control and jbInit places those same objects in the panels. The
 * bottom bar starts the server on a background thread and mirrors the link state in a checkbox,
 * which serverStopped clears when Control reports the end of the link.
 */
package selvovik;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import oracle.jdeveloper.layout.VerticalFlowLayout;

public class AppletSimulateur extends JApplet {
  private JTextArea messagesTrace = new JTextArea();
  private JPanel jPanel1 = new JPanel();
  private JLabel jLabel1 = new JLabel();
  private JTextField portField = new JTextField();
  private JButton connectButton = new JButton();
  private JCheckBox networkStatus = new JCheckBox();

  private MesTraces traces;
  private Control ctrl;
  private JTabbedPane jTabbedPane1 = new JTabbedPane();
  private JPanel hwPanel = new JPanel();
  private VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  private BoundedTextArea positions = new BoundedTextArea(2048);
  private JPanel jPanel2 = new JPanel();
  private JLabel jLabel5 = new JLabel();
  /**
   * Package-visible so Control can read the interleave delay and write back a received one; both
   * sides parse it as a decimal integer.
   */
  JTextField interleaves = new JTextField();
  private JLabel jLabel6 = new JLabel();
  private JPanel jPanel5 = new JPanel();
  private VerticalFlowLayout verticalFlowLayout4 = new VerticalFlowLayout();
  private JLabel jLabel8 = new JLabel();
  private JPanel jp = new JPanel();

  private JPanel textualPanel = new JPanel();
  private BorderLayout bl1 = new BorderLayout();
  private BorderLayout bl2 = new BorderLayout();
  private JLabel jl = new JLabel();
  private JTextField toSend = new JTextField();
  private JButton send = new JButton();

  private LCD lcd;
  private Potentiometer energyConsumption;
  private Potentiometer voltage;
  private Potentiometer intensity;
  private Potentiometer speed;
  private Potentiometer distance;


  public AppletSimulateur() {
  }

  private void jbInit() throws Exception {
    this.getContentPane().setLayout(new BorderLayout());
    this.setSize(new Dimension(500, 500));
      jLabel1.setText("127.0.0.1    ");
      portField.setPreferredSize(new Dimension(100,24));
      portField.setMinimumSize(new Dimension(70,24));
      portField.setText("5000");
      portField.setSize(new Dimension(70,24));
      connectButton.setText("Start Server");
      // The connection runs on its own thread because Control.startServer blocks in accept until a
      // client connects; the finally block redraws the status even if startup throws, which
      // re-enables the button when not connected.
      connectButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          connectButton.setEnabled(false);
          new Thread() {
            public void run() {
              try { connectButton_actionPerformed(e); }
              finally { networkStatus_actionPerformed(); }
            }
          }.start();
        }
      });
      networkStatus.setSelected(false);
      networkStatus_actionPerformed();
      // Ticking the box by hand only repaints the status; it neither starts nor stops the server.
      networkStatus.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          networkStatus_actionPerformed();
        }
      });
      hwPanel.setLayout(verticalFlowLayout1);
      jLabel5.setText("Messages interleaves:");
      interleaves.setColumns(5);
      interleaves.setText("2000");
      interleaves.setHorizontalAlignment(SwingConstants.TRAILING);
      jLabel6.setText("ms");
      jPanel5.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
      jPanel5.setLayout(verticalFlowLayout4);
      jLabel8.setText("Status ");
    jp.setLayout(bl2);
    messagesTrace.setFont(new Font("Monospaced", Font.PLAIN, 14));
    JScrollPane jScrollPane1 = new JScrollPane(messagesTrace);
    jl.setText("Code hexadécial à envoyer");
    send.setText("Send");
    send.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
             send_actionPerformed();
        }
    });
    toSend.setColumns(20);
    toSend.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
             send_actionPerformed();
        }
    });
    jp.add(jl, BorderLayout.WEST);
    jp.add(toSend, BorderLayout.CENTER);
    jp.add(send, BorderLayout.EAST);
    textualPanel.setLayout(bl1);
    textualPanel.add(jp, BorderLayout.NORTH);
    textualPanel.add(jScrollPane1, BorderLayout.CENTER);
    jTabbedPane1.addTab("Textual trace", textualPanel);
    jPanel2.add(jLabel5, null);
    jPanel2.add(interleaves, null);
    jPanel2.add(jLabel6, null);
    jPanel5.add(jLabel8);
    jPanel5.add(jPanel2);
    // These widgets are built in init before jbInit runs; adding them while still null would
    // throw.
    jPanel5.add(energyConsumption);
    jPanel5.add(voltage);
    jPanel5.add(intensity);
    jPanel5.add(speed);
    jPanel5.add(distance);

    hwPanel.add(jPanel5, null);
    hwPanel.add(lcd);
    jTabbedPane1.addTab("Hardware interface", hwPanel);
    jTabbedPane1.setEnabled(true);
    this.getContentPane().add(jTabbedPane1, BorderLayout.CENTER);
    jPanel1.add(jLabel1, null);
    jPanel1.add(portField, null);
    jPanel1.add(connectButton, null);
    jPanel1.add(networkStatus, null);
    this.getContentPane().add(jPanel1, BorderLayout.SOUTH);
  }

  @Override
  public void init() {
      traces = new MesTraces(messagesTrace);
      // Control must exist before the widgets, whose constructors call addWidget on it; the
      // potentiometers' creation order is the order of their messages in each frame.
      ctrl = new Control(traces,this);
      energyConsumption = new Potentiometer(-32768,32767,1000,"Energy used","Ah",(byte)1,ctrl);
      voltage = new Potentiometer(0,32767,100,"Voltage","V",(byte)2,ctrl);
      intensity = new Potentiometer(-32768,32767,100,"Intensity","A",(byte)3,ctrl);
      speed = new Potentiometer(0,32767,100,"Speed","Km/h",(byte)4,ctrl);
      distance = new Potentiometer(0,32767,100,"Distance","Km",(byte)5,ctrl);
      lcd = new LCD((byte)30,ctrl);
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void start() {
  }

  @Override
  public void stop() {
  }
  @Override
  public void destroy() {
  }


  /**
   * Reached through Control.threadStopped when the client thread ends; clearing the box lets the
   * button start a server again.
   */
  public void serverStopped(){
      networkStatus.setSelected(false);
      networkStatus_actionPerformed();
  }



  private void connectButton_actionPerformed(ActionEvent e) {
      boolean res = false;
      // The port text is parsed as decimal; startServer may bind a higher port if this one is
      // busy, and the field is not updated.
      if (networkStatus.isSelected() == false){
          res = ctrl.startServer(Integer.parseInt(portField.getText()));
      }
      else res = false;
      networkStatus.setSelected(res);
      networkStatus_actionPerformed();
  }

  /**
   * Colour, label and button state come from the checkbox alone, so every path that changes the
   * selection calls this afterwards.
   */
  private void networkStatus_actionPerformed() {
      if (networkStatus.isSelected()){
        networkStatus.setBackground(Color.GREEN);
        networkStatus.setText("TCP connected");
        connectButton.setEnabled(false);
      } else {
        networkStatus.setBackground(Color.RED);
        networkStatus.setText("TCP not connected");
        connectButton.setText("Start Server");
        connectButton.setEnabled(true);
      }
  }

    /**
     * Reads the field as space-separated hex messages of six digits, two for the opcode and four
     * for the data, and hands them to Control only once an end message arrives.
     */
    private void send_actionPerformed(){
        String[] messages = toSend.getText().split(" ");
        boolean[] status = new boolean[Protocol.maxCodeOp];
        short[] values = new short[Protocol.maxCodeOp];
        for (int i = 0 ; i < status.length ; i++) {
            status[i] = false;
        }
        if (messages.length == 0) return;
        String message = "";
        byte codeOp;
        short data;
        for (int i = 0 ; i < messages.length ; i++) {
            // rassemblement de 2 messages si incomplet
            message = messages[i];
            // Short tokens are joined to the following ones while the total stays within six
            // digits, so "32 000A" becomes 32000A.
            while ( (message.length() < 6) && (messages.length > i+1) && (message.length() + messages[i+1].length() <= 6)) {
                i++;
                message = message + messages[i];
            }
            // Longer text is consumed six digits at a time; a shorter remainder parses as is, so A
            // gives opcode 0 and data 10.
            while (message.length() > 0) {
                int intMessage = 0;
                if (message.length()<=6) {
                    intMessage = Integer.parseInt(message, 16);
                    message = "";
                }
                else {
                      intMessage = Integer.parseInt(message.substring(0,6), 16);
                      message = message.substring(6);
                }
                // Dividing by 65536 keeps the top byte and the remainder the low 16 bits: 32000A
                // is 3276810, giving opcode 50 and data 10.
                codeOp = (byte)(intMessage/65536);
                data = (short)(intMessage%65536);
                if ((codeOp >= 0) && (codeOp < status.length)) {
                    status[codeOp] = true;
                    values[codeOp] = data;

                } else if ((codeOp == Protocol.endCodeOp) && (data == Protocol.endParam))  {
                    ctrl.updateValues(status,values);
                    toSend.setText("");
                    this.repaint();
                    return;
                }

            }
        }
        // Reached without an end message, so the collected values are dropped and the field keeps
        // its text.
        this.repaint();
    }
}
