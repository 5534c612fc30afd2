// Stand-in for the media player library (a renderer built on FFmpeg that is not rebuilt here):
// instead of probing the video with FFmpeg it only checks the container signature of the file
// (MP4/MOV, AVI, Matroska/WebM, MPEG program or transport stream).
package MediaPlayerPackage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

//#############################################################################
public class FFmpegVideoAnalyzer
{
    //#########################################################################
    // result

    public static class VideoAnalyzerResult implements Serializable
    {
        private static final long serialVersionUID = 1L;

        private final boolean m_VideoOK;
        private final String m_FileName;
        private final String m_Remark;
        private String m_ComputerName = "";

        VideoAnalyzerResult(boolean p_VideoOK, String p_FileName, String p_Remark)
        {
            m_VideoOK  = p_VideoOK;
            m_FileName = p_FileName;
            m_Remark   = p_Remark;
        }

        public boolean getVideoOK()
        {
            return m_VideoOK;
        }

        public void setComputerName(String p_ComputerName)
        {
            m_ComputerName = p_ComputerName;
        }

        public String getComputerName()
        {
            return m_ComputerName;
        }

        public String getFileName()
        {
            return m_FileName;
        }

        public String getRemark()
        {
            return m_Remark;
        }
    }

    //#########################################################################
    // analyze, the application name is not needed here

    public static VideoAnalyzerResult analyzeVideo(File p_File, String p_ApplicationName)
    {
        if (p_File == null)
        {
            return new VideoAnalyzerResult(false, "", "no file");
        }
        String stringFileName = p_File.getName();
        byte[] o_Bytes;
        try (InputStream o_InputStream = new FileInputStream(p_File))
        {
            o_Bytes = o_InputStream.readNBytes(189);
        }
        catch (IOException o_IOException)
        {
            return new VideoAnalyzerResult(false, stringFileName, "file cannot be read");
        }
        boolean boolOK = hasText(o_Bytes, 4, "ftyp")
                         || (hasText(o_Bytes, 0, "RIFF") && hasText(o_Bytes, 8, "AVI "))
                         || hasBytes(o_Bytes, 0, 0x1A, 0x45, 0xDF, 0xA3)
                         || hasBytes(o_Bytes, 0, 0x00, 0x00, 0x01, 0xBA)
                         || (hasBytes(o_Bytes, 0, 0x47) && ((o_Bytes.length <= 188) || hasBytes(o_Bytes, 188, 0x47)));
        return new VideoAnalyzerResult(boolOK, stringFileName, boolOK ? "" : "unknown video container");
    }

    //#########################################################################
    // signature helpers

    private static boolean hasText(byte[] p_Bytes, int p_Offset, String p_Text)
    {
        return (p_Bytes.length >= p_Offset + p_Text.length())
               && new String(p_Bytes, p_Offset, p_Text.length(), StandardCharsets.ISO_8859_1).equals(p_Text);
    }

    private static boolean hasBytes(byte[] p_Bytes, int p_Offset, int... p_Values)
    {
        if (p_Bytes.length < p_Offset + p_Values.length)
        {
            return false;
        }
        for (int intIndex = 0; intIndex < p_Values.length; intIndex++)
        {
            if ((p_Bytes[p_Offset + intIndex] & 0xFF) != p_Values[intIndex])
            {
                return false;
            }
        }
        return true;
    }
}
