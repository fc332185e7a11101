/*
 * Maps an emulation string to a command factory model, picks a buzzer channel, and asks the
 * resulting PrinterCommander for buzzer bytes. getTiming maps the timing string on its own. Every
 * decision is made inside getBytes, so the stored strings are checked only when bytes are
 * requested.
 */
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
    private String repeat;
    private String driveTime;
    private String delayTime;

    public BuzzerCommand(String emulation, String timing, String channel, String repeat, String driveTime, String delayTime){
        this.emulation = emulation;

        this.timing =timing;
        this.channel = channel;
        this.repeat = repeat;
        this.driveTime = driveTime;
        this.delayTime = delayTime;

    }

    @Override
    public byte[] getBytes() {

        PrinterCommander.PrinterNumber number = PrinterCommander.PrinterNumber.No1;

        PrinterCommander.PrinterNumber no1 = PrinterCommander.PrinterNumber.No1;
        PrinterCommander.PrinterNumber no2 = PrinterCommander.PrinterNumber.No2;
        CommandFactory.PrinterModel model = CommandFactory.PrinterModel.None;
        // Matching is a case-insensitive substring search. "portable;escpos" yields None and an
        // empty array, and "portable" without "escpos" yields StarPRNT. Any other string
        // containing "escpos" yields EscPos, and everything else yields StarLine.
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
        // Returning here means the numeric strings are never parsed in the None case.
        if(model == CommandFactory.PrinterModel.None){
            return new byte[0];
        }


        // Any channel other than "channel2", ignoring case, uses No1.
        if(channel.equalsIgnoreCase("channel1")){
            number = no1;
        }else if(channel.equalsIgnoreCase("channel2")){
            number = no2;
        }else{
            number = no1;
        }
        // Non-numeric repeat, drive or delay strings throw NumberFormatException here.
        Integer repeatCount = Integer.parseInt(repeat);
        Integer driveMillis = Integer.parseInt(driveTime);
        Integer delayMillis = Integer.parseInt(delayTime);

        PrinterCommander commander = CommandFactory.createCommander(model);

        commander.addBuzzer(number ,repeatCount ,driveMillis,delayMillis);

        return commander.getBytes();
    }

    @Override
    public Timing getTiming() {
        // Matching ignores case, and any other string, including an empty one, gives UNKNOWN.
        if(timing.equalsIgnoreCase("ahead")){
            return Timing.AHEAD;
        }
        else if(timing.equalsIgnoreCase("after")){
            return Timing.AFTER;
        }

        return Timing.UNKNOWN;
    }
}
