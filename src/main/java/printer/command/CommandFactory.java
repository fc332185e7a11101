/*
 * Enumerates printer, drawer, peripheral, sound and family models, and maps a printer or sound
 * model to the commander that builds its bytes. Only PrinterModel and SoundModel are used by the
 * two factory methods here.
 */
package printer.command;

public class CommandFactory
{
    public enum DrawerModel
    {
        None,

        SCD222;
    }

    public enum PrinterModel
    {
        None,

        StarPRNT,

        StarPRNTL,

        StarLine,

        StarGraphic,

        EscPos,

        EscPosMobile,

        StarDotImpact;
    }

    public enum PeripheralModel
    {
        None,

        POP1,

        DS9208
    }

    public enum SoundModel
    {
        None,

        MCS10,

        FVP10;
    }

    public enum Family
    {
        None,

        Star,

        SK
    }

    public static PrinterCommander createCommander(PrinterModel printerModel)
    {
        // None, and any model without its own case, falls back to ToggledMode, the same commander
        // as StarPRNT. A null model throws NullPointerException from the switch.
        switch (printerModel) {
            case StarPRNT:
                return new ToggledMode();

            case StarPRNTL:
                return new AltToggledMode();

            case StarLine:
                return new FullMode();

            case StarGraphic:
                return new AlternateMode();

            case StarDotImpact:
                return new StandardMode();

            case EscPos:
                return new StarCommander();

            case EscPosMobile:
                return new EscPosCommander();

            default:
                return new ToggledMode();
        }
    }

    public static SoundCommander createSoundCommander(SoundModel soundModel)
    {
        // Only FVP10 gets SoundCommandBuilder; None and MCS10 both get Mcs10SoundCommandBuilder.
        switch (soundModel)
        {
            case FVP10:
                return new SoundCommandBuilder();

            default:
                return new Mcs10SoundCommandBuilder();
        }
    }
}
