/*
 * Static registry of labels for message opcodes and of error texts keyed by parameter value.
 * initMessages fills it once with a placeholder for every opcode below maxCodeOp and names opcodes
 * 0 and 50; setMessage, called as widgets register, initializes it on demand. getMessage and
 * getErrorMessage expect initialization to have run.
 */
package selvovik;

import java.util.ArrayList;
import java.util.List;

public class Protocol {

    public static int maxCodeOp = 52;
    public static final int maxError = 2;
    private static List<String> messages = null;
    public static String[] errorMessages;
    public static short[]  errorParams;
    private static boolean shortMessages;

    public static final int interleaveCodeOp = 50;
    /**
     * Together with endParam this closes a frame, both in Control.getNextTrame and in text typed
     * into the applet.
     */
    public static final byte endCodeOp = (byte)(-128);
    public static final short endParam = (short)(-32640);
    public static final byte errorCodeOp = (byte)(-1);
    private static final String errorDefaultMessage = "Unrecognized error code";

    public static void initMessages(boolean sm) {
        if (messages == null) {
            messages = new ArrayList<String>(maxCodeOp);
            setShortMessages(sm);

            errorMessages = new String[maxError];
            errorParams = new short[maxError];
            for(int i = 0 ; i < maxCodeOp ; i++) {
                messages.add(i, "Code opération invalide. Opération ignorée");
            }
            messages.set(0, "Frame number");
            messages.set(interleaveCodeOp, "Messages interleave");

            // The flag only changes the text for parameter -1.
            if (shortMessages) {
                errorParams[0] = (short) 0;
                errorMessages[0] = "Unknown code operation";
                errorParams[1] = (short) -1;
                errorMessages[1] = "Erreur de réception de trame";
            } else {
                errorParams[0] = (short) 0;
                errorMessages[0] = "Unknown code operation";
                errorParams[1] = (short) -1;
                errorMessages[1] = "Trame reçue erronée";
            }
        }
    }

    public static void setMessage(byte codeOp, String msg) {
        if (messages == null) initMessages(false);
        // An existing index is overwritten; otherwise List.add inserts at codeOp, shifting later
        // labels, and needs codeOp between 0 and the size.
        if ((codeOp < messages.size()) && (messages.get(codeOp) != null)) {
            messages.set(codeOp, msg);
        }
        else {
            messages.add(codeOp, msg);
        }
    }

    public static String getMessage(int codeOp) {
        // Narrowing comes first, so 300 looks up opcode 44 and 200 becomes -56, which gets the
        // default text.
        return getMessage((byte)codeOp);
    }

    public static String getMessage(byte codeOp) {
        if ((codeOp >= 0) && (codeOp <= maxCodeOp)) return messages.get(codeOp);
        else return "Unrecognized code operation";
    }

    public static String getErrorMessage(int param) {
        return getErrorMessage((short)param);
    }

    public static String getErrorMessage(short param) {

        String s = errorDefaultMessage;
        // The last matching parameter wins; unmatched values keep the default text.
        for (int i=0; i < maxError; i++) {
            if ((param == errorParams[i]))
                s = errorMessages[i];
        }
        return s;
    }

    public static void setShortMessages(boolean sm) {
        shortMessages = sm;
    }

    public static boolean isShortMessages() {
        return shortMessages;
    }
}
