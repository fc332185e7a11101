/*
 * Builds a fixed cash-drawer byte sequence from an emulation string and a pulse width, and reports
 * its PrintOrder as a Timing.
 */
package jp.dalvelio.passprnt.command;

import jp.dalvelio.passprnt.PrintHelper;

public class CashDrawerCommand implements Command {

    private String emulation;
    private PrintHelper.PrintOrder timing;
    private PrintHelper.PulseWidth pulseWidth;

    public CashDrawerCommand(String emulation, PrintHelper.PrintOrder timing, PrintHelper.PulseWidth pulseWidth) {
        this.emulation = emulation;
        this.timing = timing;
        this.pulseWidth = pulseWidth;
    }

    @Override
    public byte[] getBytes() {

        byte[] command = new byte[0];

        // MIDDLE uses 500, and every other pulse width uses 200, before each emulation applies its
        // own scaling.
        int duration = 200;

        if(pulseWidth == PrintHelper.PulseWidth.MIDDLE){
            duration = 500;
        }

        // A "portable" emulation that contains "escpos" gets no bytes. Other portable strings, and
        // strings without "escpos", divide by 10, so 200 becomes 20. Plain escpos halves the
        // value: 500 becomes 250, which the byte cast stores as 0xFA.
        if(emulation.toLowerCase().contains("portable")){
            if(!emulation.toLowerCase().contains("escpos")) {
                duration = duration / 10;
                command = new byte[]{0x1b, 0x07, (byte)duration ,(byte)duration,0x07};
            }
        }
        else if(emulation.toLowerCase().contains("escpos")){
            duration = duration / 2;
            command = new byte[]{0x1b, 0x70, 0,(byte)duration ,(byte)duration};

        }
        else{
            duration = duration / 10;
            command = new byte[]{0x1b, 0x07, (byte)duration ,(byte)duration,0x07};
        }




        return command;
    }

    @Override
    public Timing getTiming() {
        // A null or any other PrintOrder gives UNKNOWN.
        if(timing == PrintHelper.PrintOrder.AHEAD){
            return Timing.AHEAD;
        }
        if(timing == PrintHelper.PrintOrder.AFTER){
            return Timing.AFTER;
        }
        return Timing.UNKNOWN;
    }
}
