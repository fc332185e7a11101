package jp.dalvelio.passprnt.command;

import printer.command.CommandFactory;
import printer.command.CommandParameters;
import printer.command.SoundCommander;

/**
 * Sends sound settings for the MCS10 sound model as a StarPRNT command.
 */
public class SoundCommand implements Command {

    private String emulation;
    private String timing;
    private String area;
    private String width;
    private String height;

    public SoundCommand(String emulation, String timing, String area, String width, String height) {
        this.emulation = emulation;
        this.timing = timing;
        this.area = area;
        this.width = width;
        this.height = height;
    }

    @Override
    public byte[] getBytes() {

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

        // Any width other than the text "null" must be numeric or this throws
        // NumberFormatException.
        if(!width.equalsIgnoreCase("null")){
            param.setSoundNumber(Integer.parseInt(width));
        }

        if(height != null){
            param.setVolume(Integer.parseInt(height));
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
