/*
 * Holds sound playback settings and records which ones a caller set explicitly. This lets a
 * builder tell defaults from chosen values and reject settings its model does not support. Each
 * setter stores its value and marks a name, and builders then query those names through
 * getNotAllowed and isSpecified.
 */
package printer.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommandParameters
{
    
    private SoundCommander.SoundArea soundArea = null;
    
    private int soundNumber = 0;
    
    private int volume = 0;
    
    private int count = 0;
    
    private int delay = 0;
    
    private int interval = 0;
    
    /**
     * Names of explicitly set parameters, each kept at most once, in the order they were first
     * set. These strings must match the names the builders check.
     */
    private List<String> specifiedParams = new ArrayList<String>();
    
    
    private void markSpecified(String paramName)
    {
        if (!specifiedParams.contains(paramName))
        {
            specifiedParams.add(paramName);
        }
    }
    
    
    /**
     * Returns the marked names that are missing from allowed, in marking order. For example, after
     * setVolume and setSoundNumber with allowed {"SoundNumber"}, the result is {"Volume"}. An
     * empty array means every set parameter is allowed.
     */
    String[] getNotAllowed(String... allowed)
    {
        List<String> allowedList = Arrays.asList(allowed);
        List<String> notAllowed = new ArrayList<String>();

        for (String name : specifiedParams)
        {
            if (!allowedList.contains(name))
                notAllowed.add(name);
        }

        return notAllowed.toArray(new String[notAllowed.size()]);
    }
    
    
    public int getCount()
    {
        return count;
    }
    
    public int getDelay()
    {
        return delay;
    }
    
    public int getInterval()
    {
        return interval;
    }
    
    public int getSoundNumber()
    {
        return soundNumber;
    }
    
    public SoundCommander.SoundArea getSoundArea()
    {
        return soundArea;
    }
    
    public int getVolume()
    {
        return volume;
    }
    
    
    boolean isSpecified(String paramName)
    {
        return specifiedParams.contains(paramName);
    }
    
    public void setSoundNumber(int value)
    {
        this.soundNumber = value;
        this.markSpecified("SoundNumber");
    }
    
    public void setSoundArea(SoundCommander.SoundArea value)
    {
        this.soundArea = value;
        // The area is marked as SoundStorageArea, so allowed lists must use that name.
        this.markSpecified("SoundStorageArea");
    }
    
    public void setVolume(int value)
    {
        this.volume = value;
        this.markSpecified("Volume");
    }
}
