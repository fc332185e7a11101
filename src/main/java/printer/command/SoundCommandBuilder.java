/*
 * Validates sound playback settings and encodes them as one 13-byte command per addSoundSettings
 * call; commands are collected in order and joined by getBytes. Unsupported settings are rejected
 * first. Area and sound number are then checked as a pair, and finally count, delay and interval
 * are range-checked, with defaults for unset values.
 */
package printer.command;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SoundCommandBuilder extends SoundCommanderBase
{
    

    private List<byte[]> soundCommands = new ArrayList<byte[]>();
    

    @Override
    public byte[] getBytes()
    {
        return ByteListUtil.concatenate(this.soundCommands);
    }

    @Override
    public void addSoundSettings(CommandParameters param)
    {
        String[] allowed = new String[] { "SoundStorageArea", "SoundNumber", "Count", "Delay", "Interval" };
        String[] invalidSetting = param.getNotAllowed(allowed);
        if (invalidSetting.length > 0)
        {
            // Any explicitly set parameter outside the allowed list, such as Volume, is rejected
            // before anything is encoded.
            throw new IllegalArgumentException(buildUnsupportedMessage(invalidSetting));
        }

        // Area codes written into command byte 5: Area1 maps to 0 and Area2 to 1.
        final Map<SoundArea, Byte> soundAreaCodeMap = new HashMap<SoundArea, Byte>()
        {
            {
                put(SoundArea.Area1, (byte) 0x00);
                put(SoundArea.Area2, (byte) 0x01);
            }
        };

        // --- Parameter validation and conversion ---
        boolean hasArea = param.isSpecified("SoundStorageArea");
        boolean hasNumber = param.isSpecified("SoundNumber");

        byte byte4;
        int soundNumber;

        // Area and number must be given together. Giving neither selects Area1 and sound 1.
        if (hasArea && hasNumber)
        {
            byte4 = soundAreaCodeMap.get(param.getSoundArea());
            soundNumber = param.getSoundNumber();

            if (soundNumber < 1 || soundNumber > 255)
            {
                throw new IllegalArgumentException(String.format("SoundNumber %d is out of range. (1-255)", soundNumber));
            }
        }
        else if ((hasArea && !hasNumber) || (!hasArea && hasNumber))
        {
            throw new IllegalArgumentException("Not allowed to specify only one of SoundStorageArea and SoundNumber.");
        }
        else
        {
            byte4 = soundAreaCodeMap.get(SoundArea.Area1);
            soundNumber = 1;
        }

        int playbackCount = param.getCount();
        // When Count is not marked as set, playback count is 1, whatever value the field holds;
        // Delay and Interval below default to 0 the same way.
        if (!param.isSpecified("Count"))
            playbackCount = 1;

        // 65535 is the largest value that fits in the two bytes the count is written into; delay
        // and interval share the same limit.
        if (playbackCount < 1 || playbackCount > 65535) // UInt16.MaxValue
        {
            throw new IllegalArgumentException(String.format("Count %d is out of range. (1-65535)", param.getCount()));
        }

        int delayValue = param.getDelay();
        if (!param.isSpecified("Delay"))
            delayValue = 0;

        if (delayValue < 0 || delayValue > 65535)
        {
            throw new IllegalArgumentException(String.format("Delay %d is out of range. (0-65535)", param.getDelay()));
        }

        int intervalValue = param.getInterval();
        if (!param.isSpecified("Interval"))
            intervalValue = 0;

        if (intervalValue < 0 || intervalValue > 65535)
        {
            throw new IllegalArgumentException(String.format("Interval %d is out of range. (0-65535)", param.getInterval()));
        }

        // --- Command construction ---
        byte[] command = new byte[13];

        // ESC GS s O 0x00 BYTE4 SoundNumber BYTE5(N1 N2) BYTE6(M1 M2) BYTE7(P1 P2)

        // ESC
        command[0] = 0x1B;

        // GS
        command[1] = 0x1D;

        // s
        command[2] = 0x73;

        // O
        command[3] = (byte)'O';

        command[4] = 0x00;

        // BYTE4
        command[5] = byte4;

        // SoundNumber
        command[6] = (byte)soundNumber;

        // BYTE5
        command[7] = (byte)(playbackCount % 256);
        // Two-byte values go low byte first: a count of 300 becomes 0x2C, then 0x01, since 300 %
        // 256 = 44 and 300 / 256 = 1.
        command[8] = (byte)(playbackCount / 256);

        // BYTE6
        command[9] = (byte)(delayValue % 256);
        command[10] = (byte)(delayValue / 256);

        // BYTE7
        command[11] = (byte)(intervalValue % 256);
        command[12] = (byte)(intervalValue / 256);

        // Each call adds a separate command, so repeated calls produce consecutive commands in
        // getBytes.
        this.soundCommands.add(command);
    }
}
