/*
 * Checked exception carrying the opcode and data of a message that could not be handled, with
 * optional text passed to Exception.
 */
package selvovik;

public class ExceptionCodeInconnu extends Exception {
    byte codeOp;
    short data;
    
    ExceptionCodeInconnu(byte codeOp, short data){
        this.codeOp = codeOp;
        this.data = data;
    }

    ExceptionCodeInconnu(byte codeOp,short data, String mesg){
        super(mesg);
        this.codeOp = codeOp;
        this.data = data;
    }

    public byte getCodeOp() {
        return codeOp;
    }

    public short getData() {
        return data;
    }
}
