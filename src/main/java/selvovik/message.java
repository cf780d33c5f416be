/*
 * One protocol unit, a one-byte opcode with a two-byte parameter, unchanged after construction.
 */
package selvovik;

/**
 ; Representating the message currently sent/received throug the connection. */
public class message {
    private byte codeOp;
    private short param;

    public message (byte c, short p) {
        this.codeOp=c;
        this.param=p;
    }
    /**
     * Narrows both ints through Convert before storing them.
     */
    public message (int c, int p) {
        this.codeOp=Convert.int2codeOp(c);
        this.param=Convert.int2param(p);
    }

    @Override
        public String toString () {
        // Shows the decimal values, then their hex forms in parentheses.
        return codeOp+"-"+param+"("+
            Convert.byte2Hexa(codeOp) +" - "+
            Convert.short2Hexa(param) +
            ")";
    }
    public byte getCodeOp() {
        return codeOp;
    }
    public short getParam() {
        return param;
    }
}
