/*
 * Describes one media object of a client: identity, producer, source names, checksum, type, frame
 * timing, z-order, relative placement, anchor, flags, sound, flips and rotation. Instances are
 * recycled through a static pool. poolGet takes the most recently pooled object or makes a new
 * one, and close(true) resets the fields through initMembers before pooling. copyFrom copies field
 * by field, and the rectangle is copied into the existing one, so each description keeps its own
 * rectangle.
 */
package GalriRa;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;

//#############################################################################
//* class LiveShowMediaObjectDescription
//---
// Describes one media object of a client: its source and its layout on the surface.
public class LiveShowMediaObjectDescription implements Serializable {

  /**
   * A fixed id keeps serialized forms compatible as long as the fields stay the same.
   */
  private static final long serialVersionUID = 1L;

//=============================================================================
  //* static members
  //
  // pool of unused descriptions
  private static final ArrayList<LiveShowMediaObjectDescription> s_Pool = new ArrayList<LiveShowMediaObjectDescription>();

//=============================================================================
  //* static methods

  /**
   * get a description from the pool
   * @return returns a description with default values
   */
  public static LiveShowMediaObjectDescription poolGet() {
    // The pool list is the lock, shared with close, so taking and returning objects from different
    // threads do not corrupt it.
    synchronized (s_Pool) {
      if (s_Pool.size() > 0) {
        // Taking the last element avoids shifting the list, so the pool works last in, first out.
        return s_Pool.remove(s_Pool.size() - 1);
      }
    }// synchronized
    // Created outside the lock when the pool is empty.
    return new LiveShowMediaObjectDescription();
  }//poolGet()

//=============================================================================
  //* internal class members

  private String m_ID;
  private String m_Producer;
  // file name on the server
  private String m_SourceName;
  // file path on the client
  private String m_SourceString;
  private String m_CheckSum;
  // 1001 image, 1002 video, 1003 text
  private int m_MediaType;
  private long m_FrameStart;
  private long m_FrameLength;
  /**
   * This field and all those below it have no setter, so outside this class they change only
   * through copyFrom, a reset or deserialization.
   */
  private long m_FrameStartOffset;
  private int m_MediaZOrder;
  // position and size relative to the surface (0..1)
  private Rectangle2D.Double m_MediaRelativePositionSize;
  private int m_MediaAnchor;
  private boolean m_MediaFlagAspect;
  private boolean m_MediaFlagSize;
  private boolean m_MediaFlagPosition;
  private float m_MediaSoundVolume;
  private long m_MediaSoundDelay;
  private boolean m_MediaFlipHorizontally;
  private boolean m_MediaFlipVertically;
  private double m_MediaRotateValue;

//=============================================================================
  //* constructor

  public LiveShowMediaObjectDescription() {
    // A new object starts in the same default state that a pooled object is reset to.
    initMembers();
  }//LiveShowMediaObjectDescription

  /**
   * Each reset creates a new rectangle, so a rectangle obtained earlier from
   * getMediaRelativePositionSize is no longer the one held afterwards.
   */
  private void initMembers() {
    m_ID                        = null;
    m_Producer                  = null;
    m_SourceName                = null;
    m_SourceString              = null;
    m_CheckSum                  = null;
    // -1 stands for no type, the same value MediaSource.autoDetectMediaType returns for an unknown
    // extension.
    m_MediaType                 = -1;
    m_FrameStart                = 0;
    m_FrameLength               = 0;
    m_FrameStartOffset          = 0;
    m_MediaZOrder               = 0;
    // x 0, y 0, width 1, height 1 in relative terms, which covers the whole surface.
    m_MediaRelativePositionSize = new Rectangle2D.Double(0.0d, 0.0d, 1.0d, 1.0d);
    m_MediaAnchor               = 0;
    m_MediaFlagAspect           = false;
    m_MediaFlagSize             = false;
    m_MediaFlagPosition         = false;
    m_MediaSoundVolume          = 1.0f;
    m_MediaSoundDelay           = 0;
    m_MediaFlipHorizontally     = false;
    m_MediaFlipVertically       = false;
    m_MediaRotateValue          = 0.0d;
  }//initMembers()

  /**
   * reset this description
   * @param p_ToPool true: give it back to the pool
   */
  public void close(boolean p_ToPool) {
    // The reset comes before pooling, so pooled objects hold defaults. A caller that keeps using
    // the object after close(true) shares it with the next poolGet, and closing it twice with true
    // puts it in the pool twice.
    initMembers();
    if (p_ToPool) {
      synchronized (s_Pool) {
        s_Pool.add(this);
      }// synchronized
    }
  }//close()

