/*
 * Collects MCS10 sound commands. Each addSoundSettings call validates one parameter set and
 * appends a four-part command, and getBytes concatenates every appended part in call order. Area
 * and sound number must be given together or not at all, while volume is optional. Which of them
 * are set chooses the selector byte in the second part, and an unset value is sent as 0. Every
 * throw happens before anything is appended, so a rejected call leaves commands unchanged.
 */
package printer.command;

import java.util.ArrayList;
import java.util.List;

class Mcs10SoundCommandBuilder extends SoundCommanderBase {
    /**
     * Grows with every addSoundSettings call and is never cleared, so getBytes returns all
     * settings added so far.
     */
    private List<byte[]> commands = new ArrayList<>();

    /**
     * Maps three negative inputs to fixed values before the range check. For example, -4 becomes
     * 15 and passes, while -1 or -5 pass through unchanged and then fail the 0-15 check.
     */
    private int parseVolume(CommandParameters parameters) {
        switch (parameters.getVolume()) {
            case -4:
                return 15;
            case -3:
                return 1;
            case -2:
                return 0;
            default:
                return parameters.getVolume();
        }
    }

    @Override
    public byte[] getBytes() {
        return ByteListUtil.concatenate(commands);
    }

    @Override
    public void addSoundSettings(CommandParameters parameters) {
        int soundCode = -1;
        int volCode = -1;
        boolean soundSpecified = false;
        boolean volSpecified = false;

        // Any parameter other than these three is rejected before area, number or volume is read.
        String[] notAllowed = parameters.getNotAllowed("SoundStorageArea", "SoundNumber", "Volume");
        if (notAllowed.length > 0) {
            throw new IllegalArgumentException(buildUnsupportedMessage(notAllowed));
        }

        SoundArea area = parameters.getSoundArea();

        // Read even when unset, but it is only checked when both area and number are specified.
        int number = parameters.getSoundNumber();
        // Has area and number
        if (parameters.isSpecified("SoundStorageArea") && parameters.isSpecified("SoundNumber")) {
            // The number must be 0 to 7, so 8 or -1 throws.
            if (number < 0 || number > 7) {
                throw new IllegalArgumentException(String.format("SoundNumber %d is out of range. (0-7)", number));
            }

            soundCode = VolumeTable.mapVolume(number);
            soundSpecified = true;
        } else if (parameters.isSpecified("SoundStorageArea") && !parameters.isSpecified("SoundNumber") ||
                !parameters.isSpecified("SoundStorageArea") && parameters.isSpecified("SoundNumber")) {

            // Reached when exactly one of area and number is set. When neither is set, the method
            // moves on to volume with no sound.
            throw new IllegalArgumentException("Not allowed to specify only one of SoundStorageArea and SoundNumber.");
        }

        if (parameters.isSpecified("Volume")) {
            int volume = parseVolume(parameters);
            if (volume < 0 || volume > 15) {
                throw new IllegalArgumentException(String.format("Volume %d is out of range. (0-15)", volume));
            }

            volCode = VolumeTable.mapVolume(volume);
            volSpecified = true;
        }

        // The four combinations of sound and volume each pick a selector byte, and every command
        // always has four parts.
        if (soundSpecified) {
            if (volSpecified) {
                // Area1 picks one selector, and any other area, Area2 included, picks the other.
                if (area == SoundArea.Area1) {
                    commands.add(SoundCodeTable.getSoundCodeInt(0xfd));
                    commands.add(SoundCodeTable.getSoundCodeByte((byte)0x0f));
                    commands.add(SoundCodeTable.getSoundCodeInt(soundCode));
                    commands.add(SoundCodeTable.getSoundCodeInt(volCode));
                } else {
                    commands.add(SoundCodeTable.getSoundCodeInt(0xfd));
                    commands.add(SoundCodeTable.getSoundCodeByte((byte)0x10));
                    commands.add(SoundCodeTable.getSoundCodeInt(soundCode));
                    commands.add(SoundCodeTable.getSoundCodeInt(volCode));
                }
            } else {
                if (area == SoundArea.Area1) {
                    commands.add(SoundCodeTable.getSoundCodeInt(0xfd));
                    commands.add(SoundCodeTable.getSoundCodeByte((byte)0x01));
                    commands.add(SoundCodeTable.getSoundCodeInt(soundCode));
                    // With no volume, 0 is sent in its place.
                    commands.add(SoundCodeTable.getSoundCodeInt(0));
                } else {
                    commands.add(SoundCodeTable.getSoundCodeInt(0xfd));
                    commands.add(SoundCodeTable.getSoundCodeByte((byte)0x03));
                    commands.add(SoundCodeTable.getSoundCodeInt(soundCode));
                    commands.add(SoundCodeTable.getSoundCodeInt(0));
                }
            }
        } else {
            if (volSpecified) {
                commands.add(SoundCodeTable.getSoundCodeInt(0xfd));
                commands.add(SoundCodeTable.getSoundCodeByte((byte)0x07));
                // With no sound, 0 is sent in its place.
                commands.add(SoundCodeTable.getSoundCodeInt(0));
                commands.add(SoundCodeTable.getSoundCodeInt(volCode));
            } else {
                // When neither is set, a command is still appended with both values 0.
                commands.add(SoundCodeTable.getSoundCodeInt(0xfd));
                commands.add(SoundCodeTable.getSoundCodeByte((byte)0x1f));
                commands.add(SoundCodeTable.getSoundCodeInt(0));
                commands.add(SoundCodeTable.getSoundCodeInt(0));
            }
        }
    }
}
