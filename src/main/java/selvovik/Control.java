/*
 * Runs the TCP side of the simulator: startServer binds a listening socket, waits for one client
 * and hands its streams to a ReturningThread, which also receives this Control. Widgets registered
 * through addWidget each add a message to every frame built by getNextTrame, and updateValues
 * pushes received values back into them. The listening socket is kept between calls, so a later
 * startServer accepts a new client on it.
 */
package selvovik;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class Control {
  private ServerSocket listenSocket = null;          // listening socket
  private Socket toClientSocket = null;                   // specific client socket
  private DataInputStream  inStream = null;
  private DataOutputStream outStream = null;
  private ReturningThread theThread = null;
  private MesTraces trace = null;
  private AppletSimulateur  applet = null;

  private List<Widget> widgets = new ArrayList<Widget>();


  public  Control(MesTraces  stream) {
      trace = stream;
  }

  public  Control(MesTraces  stream,AppletSimulateur as) {
      trace = stream;
      applet = as;
  }

  public boolean startServer(int port){
      return startServer(port,false);
  }

  public boolean startServer(int port,boolean isARestart) {
    trace.write("[Starting TCP server]\n");
    inStream = null;
    outStream = null;
    toClientSocket = null;
    theThread = null;
    try {
// try binding process to a port, moving to the next one while it is in use:
        boolean connected = false;
        int essai = 0;
        if (listenSocket == null) {
            // Tries the given port and up to 50 following ones, so a busy 5000 moves to 5001; the
            // bound port appears only in the trace.
            while ((!connected)&&(essai<=50)){
            try {
                listenSocket = new ServerSocket(port);
                listenSocket.setReuseAddress(true);
                connected = true;
            }
            catch(IOException e){
                trace.write("[Warning] Port "+port+" still in use.\n");
                essai ++;
                port ++;
                trace.write("[Warning] Using another port:"+port+"\n");
            }
            }
            if (!connected) {
                trace.write("[Error] Did not find any open port.\n");
                return false;
            }
        }
// start the server thread only if binding port was OK:
          toClientSocket = listenSocket.accept();
          inStream  = new DataInputStream(toClientSocket.getInputStream());
          outStream = new DataOutputStream(toClientSocket.getOutputStream());
          trace.write("[Starting listening thread]\n");
          theThread = new ReturningThread(inStream, outStream, trace,100,toClientSocket,this);
          // Numbering restarts at 0 for each client, before the thread starts.
          trameNumber = 0;
          theThread.start();          
          return true;
    }

    catch ( IOException f ) {
        // Any IOException, including accept on a socket closed by stopServer, drops the listening
        // socket and retries once with a fresh bind; a second failure returns false.
        listenSocket = null;
        if (!isARestart) return startServer(port,true);
        trace.write("[Server failed to start]\n");
        return false;
   }
  }

  /**
   * Each close is guarded on its own, so a null or failing stream does not skip the rest.
   */
  public void stopServer() {
    try { inStream.close(); } catch (Exception f) { }        
    try { outStream.close(); } catch(Exception f) { }
    try { toClientSocket.close(); } catch (Exception f) { }
    try { listenSocket.close(); } catch (Exception f) { }
    trace.write("[TCP Connection closed]\n");
    trace.write("\n------------------\n");
    inStream = null;
    outStream = null;
    toClientSocket = null;
    theThread = null;
      if (applet == null) System.exit(0);
  }

    public void threadStopped(){
        if (applet != null) applet.serverStopped();
        else stopServer();
    }

    public void addWidget(Widget w) {
        Protocol.setMessage(w.getCodeOp(),w.getTitle());
        widgets.add(w);
    }
    /**
     * Names an extra opcode without adding the widget to the list, so it adds nothing to frames.
     */
    public void addShadowWidget(Widget w,byte CodeOp) {
        Protocol.setMessage(CodeOp,w.getTitle());
    }

    private short trameNumber = 0;
    
    /**
     * Frame layout: opcode 0 with the frame number, each widget's non-null message, the interleave
     * delay, then the end pair; the short counter wraps from 32767 to -32768.
     */
    public Trame getNextTrame() {
        Trame t = new Trame();
        t.add(new message(0,trameNumber));
        trameNumber ++;

        for(int i = 0 ; i < widgets.size() ; i++) {
            message m = widgets.get(i).getMessage();
            if (m != null) t.add(m);
        }
        t.add(new message(Protocol.interleaveCodeOp,Integer.parseInt(applet.interleaves.getText())));
        t.add(new message(Protocol.endCodeOp,Protocol.endParam));
        return t;
    }

    public void updateValues(boolean[] status, short[] values) {
        for(int i = 0 ; i < widgets.size() ; i++) {
            widgets.get(i).updateValue(status, values);
        }
        // Opcode 50 belongs to no widget, so a received delay goes straight into the applet field.
        if (status[Protocol.interleaveCodeOp]) applet.interleaves.setText(""+values[Protocol.interleaveCodeOp]);
    }

    public int getDelay(){
        int res = 10;
        // Falls back to 10 when the field is not an integer or no applet is attached.
        try {res = Integer.parseInt(applet.interleaves.getText()); } catch (Exception e) {}
        return res;
    }
}
