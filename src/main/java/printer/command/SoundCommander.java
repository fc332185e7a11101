/*
 * Contract for sound commanders: add settings from CommandParameters, then read the encoded bytes.
 */
package printer.command;

public interface SoundCommander
{
    enum SoundArea
    {
        Area1,

        Area2;
    }

    byte[] getBytes();

    void addSoundSettings(CommandParameters param);
}