  /**
   * copy all values of the given description
   * @param p_LiveShowMediaObjectDescription
   */
  public void copyFrom(LiveShowMediaObjectDescription p_LiveShowMediaObjectDescription) {
    // Null or the object itself leaves everything unchanged.
    if ((null == p_LiveShowMediaObjectDescription) || (this == p_LiveShowMediaObjectDescription)) {
      return;
    }
    m_ID                    = p_LiveShowMediaObjectDescription.m_ID;
    m_Producer              = p_LiveShowMediaObjectDescription.m_Producer;
    m_SourceName            = p_LiveShowMediaObjectDescription.m_SourceName;
    m_SourceString          = p_LiveShowMediaObjectDescription.m_SourceString;
    m_CheckSum              = p_LiveShowMediaObjectDescription.m_CheckSum;
    m_MediaType             = p_LiveShowMediaObjectDescription.m_MediaType;
    m_FrameStart            = p_LiveShowMediaObjectDescription.m_FrameStart;
    m_FrameLength           = p_LiveShowMediaObjectDescription.m_FrameLength;
    m_FrameStartOffset      = p_LiveShowMediaObjectDescription.m_FrameStartOffset;
    m_MediaZOrder           = p_LiveShowMediaObjectDescription.m_MediaZOrder;
    // The values are copied into this object's own rectangle, so the two descriptions never share
    // one.
    m_MediaRelativePositionSize.setRect(p_LiveShowMediaObjectDescription.m_MediaRelativePositionSize);
    m_MediaAnchor           = p_LiveShowMediaObjectDescription.m_MediaAnchor;
    m_MediaFlagAspect       = p_LiveShowMediaObjectDescription.m_MediaFlagAspect;
    m_MediaFlagSize         = p_LiveShowMediaObjectDescription.m_MediaFlagSize;
    m_MediaFlagPosition     = p_LiveShowMediaObjectDescription.m_MediaFlagPosition;
    m_MediaSoundVolume      = p_LiveShowMediaObjectDescription.m_MediaSoundVolume;
    m_MediaSoundDelay       = p_LiveShowMediaObjectDescription.m_MediaSoundDelay;
    m_MediaFlipHorizontally = p_LiveShowMediaObjectDescription.m_MediaFlipHorizontally;
    m_MediaFlipVertically   = p_LiveShowMediaObjectDescription.m_MediaFlipVertically;
    m_MediaRotateValue      = p_LiveShowMediaObjectDescription.m_MediaRotateValue;
  }//copyFrom()

//=============================================================================
  //* getter/setter

  public String getID() {
    return m_ID;
  }
  public void setID(String p_ID) {
    m_ID = p_ID;
  }
  public String getProducer() {
    return m_Producer;
  }
  public void setProducer(String p_Producer) {
    m_Producer = p_Producer;
  }
  public String getSourceName() {
    return m_SourceName;
  }
  public void setSourceName(String p_SourceName) {
    m_SourceName = p_SourceName;
  }
  public String getSourceString() {
    return m_SourceString;
  }
  public void setSourceString(String p_SourceString) {
    m_SourceString = p_SourceString;
  }
  public String getCheckSum() {
    return m_CheckSum;
  }
  public void setCheckSum(String p_CheckSum) {
    m_CheckSum = p_CheckSum;
  }
  public int getMediaType() {
    return m_MediaType;
  }
  public void setMediaType(int p_MediaType) {
    m_MediaType = p_MediaType;
  }
  public long getFrameStart() {
    return m_FrameStart;
  }
  public void setFrameStart(long p_FrameStart) {
    m_FrameStart = p_FrameStart;
  }
  public long getFrameLength() {
    return m_FrameLength;
  }
  public void setFrameLength(long p_FrameLength) {
    m_FrameLength = p_FrameLength;
  }
  public long getFrameStartOffset() {
    return m_FrameStartOffset;
  }
  public int getMediaZOrder() {
    return m_MediaZOrder;
  }
  /**
   * Returns the internal rectangle, so a caller who changes it changes this description; the
   * setter below copies values instead.
   */
  public Rectangle2D.Double getMediaRelativePositionSize() {
    return m_MediaRelativePositionSize;
  }
  public void setMediaRelativePositionSize(Rectangle2D.Double p_MediaRelativePositionSize) {
    // A null argument throws NullPointerException, because setRect reads its coordinates.
    m_MediaRelativePositionSize.setRect(p_MediaRelativePositionSize);
  }
  public int getMediaAnchor() {
    return m_MediaAnchor;
  }
  public boolean getMediaFlagAspect() {
    return m_MediaFlagAspect;
  }
  public boolean getMediaFlagSize() {
    return m_MediaFlagSize;
  }
  public boolean getMediaFlagPosition() {
    return m_MediaFlagPosition;
  }
  public float getMediaSoundVolume() {
    return m_MediaSoundVolume;
  }
  public long getMediaSoundDelay() {
    return m_MediaSoundDelay;
  }
  public boolean getMediaFlipHorizontally() {
    return m_MediaFlipHorizontally;
  }
  public boolean getMediaFlipVertically() {
    return m_MediaFlipVertically;
  }
  public double getMediaRotateValue() {
    return m_MediaRotateValue;
  }

}//class LiveShowMediaObjectDescription
