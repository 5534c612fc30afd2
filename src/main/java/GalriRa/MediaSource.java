package GalriRa;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;

//#############################################################################
//* class MediaSource
//---
// One object per media file on the server, kept in a static registry.
public class MediaSource {

//=============================================================================
  //* static members
  //
  // all open mediasources by the absolute path of their file
  private static HashMap<String, MediaSource> s_MediaSources = new HashMap<String, MediaSource>();
  // synchronize the mediasources
  private static final Object s_SyncMediaSources = new Object();
  // analyze videos at the first mediaobject that uses them
  public static boolean s_VideoAnalyzer_ON = true;

//=============================================================================
  //* static methods

  /**
   * get the registered mediasource of the given file, or open a new one
   * @param p_File
   * @return returns the mediasource, NULL for NULL or a missing file
   */
  public static MediaSource getMediaSource(File p_File) {
    if (null == p_File) {
      return null;
    }
    // Lookup and creation happen under one lock, so concurrent callers get the same object for one
    // path. The constructor reads the whole file for the checksum, so other registry calls wait
    // meanwhile.
    synchronized (s_SyncMediaSources) {
      MediaSource o_MediaSource = s_MediaSources.get(p_File.getAbsolutePath());
      // Only an existing regular file gets a new source; otherwise the result is null.
      if ((o_MediaSource == null) && p_File.isFile()) {
        o_MediaSource = new MediaSource(p_File);
        s_MediaSources.put(p_File.getAbsolutePath(), o_MediaSource);
      }
      return o_MediaSource;
    }// synchronized
  }//getMediaSource()

  /**
   * close the registered mediasource of the given file, when there is one
   * @param p_File
   */
  public static void closeMediaSource(File p_File) {
    // Only the lookup holds the lock; close calls its listeners without the registry lock held. A
    // null file throws.
    MediaSource o_MediaSource;
    synchronized (s_SyncMediaSources) {
      o_MediaSource = s_MediaSources.get(p_File.getAbsolutePath());
    }// synchronized
    if (o_MediaSource != null) {
      o_MediaSource.close();
    }
  }//closeMediaSource()

  /**
   * detect the media type by the extension of the file name
   * @param p_FileName
   * @return returns 1001 image, 1002 video, 1003 text, -1 unknown
   */
  public static int autoDetectMediaType(String p_FileName) {
    if (null == p_FileName) {
      return -1;
    }
    // No dot gives -1, and so does a name ending in a dot (empty extension). Example: "clip.MP4"
    // gives "mp4", so 1002; "a.tar.gz" gives "gz", so -1.
    if (p_FileName.lastIndexOf('.') < 0) {
      return -1;
    }
    String stringExtension = p_FileName.substring(p_FileName.lastIndexOf('.') + 1).toLowerCase();
    switch (stringExtension) {
      case "jpg" : case "jpeg" : case "png" : case "gif" : case "bmp" : {
        return 1001;
      }
      case "mp4" : case "m4v" : case "mov" : case "avi" : case "mkv" : case "webm" : case "mpg" : case "mpeg" : case "ts" : {
        return 1002;
      }
      case "txt" : case "htm" : case "html" : {
        return 1003;
      }
    }// switch
    return -1;
  }//autoDetectMediaType()

  /**
   * close and forget every mediasource that no mediaobject references
   */
  public static void sweepAll() {
    ArrayList<MediaSource> o_MediaSources;
    synchronized (s_SyncMediaSources) {
      // Works on a copy, because close removes entries from the map.
      o_MediaSources = new ArrayList<MediaSource>(s_MediaSources.values());
    }// synchronized
    for (int intSource = 0; intSource < o_MediaSources.size(); intSource++) {
      MediaSource o_MediaSource = o_MediaSources.get(intSource);
      if (o_MediaSource.getReferenceCount() <= 0) {
        o_MediaSource.close();
      }
    }// for
  }//sweepAll()

  /**
   * calculate the checksum of a file: md5 of its bytes as lowercase hex
   * @param p_File
   * @return returns the checksum, NULL when the file cannot be read
   */
  public static String calculateCheckSum(File p_File) {
    try (InputStream o_InputStream = new FileInputStream(p_File)) {
      MessageDigest o_MessageDigest = MessageDigest.getInstance("MD5");
      byte[] o_Buffer = new byte[65536];
      int intRead;
      while ((intRead = o_InputStream.read(o_Buffer)) > 0) {
        o_MessageDigest.update(o_Buffer, 0, intRead);
      }
      StringBuilder o_StringBuilder = new StringBuilder();
      for (byte byteDigest : o_MessageDigest.digest()) {
        // Two hex digits per byte, so 32 characters for the 16 MD5 bytes; byte -1 gives "ff" and
        // 10 gives "0a".
        o_StringBuilder.append(String.format("%02x", byteDigest));
      }
      return o_StringBuilder.toString();
    } catch (Exception ex) {
      // Any failure gives null, so m_CheckSum can be null.
      return null;
    }
  }//calculateCheckSum()

//=============================================================================
  //* internal class members

