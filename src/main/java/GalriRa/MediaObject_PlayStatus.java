package GalriRa;

import java.io.Serializable;
import java.util.ArrayList;

//#############################################################################
//* class MediaObject_PlayStatus
//---
// Play status of a producer: a header for all objects and the status of each object.
public class MediaObject_PlayStatus implements Serializable {

  /**
   * Fixed so that serialized statuses stay readable after the class changes.
   */
  private static final long serialVersionUID = 1L;

//=============================================================================
  //* internal class members

  // milliseconds of one frame
  private double m_FrameTime;
  // the cursor
  private long m_FramePosition;
  private double m_VolumeFactor;
  // 0..1, the main player fades in while the pre player fades out
  private double m_FadeProgress;
  // true: the pre player is read
  private boolean m_ReadPreObject;
  /**
   * Looked up by ID with a linear search.
   */
  private ArrayList<ObjectPlayStatus> m_ObjectPlayStatuses;

//=============================================================================
  //* constructor

  public MediaObject_PlayStatus() {
    m_ObjectPlayStatuses = new ArrayList<ObjectPlayStatus>();
    // The header gets its defaults; m_ReadPreObject keeps false.
    copyHeader_From(null);
  }//MediaObject_PlayStatus

  /**
   * copy the header of the given playstatus
   * @param p_MediaObject_PlayStatus NULL gives the defaults
   */
  public void copyHeader_From(MediaObject_PlayStatus p_MediaObject_PlayStatus) {
    // Only the four header values are set; m_ReadPreObject and the object list stay as they are.
    // Defaults: 40 ms per frame (25 frames per second), position 0, volume 1, fade 1 (fade
    // complete).
    if (null == p_MediaObject_PlayStatus) {
      m_FrameTime     = 40.0d;
      m_FramePosition = 0;
      m_VolumeFactor  = 1.0d;
      m_FadeProgress  = 1.0d;
    } else {
      m_FrameTime     = p_MediaObject_PlayStatus.m_FrameTime;
      m_FramePosition = p_MediaObject_PlayStatus.m_FramePosition;
      m_VolumeFactor  = p_MediaObject_PlayStatus.m_VolumeFactor;
      m_FadeProgress  = p_MediaObject_PlayStatus.m_FadeProgress;
    }
  }//copyHeader_From()

  /**
   * get the playstatus of the object with the given id
   * @param p_ID
   * @return returns the found objectplaystatus or NULL
   */
  public ObjectPlayStatus getObjectPlayStatus(String p_ID) {
    // Linear search; a null p_ID finds nothing, but an element with a null ID makes this throw.
    for (int intObject = 0; intObject < m_ObjectPlayStatuses.size(); intObject++) {
      if (m_ObjectPlayStatuses.get(intObject).getID().equals(p_ID)) {
        return m_ObjectPlayStatuses.get(intObject);
      }
    }// for
    return null;
  }//getObjectPlayStatus()

  public void addObjectPlayStatus(ObjectPlayStatus p_ObjectPlayStatus) {
    // Duplicate IDs are not checked; getObjectPlayStatus returns the first one added.
    m_ObjectPlayStatuses.add(p_ObjectPlayStatus);
  }//addObjectPlayStatus()

//=============================================================================
  //* getter/setter

  public void setReadPreObject(boolean p_ReadPreObject) {
    m_ReadPreObject = p_ReadPreObject;
  }
  public double getFrameTime() {
    return m_FrameTime;
  }
  public long getFramePosition() {
    return m_FramePosition;
  }
  public void setFramePosition(long p_FramePosition) {
    m_FramePosition = p_FramePosition;
  }
  public double getVolumeFactor() {
    return m_VolumeFactor;
  }
  public double getFadeProgress() {
    // Example: stored 0.25 reads as 0.25 for the main player and as 0.75 for the pre player.
    return m_ReadPreObject ? 1.0d - m_FadeProgress : m_FadeProgress;
  }
  public void setFadeProgress(double p_FadeProgress) {
    m_FadeProgress = p_FadeProgress;
  }

//#############################################################################
  //* class ObjectPlayStatus
  //---
  // Play status of one object: two players, one of them the main player.
  public static class ObjectPlayStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private String m_ID;
    private ObjectPlayStatusPlayer m_ObjectPlayStatusPlayer_0;
    private ObjectPlayStatusPlayer m_ObjectPlayStatusPlayer_1;
    // index of the main player
    private int m_MainPlayerIndex;

    public ObjectPlayStatus() {
      this(null);
    }//ObjectPlayStatus

