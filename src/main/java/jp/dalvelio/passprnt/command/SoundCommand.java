/*
 * Turns text options into MCS10 sound bytes. getBytes checks the emulation first, copies only the
 * values that are given into CommandParameters, and returns what the SoundCommander builds.
 * getTiming maps the timing text to a Timing value. For example, an emulation of EscPos gives an
 * empty array, while StarPRNT gives sound bytes.
 */
package jp.dalvelio.passprnt.command;

import printer.command.CommandFactory;
import printer.command.CommandParameters;
import printer.command.SoundCommander;

/**
 * Sends sound settings for the MCS10 sound model as a StarPRNT command.
 */
public class SoundCommand implements Command {

    /**
     * All options are kept as text and parsed only in getBytes, so a bad number fails there rather
     * than at construction.
     */
    private String emulation;
    private String timing;
    private String area;
    private String soundNumber;
    private String volume;

    public SoundCommand(String emulation, String timing, String area, String soundNumber, String volume) {
        this.emulation = emulation;
        this.timing = timing;
        this.area = area;
        this.soundNumber = soundNumber;
        this.volume = volume;
    }

    @Override
    public byte[] getBytes() {

        // model only decides whether anything is built. The commander is always created for MCS10.
        CommandFactory.PrinterModel model = CommandFactory.PrinterModel.None;

        // Any emulation containing escpos produces an empty array.
        if(!emulation.toLowerCase().contains("escpos")){
            model = CommandFactory.PrinterModel.StarPRNT;
        }
        if(model == CommandFactory.PrinterModel.None){
            return new byte[0];
        }

        SoundCommander soundCommander = CommandFactory.createSoundCommander(CommandFactory.SoundModel.MCS10);

        CommandParameters param = new CommandParameters();

        // The text "null" means unset, and an unrecognised area name also leaves the area unset.
        if(!area.equalsIgnoreCase("null")){
            SoundCommander.SoundArea soundArea;
            if(area.equalsIgnoreCase("area1")){
                soundArea = SoundCommander.SoundArea.Area1;
                param.setSoundArea(soundArea);
            } else if(area.equalsIgnoreCase("area2")){
                soundArea = SoundCommander.SoundArea.Area2;
                param.setSoundArea(soundArea);
            }

        }

        // Any sound number other than the text "null" must be numeric or this throws
        // NumberFormatException.
        if(!soundNumber.equalsIgnoreCase("null")){
            param.setSoundNumber(Integer.parseInt(soundNumber));
        }

        // volume counts as unset when it is null, while area and soundNumber use the text null.
        // Any other volume value must parse as an int.
        if(volume != null){
            param.setVolume(Integer.parseInt(volume));
        }

        soundCommander.addSoundSettings(param);

        return soundCommander.getBytes();
    }

    @Override
    public Timing getTiming() {
        // Case-insensitive; any other value is UNKNOWN.
        if(timing.equalsIgnoreCase("ahead")){
            return Timing.AHEAD;
        }
        else if(timing.equalsIgnoreCase("after")){
            return Timing.AFTER;
        }

        return Timing.UNKNOWN;
    }
}
