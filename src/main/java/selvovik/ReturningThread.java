/*
 * Runs the socket dialogue on its own thread: each pass of run checks the socket, decodes any
 * 3-byte frames waiting on the input stream into per-opcode flags and values, sends the next Trame
 * that Control supplies, then sleeps for Control's delay. Frame bytes split across reads are
 * carried to the next read. Flags gathered since the last end frame go to Control when an end
 * frame arrives.
 */
package selvovik;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 ; This thread waits for messages from the Daughter board coming through the
 ; socket and react with, eventually, a server side message based on original
 ; state and the trace of the received message.
 ; */
public class ReturningThread extends Thread {
   private DataInputStream inStream = null;
   private DataOutputStream outStream = null;
   private MesTraces messagesTrace = null;
   private int delay = 0;
   private Socket toClientSocket = null;
   private Control simul = null;
   private boolean stopProcess = true;


    public ReturningThread(DataInputStream inStream,
                           DataOutputStream outStream,
                           MesTraces messagesTrace, 
                           int delay,
                           Socket toClientSocket,
                           Control simul) {
        this.inStream = inStream;
        this.outStream = outStream;
        this.messagesTrace = messagesTrace;
        this.delay = delay;
        this.toClientSocket = toClientSocket;
        this.simul = simul;
        this.stopProcess = false;
        Protocol.initMessages(false);
    }
    /**
     * Writes the trace before messagesTrace is nulled, then raises stopProcess; run only notices
     * at its next loop check, so the current pass still finishes.
     */
    public void closeConnection() {
        this.messagesTrace.write("[Stopping listening thread]\n");
        simul.threadStopped();
        this.stopProcess = true;
        inStream=null;
        outStream=null;
        messagesTrace=null;
        delay = 1000;
        toClientSocket=null;
        simul=null;
    }

    /* This function sends one message on one dedicated frame to the socket. */
    private void sendFrame(byte codeOp, short data, String mesg) {
        // Sends one opcode/parameter pair as 3 bytes, with writeShort putting the high byte first,
        // and flushes at once; a write failure is logged and closes the connection.
        try {
            outStream.writeByte(codeOp);
            outStream.writeShort(data);
            outStream.flush();
            this.messagesTrace.write("[Out] " +
                                     Convert.byte2Hexa(codeOp)+" - "+
                                     Convert.short2Hexa (data)+
                                     " // "+mesg+"\n");
        } catch (IOException e) {
        this.messagesTrace.write("[Out] Error while sending (" +
                                 mesg + ").\n");
            closeConnection();
        }
    }

    /* This function sends one message frame to the socket. */
    private void sendTrame(Trame t) {
        String trace;
        message m;
        // getNext removes each message, so the Trame is empty afterwards; each message goes out as
        // 3 bytes, and the stream is flushed once after the whole set.
        try {
            while ((m=t.getNext())!=null) {
                outStream.writeByte(m.getCodeOp());
                outStream.writeShort(m.getParam());
                trace = "[Out] " +
                    Convert.byte2Hexa( m.getCodeOp() )+" - "+
                    Convert.short2Hexa ( m.getParam() )+" ("+
                    String.format("%6d",m.getParam() )+")";
                if (m.getCodeOp()>=0) {
                    trace+="// "+ Protocol.getMessage(m.getCodeOp() );
                }
                this.messagesTrace.write(trace+"\n");
            }
            this.messagesTrace.write("// Fin de trame\n\n");
            outStream.flush();
        } catch (IOException e) {
            this.messagesTrace.write("[Out] Error while sending.\n");
            closeConnection();
        }
    }

