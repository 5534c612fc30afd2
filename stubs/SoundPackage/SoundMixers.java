// Stand-in for the outside sound library: checks that a sound output is available.
package SoundPackage;

import LanguageTools.LiveLanguagePackage.LiveLanguageString;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

public class SoundMixers
{
    @LiveLanguageString
    public static String SOUNDMIXERERROR_NOMIXERACTIVATED_REMARK = "No sound card is activated: videos play without sound";

    //###########################################################################
    // Check

    /** Returns true when some mixer can provide a line for playing sound. */
    public static boolean checkSoundCardActivated()
    {
        Line.Info o_LineInfo = new Line.Info(SourceDataLine.class);
        for (Mixer.Info o_MixerInfo : AudioSystem.getMixerInfo())
        {
            if (AudioSystem.getMixer(o_MixerInfo).isLineSupported(o_LineInfo))
            {
                return true;
            }
        }
        return false;
    }
}