  // the media file
  private File m_File;
  // 1001 image, 1002 video, 1003 text
  private int m_MediaType;
  // checksum of the file
  private String m_CheckSum;
  // video analyzer has checked this file
  private boolean m_VideoAnalyzed;
  // mediaobjects using this source
  private ArrayList<Object> m_References;
  // listeners
  private ArrayList<MediaSourceListener> m_MediaSourceListeners;

//=============================================================================
  //* constructor

  private MediaSource(File p_File) {
    m_File                 = p_File;
    // The type comes from the name alone, not from the content.
    m_MediaType            = autoDetectMediaType(p_File.getName());
    m_CheckSum             = calculateCheckSum(p_File);
    m_VideoAnalyzed        = false;
    m_References           = new ArrayList<Object>();
    m_MediaSourceListeners = new ArrayList<MediaSourceListener>();
  }//MediaSource

//=============================================================================
  //* close

  /**
   * forget this mediasource and tell its listeners
   */
  public void close() {
    synchronized (s_SyncMediaSources) {
      // Removes the entry only if it is this object, so closing an older source never drops a
      // newer one for the same path.
      if (s_MediaSources.get(m_File.getAbsolutePath()) == this) {
        s_MediaSources.remove(m_File.getAbsolutePath());
      }
    }// synchronized
    // Listeners get a copy, so a listener may remove itself while being told. Each call to close
    // tells them again.
    for (MediaSourceListener o_MediaSourceListener : getMediaSourceListeners_Copy()) {
      o_MediaSourceListener.eventMediaSourceClosing(this);
    }
  }//close()

//=============================================================================
  //* references

  public void addReference(Object p_Object) {
    synchronized (m_References) {
      // Each object is counted once, however often it is added.
      if (!m_References.contains(p_Object)) {
        m_References.add(p_Object);
      }
    }// synchronized
  }//addReference()

  /**
   * remove the reference of the given object
   * @param p_Object
   * @param p_CloseUnused true: close this mediasource once no reference is left
   */
  public void removeReference(Object p_Object, boolean p_CloseUnused) {
    boolean boolUnused;
    synchronized (m_References) {
      // Removing and testing for empty happen under one lock; close runs outside it. With
      // p_CloseUnused false, an unused source stays registered until sweepAll.
      m_References.remove(p_Object);
      boolUnused = m_References.isEmpty();
    }// synchronized
    if (p_CloseUnused && boolUnused) {
      close();
    }
  }//removeReference()

  private int getReferenceCount() {
    synchronized (m_References) {
      return m_References.size();
    }// synchronized
  }//getReferenceCount()

//=============================================================================
  //* listeners

  public void addMediaSourceListener(MediaSourceListener p_MediaSourceListener) {
    synchronized (m_MediaSourceListeners) {
      if (!m_MediaSourceListeners.contains(p_MediaSourceListener)) {
        m_MediaSourceListeners.add(p_MediaSourceListener);
      }
    }// synchronized
  }//addMediaSourceListener()

  public void removeMediaSourceListener(MediaSourceListener p_MediaSourceListener) {
    synchronized (m_MediaSourceListeners) {
      m_MediaSourceListeners.remove(p_MediaSourceListener);
    }// synchronized
  }//removeMediaSourceListener()

  private ArrayList<MediaSourceListener> getMediaSourceListeners_Copy() {
    synchronized (m_MediaSourceListeners) {
      // A copy, so listeners can be called without holding this lock.
      return new ArrayList<MediaSourceListener>(m_MediaSourceListeners);
    }// synchronized
  }//getMediaSourceListeners_Copy()

//=============================================================================
  //* getter/setter

  public File getFile() {
    return m_File;
  }//getFile()

  public String getFileName() {
    return m_File.getName();
  }//getFileName()

  public int getMediaType() {
    return m_MediaType;
  }//getMediaType()

  public String getCheckSum() {
    return m_CheckSum;
  }//getCheckSum()

  public boolean getVideoAnalyzed() {
    return m_VideoAnalyzed;
  }//getVideoAnalyzed()

  public void setVideoAnalyzed(boolean p_VideoAnalyzed) {
    m_VideoAnalyzed = p_VideoAnalyzed;
  }//setVideoAnalyzed()

}//class MediaSource