    /* This is the main loop */
    @Override
    public void run() {
        byte[] data=new byte[2048];
        // Holds the leading bytes of an incomplete frame from the previous read; nb_reste counts
        // how many are valid (0, 1 or 2).
        byte[] reste=new byte[3];
        int nb_reste=0;
        int size = 0;
        String leMessage;
        byte codeOp;
        short param;
        // Filled across reads until an end frame hands them to Control; an opcode not seen since
        // then stays false and 0.
        boolean[] status = new boolean[Protocol.maxCodeOp];
        short[] values   = new short[Protocol.maxCodeOp];
        while (!stopProcess) {
            // receive message until closure
            try {
                if (!this.toClientSocket.isConnected()
                    || this.toClientSocket.isClosed()
                    || this.toClientSocket.isInputShutdown()
                    || this.toClientSocket.isOutputShutdown()) {
                    this.closeConnection();
                    return;
                }
                size = 0;
                // Reading only when bytes are available keeps the pass from blocking, so sending
                // and sleeping still happen when there is no input.
                if (0 < inStream.available()) {
                       size=inStream.read(data);
                    messagesTrace.write("[In "+size+" bytes] \n");
                    int i;
                    // i starts negative when bytes were carried over. Example: a 7-byte read
                    // leaves data[6] in reste (nb_reste 1); a following 5-byte read decodes
                    // reste[0], data[0], data[1] at i = -1, then data[2..4] at i = 2, and leaves
                    // nothing.
                    for(i=0-nb_reste; i+2<size ; i+=3) {
                        // Two carried bytes give the opcode and the first parameter byte; data[0]
                        // is the second parameter byte.
                        if (i==-2) {
                            codeOp = reste[0];
                            param = Convert.bytebyte2short(reste[1],data[0]);
                        } else if (i==-1) {
                            codeOp = reste[0];
                            param = Convert.bytebyte2short(data[0],data[1]);
                        } else {
                            codeOp = data[i];
                            param = Convert.bytebyte2short(data[i+1],data[i+2]);
                        }
                        leMessage="[In] "+
                            Convert.byte2Hexa(codeOp)+" - "+
                            Convert.short2Hexa (param)+" ("+
                            String.format("%6d", param)+")"
                            +" // ";
                        if (codeOp==Protocol.errorCodeOp) {
                            leMessage += Protocol.getErrorMessage(param);
                        } else if (codeOp==Protocol.endCodeOp) {
                            if (param==Protocol.endParam)
                                leMessage+="R\u00e9ception de fin de la trame";
                            else
                                leMessage+="R\u00e9ception erron\u00e9e de fin de la " +
                                    "trame";
                            // Any end frame, whether or not its parameter matches endParam, hands
                            // the arrays to Control and starts new ones, so later frames never
                            // write into arrays already passed on.
                            simul.updateValues(status,values);
                            status = new boolean[Protocol.maxCodeOp];
                            values = new short[Protocol.maxCodeOp];
                            for ( int j=0; j<status.length; j++) {
                                status[j]=false;
                            }
                            leMessage+="\n// Fin de la mise \u00e0 jour de " +
                                "l'affichage\n";
                        } else if (codeOp>=0 && codeOp<Protocol.maxCodeOp) {
                            leMessage+=Protocol.getMessage(codeOp);
                            status[codeOp]=true;
                            // Opcodes 4 and 5 are clamped to 0..255 with a warning, e.g. 300 is
                            // stored as 255 and -5 as 0.
                            if (codeOp==4 || codeOp==5)  {
                                values[codeOp]=(short)Math.max(0,Math.min(255, param));
                                if (param<0 || param>255) {
                                    leMessage+="// Warning : " +
                                        "D\u00e9bordement de l'intervalle [0..255].";
                                }
                            } else {
                                values[codeOp]=param;
                            }
                        } else {
                            // connu mais inclassable.
                            leMessage+=Protocol.getErrorMessage(0);
                        }
                        messagesTrace.write(leMessage+"\n");
                    }
                    // This case means one byte was carried and this read added only one more, so
                    // the loop did not run; the new byte joins reste[0].
                    if (i==-1 && size==1) {
                        // a single byte adds to the one kept from the previous read
                        reste[1]=data[0];
                        nb_reste=2;
                    } else if (i+1<size) {
                        reste[0]=data[i];
                        reste[1]=data[i+1];
                        nb_reste=2;
                    } else if (i<size) {
                        reste[0]=data[i];
                        nb_reste=1;
                    } else {
                        nb_reste=0;
                    }
                } /* if there is other message */
            } catch (IOException e) {
                messagesTrace.write("[In Err] Getting error\n");
            }
            // Runs on every pass, after decoding, and the delay is read from Control each time.
            sendTrame (simul.getNextTrame ());
            try {
                sleep(this.simul.getDelay());
            } catch (Exception ex) {
            }
        }
    }

}
