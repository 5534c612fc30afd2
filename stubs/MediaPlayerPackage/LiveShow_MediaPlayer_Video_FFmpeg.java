// Stand-in for the media player library (a renderer built on FFmpeg that is not rebuilt here):
// decodes nothing and paints nothing; it is ready when the video file exists.
package MediaPlayerPackage;

import GalriRa.MediaSource;

import java.io.File;

//#############################################################################
public class LiveShow_MediaPlayer_Video_FFmpeg extends LiveShow_MediaPlayer
{
    //#########################################################################
    // construction

    public LiveShow_MediaPlayer_Video_FFmpeg(MediaSource p_MediaSource)
    {
        super(p_MediaSource);
    }

    //#########################################################################
    // loading

    @Override
    protected String loadMedia(File p_File)
    {
        return p_File.isFile() ? null : "video file not found " + p_File.getName();
    }
}