    public ObjectPlayStatus(String p_ID) {
      m_ID = p_ID;
      m_ObjectPlayStatusPlayer_0 = new ObjectPlayStatusPlayer(0);
      m_ObjectPlayStatusPlayer_1 = new ObjectPlayStatusPlayer(1);
      m_MainPlayerIndex = 0;
    }//ObjectPlayStatus

    /**
     * Copies into the players already held, so two statuses never share a player; null throws.
     */
    public void copyFrom(ObjectPlayStatus p_ObjectPlayStatus) {
      m_ID = p_ObjectPlayStatus.m_ID;
      m_ObjectPlayStatusPlayer_0.copyFrom(p_ObjectPlayStatus.m_ObjectPlayStatusPlayer_0);
      m_ObjectPlayStatusPlayer_1.copyFrom(p_ObjectPlayStatus.m_ObjectPlayStatusPlayer_1);
      m_MainPlayerIndex = p_ObjectPlayStatus.m_MainPlayerIndex;
    }//copyFrom()

    /**
     * set the playing flag of the main or the pre player
     * @param p_Playing
     * @param p_Pre true: the pre player
     */
    public void setIsPlaying(boolean p_Playing, boolean p_Pre) {
      if (p_Pre) {
        // The pre player is whichever player is not the main one.
        getObjectPlayStatusPlayer_Pre().setIsPlaying(p_Playing);
      } else {
        getObjectPlayStatusPlayer().setIsPlaying(p_Playing);
      }
    }//setIsPlaying()

    public String getID() {
      return m_ID;
    }
    public ObjectPlayStatusPlayer getObjectPlayStatusPlayer() {
      return (m_MainPlayerIndex == 0) ? m_ObjectPlayStatusPlayer_0 : m_ObjectPlayStatusPlayer_1;
    }
    public ObjectPlayStatusPlayer getObjectPlayStatusPlayer_Pre() {
      return (m_MainPlayerIndex == 0) ? m_ObjectPlayStatusPlayer_1 : m_ObjectPlayStatusPlayer_0;
    }
    public ObjectPlayStatusPlayer getObjectPlayStatusPlayer_0() {
      return m_ObjectPlayStatusPlayer_0;
    }
    public ObjectPlayStatusPlayer getObjectPlayStatusPlayer_1() {
      return m_ObjectPlayStatusPlayer_1;
    }

  }//class ObjectPlayStatus

//#############################################################################
  //* class ObjectPlayStatusPlayer
  //---
  // Play status of one player of an object.
  public static class ObjectPlayStatusPlayer implements Serializable {

    private static final long serialVersionUID = 1L;

    private int m_PlayerIndex;
    private long m_MediaPositionFrame;
    private double m_VolumeFactor;
    private double m_FadeFactor;
    private boolean m_IsPlaying;

    public ObjectPlayStatusPlayer(int p_PlayerIndex) {
      m_PlayerIndex        = p_PlayerIndex;
      m_MediaPositionFrame = 0;
      m_VolumeFactor       = 1.0d;
      m_FadeFactor         = 1.0d;
      m_IsPlaying          = false;
    }//ObjectPlayStatusPlayer

    public void copyFrom(ObjectPlayStatusPlayer p_ObjectPlayStatusPlayer) {
      // m_PlayerIndex is not copied, so each player keeps its own index of 0 or 1.
      m_MediaPositionFrame = p_ObjectPlayStatusPlayer.m_MediaPositionFrame;
      m_VolumeFactor       = p_ObjectPlayStatusPlayer.m_VolumeFactor;
      m_FadeFactor         = p_ObjectPlayStatusPlayer.m_FadeFactor;
      m_IsPlaying          = p_ObjectPlayStatusPlayer.m_IsPlaying;
    }//copyFrom()

    public int getPlayerIndex() {
      return m_PlayerIndex;
    }
    public long getMediaPositionFrame() {
      return m_MediaPositionFrame;
    }
    public void setMediaPositionFrame(long p_MediaPositionFrame) {
      m_MediaPositionFrame = p_MediaPositionFrame;
    }
    public double getVolumeFactor() {
      return m_VolumeFactor;
    }
    public double getFadeFactor() {
      return m_FadeFactor;
    }
    public boolean getIsPlaying() {
      return m_IsPlaying;
    }
    public void setIsPlaying(boolean p_IsPlaying) {
      m_IsPlaying = p_IsPlaying;
    }

  }//class ObjectPlayStatusPlayer

}//class MediaObject_PlayStatus
