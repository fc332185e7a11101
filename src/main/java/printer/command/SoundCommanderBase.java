/*
 * Shared base for sound commanders that formats the error text for rejected settings.
 */
package printer.command;

abstract class SoundCommanderBase implements SoundCommander
{

    /**
     * Joins the names with commas: {"Volume", "Count"} gives "Not allowed to change below
     * parameter(s) in this model (Volume, Count)."
     */
    protected String buildUnsupportedMessage(String[] settings)
    {
        StringBuilder message = new StringBuilder();
        message.append("Not allowed to change below parameter(s) in this model (");

        for (int i = 0; i < settings.length; i++)
        {
            message.append(settings[i]);
            if (i != settings.length - 1)
            {
                message.append(", ");
            }
        }

        message.append(").");

        return message.toString();
    }

}
