/*
 * Contract for items with an opcode and title, refreshed from boolean status and short value
 * arrays.
 */
package selvovik;

public interface Widget {
    /** accessor function */
    public message getMessage();
    public short getValue();

    /** dynamic functions */
    public void updateValue(boolean[] status, short[] values );
    public byte getCodeOp();
    public String getTitle();
}
