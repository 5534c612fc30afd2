/*
 * A Serializable message that wraps one FFmpegVideoAnalyzer.VideoAnalyzerResult, set in the
 * constructor and returned by the getter. Because the result is written along with the message,
 * its type must be serializable too.
 */
package MediaMessagePackage;

import MediaPlayerPackage.FFmpegVideoAnalyzer;

import java.io.Serializable;

// Sent to a client when one of its videos failed the analysis.
public class MediaMessage_VideoAnanlyzerResult implements Serializable
{
    private static final long serialVersionUID = 1L;

    private FFmpegVideoAnalyzer.VideoAnalyzerResult m_VideoAnalyzerResult;

    public MediaMessage_VideoAnanlyzerResult(FFmpegVideoAnalyzer.VideoAnalyzerResult p_VideoAnalyzerResult)
    {
        m_VideoAnalyzerResult = p_VideoAnalyzerResult;
    }

    public FFmpegVideoAnalyzer.VideoAnalyzerResult getVideoAnalyzerResult()
    {
        return m_VideoAnalyzerResult;
    }
}
