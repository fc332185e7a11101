package jp.dalvelio.passprnt.command;

import printer.command.CommandFactory;
import printer.command.PrinterCommander;

/**
 * Builds a buzzer command from string settings; the numeric ones are parsed on every getBytes
 * call.
 */
public class BuzzerCommand implements Command {

    private String emulation;

    private String timing;
    private String channel;
    private String onTime;
    private String offTime;
    private String delay;

    public BuzzerCommand(String emulation, String timing, String channel, String ontime, String offtime, String delay){
        this.emulation = emulation;

        this.timing =timing;
        this.channel = channel;
        this.onTime = ontime;
        this.offTime = offtime;
        this.delay = delay;

    }

    @Override
    public byte[] getBytes() {

        PrinterCommander.PrinterNumber number = PrinterCommander.PrinterNumber.No1;

        PrinterCommander.PrinterNumber no1 = PrinterCommander.PrinterNumber.No1;
        PrinterCommander.PrinterNumber no2 = PrinterCommander.PrinterNumber.No2;
        CommandFactory.PrinterModel model = CommandFactory.PrinterModel.None;
        // Portable with escpos maps to None and yields no bytes; portable alone is StarPRNT,
        // escpos alone EscPos, anything else StarLine.
        if(emulation.toLowerCase().contains("portable")){
            if(emulation.toLowerCase().contains("escpos")) {
                model = CommandFactory.PrinterModel.None;
            }else{
                model = CommandFactory.PrinterModel.StarPRNT;
            }
        }
        else if(emulation.toLowerCase().contains("escpos")){
            model = CommandFactory.PrinterModel.EscPos;
        }
        else{
            model = CommandFactory.PrinterModel.StarLine;
        }
        if(model == CommandFactory.PrinterModel.None){
            return new byte[0];
        }


        // Matched case-insensitively; any unrecognised channel name falls back to channel 1.
        if(channel.equalsIgnoreCase("channel1")){
            number = no1;
        }else if(channel.equalsIgnoreCase("channel2")){
            number = no2;
        }else{
            number = no1;
        }
        // Non-numeric on, off or delay strings throw NumberFormatException here.
        Integer iOntime = Integer.parseInt(onTime);
        Integer iOfftime = Integer.parseInt(offTime);
        Integer iDelayTime = Integer.parseInt(delay);

        PrinterCommander commander = CommandFactory.createCommander(model);

        commander.addBuzzer(number ,iOntime ,iOfftime,iDelayTime);

        return commander.getBytes();
    }

    @Override
    public Timing getTiming() {
        // Case-insensitive; any other value is UNKNOWN, and a null timing throws
        // NullPointerException.
        if(timing.equalsIgnoreCase("ahead")){
            return Timing.AHEAD;
        }
        else if(timing.equalsIgnoreCase("after")){
            return Timing.AFTER;
        }

        return Timing.UNKNOWN;
    }
}
