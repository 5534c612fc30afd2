/*
 * Keeps two static registries of server-side media objects, selected by the producer string "vip"
 * or "jingle" and guarded by one shared lock, and gives each object a pooled copy of its
 * description, a media source and a pair of players. Construction does not register an object;
 * addMediaObject does that, and close unregisters it. A description arrives through the
 * constructor or changeLiveShowMediaObjectDescription. refreshLiveShowMediaObjectDescription then
 * copies it and finds the source by name on MediaServer. It either switches to that source, where
 * setMediaSource discards the old players and builds a new pair for the media type, or asks the
 * client to refresh or request the source. Play status from setMediaObject_PlayStatus is stored
 * under m_SyncPlayStatus, and refreshMediaPlayer pushes it to both players only after eventReady
 * has seen both report ready.
 */
package GalriRa;

import BrataTia.MediaServer_Client;

import LiveShowObjectPackage.SinglePropertyChangeSupport;

import MainPackage.MediaServer;

import MediaMessagePackage.MediaMessage_VideoAnanlyzerResult;

import MediaPlayerPackage.FFmpegVideoAnalyzer;
import MediaPlayerPackage.LiveShow_MediaPlayer;
import MediaPlayerPackage.LiveShow_MediaPlayer_Image;
import MediaPlayerPackage.LiveShow_MediaPlayer_Text;
import MediaPlayerPackage.LiveShow_MediaPlayer_Video_FFmpeg;

import SynchronizationPackage.LiveCloseSemaphore;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;

//#############################################################################
//* class MediaObject_Server
//---
public class MediaObject_Server implements MediaSourceListener, LiveShow_MediaPlayer.MediaPlayerListener {

//=============================================================================
  //* static members
  //
  // normal objects
  public static ArrayList<MediaObject_Server> s_MediaObjects_VIP = new ArrayList<MediaObject_Server>();
  // jingle objects
  public static ArrayList<MediaObject_Server> s_MediaObjects_Jingle = new ArrayList<MediaObject_Server>();
  // synchronize mediaobjects
  public static final Object s_SyncMediaObjects = new Object();

//=============================================================================
  //* static methods
  /**
   * add the given mediaobject
   * @param p_Producer
   * @param p_MediaObject_Server
   * @return returns true when successfully added
   */
  public static boolean addMediaObject(String p_Producer,
                                       MediaObject_Server p_MediaObject_Server) {
    // A null producer or object is rejected before the lock is taken, and false means nothing was
    // stored.
    if (null == p_Producer) {
      return false;
    }
    if (null == p_MediaObject_Server) {
      return false;
    }
    ArrayList<MediaObject_Server> o_MediaObject_Servers = null;
    // synchronized
    synchronized (s_SyncMediaObjects) {
      // Only the exact, case-sensitive strings "vip" and "jingle" select a list. Any other
      // producer reaches the default branch and makes the method return false.
      switch (p_Producer) {
        case "vip" : {
          o_MediaObject_Servers = s_MediaObjects_VIP;
          break;
        }
        case "jingle" : {
          o_MediaObject_Servers = s_MediaObjects_Jingle;
          break;
        }
        default : {
          o_MediaObject_Servers = null;
          break;
        }
      }
      if (null == o_MediaObject_Servers) {
        return false;
      }
      // contains compares with equals, which this class does not override here, so the same
      // instance is never stored twice. A repeated add still reports success, so calling it twice
      // is harmless.
      if (o_MediaObject_Servers.contains(p_MediaObject_Server)) {
        return true;
      }
      // The add happens inside the lock, so lookups and copies running at the same time never see
      // a half-changed list.
      o_MediaObject_Servers.add(p_MediaObject_Server);
    }// synchronized
    // return the result
    return true;
  }//addMediaObject()

  /**
   * remove the given mediaobject
   * @param p_Producer
   * @param p_MediaObject_Server
   * @return returns true when successfully removed
   */
  public static boolean removeMediaObject(String p_Producer,
                                          MediaObject_Server p_MediaObject_Server) {
    // Uses the same argument and producer rules as addMediaObject: a null argument or an unknown
    // producer gives false.
    if (null == p_Producer) {
      return false;
    }
    if (null == p_MediaObject_Server) {
      return false;
    }
    ArrayList<MediaObject_Server> o_MediaObject_Servers = null;
    // synchronized
    synchronized (s_SyncMediaObjects) {
      switch (p_Producer) {
        case "vip" : {
          o_MediaObject_Servers = s_MediaObjects_VIP;
          break;
        }
        case "jingle" : {
          o_MediaObject_Servers = s_MediaObjects_Jingle;
          break;
        }
        default : {
          o_MediaObject_Servers = null;
          break;
        }
      }
      if (null == o_MediaObject_Servers) {
        return false;
      }
      // ArrayList.remove drops the first equal entry. The method returns true even when the object
      // was not in the list; only null arguments or an unknown producer give false.
      o_MediaObject_Servers.remove(p_MediaObject_Server);
    }// synchronized
    // return the result
    return true;
  }//removeMediaObject()

  /**
   * get the mediaobject selected by the given producer and the given id
   * @param p_Producer
   * @param p_ID
   * @return returns the found mediaobject or NULL
   */
  public static MediaObject_Server getMediaObject_Server(String p_Producer,
                                                         String p_ID) {
    // A null ID or producer returns null before any lock is taken.
    if (null == p_ID) {
      return null;
    }
    if (null == p_Producer) {
      return null;
    }
    // synchronized
    synchronized (s_SyncMediaObjects) {
      // select the mediaobjects array list
      ArrayList<MediaObject_Server> o_MediaObject_Servers;
      switch (p_Producer) {
        case "vip" : {
          o_MediaObject_Servers = s_MediaObjects_VIP;
          break;
        }
        case "jingle" : {
          o_MediaObject_Servers = s_MediaObjects_Jingle;
          break;
        }
        default : {
          o_MediaObject_Servers = null;
          break;
        }
      }
      if (null == o_MediaObject_Servers) {
        return null;
      }
      // Linear scan under the lock, and the first object whose description ID equals p_ID is
      // returned. An object that has been closed reports a null ID from getID, so it can never
      // match.
      for (int intObject = 0; intObject < o_MediaObject_Servers.size(); intObject++) {
        MediaObject_Server o_MediaObject_Server = o_MediaObject_Servers.get(intObject);
        // Null entries take the empty branch and are skipped.
        if (o_MediaObject_Server == null) {
        } else {
          // is one of the IDs the same?
          if (p_ID.equals(o_MediaObject_Server.getID())) {
            return o_MediaObject_Server;
          }
        }// if
      }// for
    }// synchronized
    // return not found
    return null;
  }//getMediaObject_Server()

  /**
   * get a copy list of all mediaobjects on the server - depending on the producer
   * @param p_Producer
   * @return returns a copy list of all mediaobjects on the server
   */
  public static ArrayList<MediaObject_Server> getMediaObjects_Server_Copy(String p_Producer) {
    // synchronized
    synchronized (s_SyncMediaObjects) {
      // Each case builds a new list sized to the registry and fills it while holding the lock.
      // Callers can then iterate without the lock, and later adds or removes do not change their
      // copy, though the entries are the same objects. A producer other than "vip" or "jingle"
      // falls out of the switch and gets null rather than an empty list.
      switch (p_Producer) {
        case "vip" : {
          ArrayList<MediaObject_Server> o_MediaObject_Servers = new ArrayList<MediaObject_Server>(s_MediaObjects_VIP.size());
          o_MediaObject_Servers.addAll(s_MediaObjects_VIP);
          return o_MediaObject_Servers;
        }// case
        case "jingle" : {
          ArrayList<MediaObject_Server> o_MediaObject_Servers = new ArrayList<MediaObject_Server>(s_MediaObjects_Jingle.size());
          o_MediaObject_Servers.addAll(s_MediaObjects_Jingle);
          return o_MediaObject_Servers;
        }// case
      }// switch
    }// synchronized
    // return not found
    return null;
  }//getMediaObjects_Server_Copy()

  /**
   * get a copy arraylist of mediaobjects on the server by the given filename
   * @param p_FileName
   * @return returns a copy arraylist of mediaobjects on the server by the given filename
   */
  public static ArrayList<MediaObject_Server> getMediaObject_Servers_Copy_ByFile(String p_FileName) {
    // The result is always a new list and may be empty. VIP matches come first, then jingle
    // matches, each in registry order.
    ArrayList<MediaObject_Server> o_MediaObject_Servers = new ArrayList<MediaObject_Server>();
    // loop over the mediaobjects
    synchronized (s_SyncMediaObjects) {
      // VIPs
      for (int intObject = 0; intObject < s_MediaObjects_VIP.size(); intObject++) {
        MediaObject_Server o_MediaObject_Server = s_MediaObjects_VIP.get(intObject);
        if (o_MediaObject_Server != null) {
          MediaSource o_MediaSource = o_MediaObject_Server.getMediaSource();
          if (o_MediaSource != null) {
            // Exact, case-sensitive comparison with the source's file name. Objects that currently
            // have no source are skipped.
            if (o_MediaSource.getFileName().equals(p_FileName)) {
              o_MediaObject_Servers.add(o_MediaObject_Server);
            }
          }// if
        }// if
      }// for
      // Jingles
      for (int intObject = 0; intObject < s_MediaObjects_Jingle.size(); intObject++) {
        MediaObject_Server o_MediaObject_Server = s_MediaObjects_Jingle.get(intObject);
        if (o_MediaObject_Server != null) {
          MediaSource o_MediaSource = o_MediaObject_Server.getMediaSource();
          if (o_MediaSource != null) {
            if (o_MediaSource.getFileName().equals(p_FileName)) {
              o_MediaObject_Servers.add(o_MediaObject_Server);
            }
          }// if
        }// if
      }// for
    }// synchronized
    // return the list
    return o_MediaObject_Servers;
  }//getMediaObject_Servers_Copy_ByFile()

//=============================================================================
  //* constants
  //
  // property value for close

  public final static String PROP_CLOSED = "mediaobjectClosed";

//=============================================================================
  //* internal class members

  // mediaserver_client
  private MediaServer_Client m_MediaServer_Client;
  // producer
  private String m_Producer;
  // livemediaobjectdescription
  private LiveShowMediaObjectDescription m_LiveShowMediaObjectDescription;
  // liveclosesemaphore
  private LiveCloseSemaphore m_LiveCloseSemaphore;
  // listener handling
  private SinglePropertyChangeSupport m_PropertyChangeSupport;

  // mediasource
  private MediaSource m_MediaSource;
  // mediaplayer
  private LiveShow_MediaPlayer m_LiveShow_MediaPlayer_0;
  /**
   * Each ready flag is set only by eventReady for the player it belongs to. Both are cleared by
   * eventClose and whenever the players are discarded. refreshMediaPlayer drives the players only
   * while both flags are true.
   */
  private boolean m_LiveShow_MediaPlayer_0_Ready;
  // mediaplayer
  private LiveShow_MediaPlayer m_LiveShow_MediaPlayer_1;
  /**
   * Player 1 mirrors player 0. Both always come from the same source and receive the same layout
   * settings.
   */
  private boolean m_LiveShow_MediaPlayer_1_Ready;

  // playstatus from mediaserver_client
  private MediaObject_PlayStatus m_MediaObject_PlayStatus;
  // playstatus for this mediaobject
  private MediaObject_PlayStatus.ObjectPlayStatus m_ObjectPlayStatus;
  // playstatus sync
  private final Object m_SyncPlayStatus = new Object();

//=============================================================================
  //* constructor

  /**
   * constructor gets the producer and the livemediaobjectdescription
   * @param p_MediaServer_Client
   * @param p_Producer
   * @param p_LiveShowMediaObjectDescription
   */
  public MediaObject_Server(MediaServer_Client p_MediaServer_Client,
                            String p_Producer,
                            LiveShowMediaObjectDescription p_LiveShowMediaObjectDescription) {
    // init the members
    initMembers();

    // The client may be null. Every later use checks it first, so such an object can still play
    // but sends no analyzer messages, refresh requests or download requests.
    m_MediaServer_Client = p_MediaServer_Client;
    m_Producer = p_Producer;
    // The argument is copied into the pooled instance from initMembers, so the caller keeps its
    // own description. Later changes must go through changeLiveShowMediaObjectDescription.
    m_LiveShowMediaObjectDescription.copyFrom(p_LiveShowMediaObjectDescription);
    // init the playstatus
    m_ObjectPlayStatus.getObjectPlayStatusPlayer_0().setMediaPositionFrame(m_LiveShowMediaObjectDescription.getFrameStartOffset());
    // Player 1 gets the same start frame as player 0 above, so whichever player a status later
    // targets starts at the description's start offset.
    m_ObjectPlayStatus.getObjectPlayStatusPlayer_1().setMediaPositionFrame(m_LiveShowMediaObjectDescription.getFrameStartOffset());
  }//MediaObject_Server

  /**
   * init the members
   */
  private void initMembers() {
    // The description comes from a pool and is handed back with close(true) in close(), so nobody
    // should keep using it after close. The semaphore is labelled with the class's simple name.
    m_LiveShowMediaObjectDescription      = LiveShowMediaObjectDescription.poolGet();
    m_PropertyChangeSupport               = new SinglePropertyChangeSupport(this);
    m_LiveCloseSemaphore                  = new LiveCloseSemaphore(getClass().getSimpleName());

    // There is no source and no player until setMediaSource runs. With both ready flags false,
    // refreshMediaPlayer does nothing until both new players report ready.
    m_MediaSource      = null;
    m_LiveShow_MediaPlayer_0      = null;
    m_LiveShow_MediaPlayer_0_Ready = false;
    m_LiveShow_MediaPlayer_1      = null;
    m_LiveShow_MediaPlayer_1_Ready = false;
    // Both play-status objects belong to this instance. Incoming status is copied into them, never
    // stored by reference.
    m_MediaObject_PlayStatus      = new MediaObject_PlayStatus();
    m_ObjectPlayStatus            = new MediaObject_PlayStatus.ObjectPlayStatus();
  }//initMembers()

//=============================================================================
  //* close

  public void close() {
    // When the close section cannot be entered, this call returns at once without touching any
    // state.
    if (!m_LiveCloseSemaphore.enterCloseSection()) {
      return;
    }

    // The object is unregistered first, so ID lookups stop finding it before teardown. Listeners
    // are then told with this object as the old value and null as the new one, while they are
    // still attached.
    removeMediaObject(m_Producer, this);

    // property changed event
    m_PropertyChangeSupport.firePropertyChange(PROP_CLOSED,
                                               this,
                                               null);
    // remove mediasource
    setMediaSource(null);

    // remove listeners
    m_PropertyChangeSupport.clear();

    // remove objects to the pool
    m_LiveShowMediaObjectDescription.close(true);
    // Once this field is null, getID returns null and the body of
    // refreshLiveShowMediaObjectDescription is skipped.
    m_LiveShowMediaObjectDescription                             = null;

    // The close section is left only after every resource above has been released.
    m_LiveCloseSemaphore.leaveCloseSection();
  }//close()

//=============================================================================
  //* set the mediasource

  public void setMediaSource(MediaSource p_MediaSource) {
    // The same-instance check runs before the worker section is entered. Passing the current
    // source again keeps the existing players and their ready state.
    if (m_MediaSource == p_MediaSource) {
      // no further work
      return;
    }

    // If the worker section is refused, the current source and players stay as they are.
    if (!m_LiveCloseSemaphore.enterWorkerSection()) {
      return;
    }

    // The old source is unregistered (listener and reference) before its players are closed. The
    // reference removal here pairs with addReference below, so a source that is replaced loses
    // exactly this object's reference.
    MediaSource o_MediaSource = m_MediaSource;
    if (o_MediaSource != null) {
      o_MediaSource.removeMediaSourceListener(this);
      o_MediaSource.removeReference(this, false);
      // delete the players
      LiveShow_MediaPlayer o_LiveShow_MediaPlayer = m_LiveShow_MediaPlayer_0;
      if (o_LiveShow_MediaPlayer != null) {
        o_LiveShow_MediaPlayer.removeMediaPlayerListener(this);
        // Each player has its listener removed first, so events raised by these calls no longer
        // reach this object. It is then set to zero fade, zero volume, position 0 and not playing
        // before being closed.
        o_LiveShow_MediaPlayer.setPlayStatus(0.0f, 0.0f, 0, false, false);
        o_LiveShow_MediaPlayer.close();
        // reset ready flag
        m_LiveShow_MediaPlayer_0_Ready = false;
        // !!! delete the player !!!
        m_LiveShow_MediaPlayer_0 = null;
      }
      // Player 1 goes through the same detach, silence and close sequence, and its flag and field
      // are cleared.
      o_LiveShow_MediaPlayer = m_LiveShow_MediaPlayer_1;
      if (o_LiveShow_MediaPlayer != null) {
        o_LiveShow_MediaPlayer.removeMediaPlayerListener(this);
        o_LiveShow_MediaPlayer.setPlayStatus(0.0f, 0.0f, 0, false, false);
        o_LiveShow_MediaPlayer.close();
        // reset ready flag
        m_LiveShow_MediaPlayer_1_Ready = false;
        // !!! delete the player !!!
        m_LiveShow_MediaPlayer_1 = null;
      }
    }

    // The new source is stored even when it is null. A null source leaves this object with no
    // players.
    m_MediaSource = p_MediaSource;
    // create a new player for this mediasource
    o_MediaSource = m_MediaSource;
    LiveShowMediaObjectDescription o_LiveShowMediaObjectDescription = m_LiveShowMediaObjectDescription;

    if (null == o_LiveShowMediaObjectDescription) {
      o_LiveShowMediaObjectDescription.setMediaType(-1);
    }
    // The listener lets eventMediaSourceClosing drop the source later. The reference is removed
    // again when the source is replaced.
    if (o_MediaSource != null) {
      o_MediaSource.addMediaSourceListener(this);
      o_MediaSource.addReference(this);

      // switch media type: 1001 image, 1002 video, 1003 text
      if (o_LiveShowMediaObjectDescription.getMediaType() == 1001) {
        // Image and text players come from pools, while video players are built new each time. A
        // media type other than the three codes handled here gets no players, so the ready flags
        // stay false and refreshMediaPlayer never drives anything.
        m_LiveShow_MediaPlayer_0 = LiveShow_MediaPlayer_Image.poolGet(o_MediaSource);
        m_LiveShow_MediaPlayer_0.setName("Image 0");
        m_LiveShow_MediaPlayer_0.setIndex(0);
        m_LiveShow_MediaPlayer_1 = LiveShow_MediaPlayer_Image.poolGet(o_MediaSource);
        m_LiveShow_MediaPlayer_1.setName("Image 1");
        m_LiveShow_MediaPlayer_1.setIndex(1);

      } else if (o_LiveShowMediaObjectDescription.getMediaType() == 1002) {
        // Analysis runs only when it is switched on globally, the source's own type is also 1002,
        // and the source has not been analyzed yet.
        if (MediaSource.s_VideoAnalyzer_ON) {
          // video-analyzing - started at first MediaObject with this mediasource
          if (   (o_MediaSource.getMediaType() == 1002)
              && (!o_MediaSource.getVideoAnalyzed())
           ) {
            // analyzeVideo is called synchronously inside the worker section, so setMediaSource
            // waits for it to finish.
            FFmpegVideoAnalyzer.VideoAnalyzerResult o_VideoAnalyzerResult = FFmpegVideoAnalyzer.analyzeVideo(o_MediaSource.getFile(),
                                                                                                              "liveSHOW_Media");
            // The flag is set whatever the result, so other objects that share this source skip
            // analysis even when the video was reported bad.
            o_MediaSource.setVideoAnalyzed(true);
            // Only a failed analysis is sent to the client, stamped with the configured server
            // name. A good result is not reported.
            if (!o_VideoAnalyzerResult.getVideoOK()) {
              if (m_MediaServer_Client != null) {
                o_VideoAnalyzerResult.setComputerName(MediaServer.getMediaServer_Configuration().getServerName());
                MediaMessage_VideoAnanlyzerResult o_MediaMessage = new MediaMessage_VideoAnanlyzerResult(o_VideoAnalyzerResult);
                m_MediaServer_Client.sendMessage(o_MediaMessage);
              }
            }
          }// if start video-analyzing
        }
        // Both video players wrap the same source object.
        m_LiveShow_MediaPlayer_0 = new LiveShow_MediaPlayer_Video_FFmpeg(o_MediaSource);
        m_LiveShow_MediaPlayer_0.setName("Video 0");
        m_LiveShow_MediaPlayer_0.setIndex(0);
        m_LiveShow_MediaPlayer_1 = new LiveShow_MediaPlayer_Video_FFmpeg(o_MediaSource);
        m_LiveShow_MediaPlayer_1.setName("Video 1");
        m_LiveShow_MediaPlayer_1.setIndex(1);

      } else if (o_LiveShowMediaObjectDescription.getMediaType() == 1003) {
        m_LiveShow_MediaPlayer_0 = LiveShow_MediaPlayer_Text.poolGet(o_MediaSource);
        m_LiveShow_MediaPlayer_0.setName("Text 0");
        m_LiveShow_MediaPlayer_0.setIndex(0);
        m_LiveShow_MediaPlayer_1 = LiveShow_MediaPlayer_Text.poolGet(o_MediaSource);
        m_LiveShow_MediaPlayer_1.setName("Text 1");
        m_LiveShow_MediaPlayer_1.setIndex(1);
      }// if
      // init the players
      refreshLiveShowMediaObjectDescription(m_LiveShowMediaObjectDescription);
      // add listener
      LiveShow_MediaPlayer o_LiveShow_MediaPlayer = m_LiveShow_MediaPlayer_0;
      // Before this, the refresh call has already pushed the stored description's layout into the
      // new players. Each player now reports through eventReady, and both draw on the one media
      // surface panel from MediaServer's frame.
      if (o_LiveShow_MediaPlayer != null) {
        o_LiveShow_MediaPlayer.addMediaPlayerListener(this);
        // set the mediasurface
        o_LiveShow_MediaPlayer.setLiveShow_MediaSurface(MediaServer.getJFrame_MediaSurface().getJPanel_MediaSurface());
      }
      o_LiveShow_MediaPlayer = m_LiveShow_MediaPlayer_1;
      if (o_LiveShow_MediaPlayer != null) {
        o_LiveShow_MediaPlayer.addMediaPlayerListener(this);
        // set the mediasurface
        o_LiveShow_MediaPlayer.setLiveShow_MediaSurface(MediaServer.getJFrame_MediaSurface().getJPanel_MediaSurface());
      }

    }// if

    // Every path that entered the worker section reaches this leave.
    m_LiveCloseSemaphore.leaveWorkerSection();
  }//setMediaSource()

//=============================================================================
  //* change the livemediaobjectdescription

  public void changeLiveShowMediaObjectDescription(LiveShowMediaObjectDescription p_LiveShowMediaObjectDescription) {
    // A null description is ignored. Otherwise the refresh runs inside this worker section and
    // enters its own worker section nested within it.
    if (p_LiveShowMediaObjectDescription == null) {
      return;
    }
    if (!m_LiveCloseSemaphore.enterWorkerSection()) {
      return;
    }
    refreshLiveShowMediaObjectDescription(p_LiveShowMediaObjectDescription);
    m_LiveCloseSemaphore.leaveWorkerSection();
  }//changeLiveShowMediaObjectDescription()


//=============================================================================
  //* get the mediasource

  public MediaSource getMediaSource() {
    // Read without any lock, and null when there is no source.
    return m_MediaSource;
  }//getMediaSource()

//=============================================================================
  //* mediaplayer listener interface
  //

  @Override
  public void eventReady(LiveShow_MediaPlayer p_LiveShow_MediaPlayer, boolean p_MediaReady) {
    // Events are matched to players by identity. An event from a player this object no longer
    // holds changes neither flag.
    if (!m_LiveCloseSemaphore.enterWorkerSection()) {
      return;
    }
    if (m_LiveShow_MediaPlayer_0 == p_LiveShow_MediaPlayer) {
      m_LiveShow_MediaPlayer_0_Ready = p_MediaReady;
    }
    if (m_LiveShow_MediaPlayer_1 == p_LiveShow_MediaPlayer) {
      m_LiveShow_MediaPlayer_1_Ready = p_MediaReady;
    }

    // Example: player 0 reports true and only its flag is set, so nothing happens. Then player 1
    // reports true, both flags hold, and the stored status is pushed at once. Any later ready
    // event repeats the push while both flags stay true.
    if ((m_LiveShow_MediaPlayer_0_Ready) && (m_LiveShow_MediaPlayer_1_Ready)) {
      // both players are ready, play possible
      refreshMediaPlayer();
    }
    m_LiveCloseSemaphore.leaveWorkerSection();
  }//eventReady()

  //---

  @Override
  public void eventError(LiveShow_MediaPlayer p_LiveShow_MediaPlayer,
                         String p_ErrorString) {
  }//eventError()

  //---

  @Override
  public void eventClose(LiveShow_MediaPlayer p_LiveShow_MediaPlayer) {
    // A close from either player clears both flags, so neither player is driven until both report
    // ready again. This method does not use the semaphore.
    m_LiveShow_MediaPlayer_0_Ready = false;
    m_LiveShow_MediaPlayer_1_Ready = false;
  }//eventClose()

//=============================================================================
  //* property listener interface
  //

  public void addPropertyChangeListener(PropertyChangeListener p_PropertyChangeListener) {
    // Null listeners are ignored. A non-null listener is notified once with PROP_CLOSED when close
    // runs, and then removed by clear().
    if (p_PropertyChangeListener == null) {
      return;
    }
    m_PropertyChangeSupport.addPropertyChangeListener(p_PropertyChangeListener);
  }//addPropertyChangeListener()

  //---

  public void removePropertyChangeListener(PropertyChangeListener p_PropertyChangeListener) {
    if (p_PropertyChangeListener == null) {
      return;
    }
    m_PropertyChangeSupport.removePropertyChangeListener(p_PropertyChangeListener);
  }//removePropertyChangeListener()

//=============================================================================
  //* getter/setter

  /**
   * get the mediaserver_client
   * @return returns the mediaserver_client
   */
  public MediaServer_Client getMediaServer_Client() {
    return m_MediaServer_Client;
  }//getMediaServer_Client()

  /**
   * get the liveshowmediaobjectdescription
   * @return returns the liveshowmediaobjectdescription
   */
  public LiveShowMediaObjectDescription getLiveShowMediaObjectDescription() {
    // Returns the internal pooled instance, not a copy, and null after close.
    return m_LiveShowMediaObjectDescription;
  }//getLiveShowMediaObjectDescription()

  /**
   * get the id
   * @return returns the id
   */
  public String getID() {
    // The field is read once into a local, so a close that nulls it between the check and the call
    // cannot change which object is used.
    LiveShowMediaObjectDescription o_LiveShowMediaObjectDescription = m_LiveShowMediaObjectDescription;
    if (null == o_LiveShowMediaObjectDescription) {
      return null;
    }
    return o_LiveShowMediaObjectDescription.getID();
  }//getID()

  /**
   * get the producer
   * @return returns the producer
   */
  public String getProducer() {
    return m_Producer;
  }//getProducer()

  /**
   * check the position is inside the bounds of the livemediaobjectdescription
   * @param p_FramePosition
   * @return returns true when the position is inside the bounds of the livemediaobjectdescription
   */
  public boolean isCursorPositionInside(long p_FramePosition) {
    // The range is half-open. Example: start 100 and length 50 give true for positions 100 to 149,
    // while 150 gives false. A length of 0 never matches.
    if (   (p_FramePosition < (m_LiveShowMediaObjectDescription.getFrameStart() + m_LiveShowMediaObjectDescription.getFrameLength()))
        && (p_FramePosition >= m_LiveShowMediaObjectDescription.getFrameStart())
       ) {
      return true;
    }
    return false;
  }//isCursorPositionInside()

//=============================================================================
  //* set the playstatus

  /**
   * refresh the mediaplayers
   */
  public void refreshMediaPlayer() {
    if (!m_LiveCloseSemaphore.enterWorkerSection()) {
      return;
    }
    // The players and the client are read into locals once, so both passes below use the same
    // objects.
    LiveShow_MediaPlayer o_LiveShow_MediaPlayer_0 = m_LiveShow_MediaPlayer_0;
    LiveShow_MediaPlayer o_LiveShow_MediaPlayer_1 = m_LiveShow_MediaPlayer_1;
    MediaServer_Client o_MediaServer_Client = m_MediaServer_Client;

    // Only player 0 is null-checked. Player 1's flag can become true only through eventReady
    // matching m_LiveShow_MediaPlayer_1, and the flags are cleared whenever the players are
    // discarded.
    if ((o_LiveShow_MediaPlayer_0 != null) && (m_LiveShow_MediaPlayer_0_Ready) && (m_LiveShow_MediaPlayer_1_Ready)) {
      // refresh the mediaobject play status
      MediaObject_PlayStatus.ObjectPlayStatusPlayer o_ObjectPlayStatusPlayer;
      long longPositionMilliseconds;
      float floatFadeFactor, floatSoundVolume;
      boolean boolIsPlaying;
      // get the pre playstatus-player
      synchronized (m_SyncPlayStatus) {
        // The pre flag is set on the shared status before the first pass reads from it and cleared
        // before the second. Both passes read inside m_SyncPlayStatus, so
        // setMediaObject_PlayStatus cannot replace the data halfway through a pass.
        m_MediaObject_PlayStatus.setReadPreObject(true);
        // get the pre playstatus-player
        o_ObjectPlayStatusPlayer = this.m_ObjectPlayStatus.getObjectPlayStatusPlayer_Pre();
        // set the data
        longPositionMilliseconds = (long) ((o_ObjectPlayStatusPlayer.getMediaPositionFrame() * m_MediaObject_PlayStatus.getFrameTime()) + 0.5d);
        // The fade multiplies the global volume factor, the fade progress, the player status
        // volume factor and its fade factor. Example: 1.0 × 0.5 × 0.8 × 1.0 = 0.4.
        floatFadeFactor  = (float) (m_MediaObject_PlayStatus.getVolumeFactor() * m_MediaObject_PlayStatus.getFadeProgress() * o_ObjectPlayStatusPlayer.getVolumeFactor() * o_ObjectPlayStatusPlayer.getFadeFactor());
        // Sound volume starts from player 0's configured volume for both passes and uses only fade
        // progress and the status fade factor, not the volume factors.
        floatSoundVolume = (float) (o_LiveShow_MediaPlayer_0.getSoundVolume()               * m_MediaObject_PlayStatus.getFadeProgress() * o_ObjectPlayStatusPlayer.getFadeFactor());

        // With a client present, the main transparency and main sound volume scale the result.
        // Example: fade 0.4 with transparency 0.5 becomes 0.2. Without a client the values are
        // passed on unscaled.
        if (o_MediaServer_Client != null) {
          // modify with the mainmastervalues
          floatFadeFactor  *= o_MediaServer_Client.getMainTransparency();
          floatSoundVolume *= o_MediaServer_Client.getMainSoundVolume();
        }

        boolIsPlaying = o_ObjectPlayStatusPlayer.getIsPlaying();
      }// synchronized

      // The player index in the status decides which of the two players receives these values. The
      // cursor check uses the shared frame position and is made outside the lock.
      if (o_ObjectPlayStatusPlayer.getPlayerIndex() == 0) {
        o_LiveShow_MediaPlayer_0.setPlayStatus(floatFadeFactor,
                                               floatSoundVolume,
                                               longPositionMilliseconds,
                                               boolIsPlaying,
                                               isCursorPositionInside(m_MediaObject_PlayStatus.getFramePosition()));
      } else {
        o_LiveShow_MediaPlayer_1.setPlayStatus(floatFadeFactor,
                                               floatSoundVolume,
                                               longPositionMilliseconds,
                                               boolIsPlaying,
                                               isCursorPositionInside(m_MediaObject_PlayStatus.getFramePosition()));
      }

      // get the main playstatus-player
      synchronized (m_SyncPlayStatus) {
        // The second pass reads the main player status and is sent after the pre one. If both name
        // the same index, the main values are the ones that remain on that player.
        m_MediaObject_PlayStatus.setReadPreObject(false);
        // get the main playstatus-player
        o_ObjectPlayStatusPlayer = this.m_ObjectPlayStatus.getObjectPlayStatusPlayer();
        // set the data
        longPositionMilliseconds = (long) ((o_ObjectPlayStatusPlayer.getMediaPositionFrame() * m_MediaObject_PlayStatus.getFrameTime()) + 0.5d);
        floatFadeFactor  = (float) (m_MediaObject_PlayStatus.getVolumeFactor() * m_MediaObject_PlayStatus.getFadeProgress() * o_ObjectPlayStatusPlayer.getVolumeFactor() * o_ObjectPlayStatusPlayer.getFadeFactor());
        floatSoundVolume = (float) (o_LiveShow_MediaPlayer_0.getSoundVolume()               * m_MediaObject_PlayStatus.getFadeProgress() * o_ObjectPlayStatusPlayer.getFadeFactor());

        if (o_MediaServer_Client != null) {
          // modify with the mainmastervalues
          floatFadeFactor  *= o_MediaServer_Client.getMainTransparency();
          floatSoundVolume *= o_MediaServer_Client.getMainSoundVolume();
        }

        boolIsPlaying = o_ObjectPlayStatusPlayer.getIsPlaying();
      }// synchronized
      if (o_ObjectPlayStatusPlayer.getPlayerIndex() == 0) {
        o_LiveShow_MediaPlayer_0.setPlayStatus(floatFadeFactor,
                                               floatSoundVolume,
                                               longPositionMilliseconds,
                                               boolIsPlaying,
                                               isCursorPositionInside(m_MediaObject_PlayStatus.getFramePosition()));
      } else {
        o_LiveShow_MediaPlayer_1.setPlayStatus(floatFadeFactor,
                                               floatSoundVolume,
                                               longPositionMilliseconds,
                                               boolIsPlaying,
                                               isCursorPositionInside(m_MediaObject_PlayStatus.getFramePosition()));
      }
    }
    // The worker section is left whether or not the players were driven.
    m_LiveCloseSemaphore.leaveWorkerSection();
  }//refreshMediaPlayer()

  /**
   * refresh the livemediaobjectdescription
   * @param p_LiveShowMediaObjectDescription
   */
  public void refreshLiveShowMediaObjectDescription(LiveShowMediaObjectDescription p_LiveShowMediaObjectDescription) {
    // A null description, or one with no source name, changes nothing.
    if (p_LiveShowMediaObjectDescription == null) {
      return;
    }//if
    if (p_LiveShowMediaObjectDescription.getSourceName() == null) {
      // sourcename must be set
      return;
    }//if
    if (!m_LiveCloseSemaphore.enterWorkerSection()) {
      return;
    }

    // get nullcheck
    LiveShowMediaObjectDescription o_LiveShowMediaObjectDescription = m_LiveShowMediaObjectDescription;
    // After close this field is null, so the whole body is skipped.
    if (o_LiveShowMediaObjectDescription != null) {
      // copy the data from the given livemediaobjectdescription
      o_LiveShowMediaObjectDescription.copyFrom(p_LiveShowMediaObjectDescription);

      // The lookup uses the name just copied in. A switch is considered only when the source found
      // differs from the current one.
      MediaSource o_MediaSource = MediaServer.getMediaSource(o_LiveShowMediaObjectDescription.getSourceName());
      if (o_MediaSource != m_MediaSource) {
        // source-name changed
        if (o_MediaSource != null) {
          // A different source is adopted only when its checksum equals the requested one.
          // setMediaSource then rebuilds the players and calls this method again with the stored
          // description, so the worker section is left here before the early return.
          if (o_MediaSource.getCheckSum().equals(p_LiveShowMediaObjectDescription.getCheckSum())) {
            // use the found mediasource
            setMediaSource(o_MediaSource);
            m_LiveCloseSemaphore.leaveWorkerSection();
            return;
          }
        } else {
          // save the new liveshowmediaobjectdescription
          m_LiveShowMediaObjectDescription.setSourceName(p_LiveShowMediaObjectDescription.getSourceName());
          m_LiveShowMediaObjectDescription.setSourceString(p_LiveShowMediaObjectDescription.getSourceString());
          // source not found,
          //  the clients must check the mediasource to refresh the mediaserver,
          //  else a request (ask to download from clients) is not possible
          if (m_MediaServer_Client != null) {
            m_MediaServer_Client.checkMediaObject_MediaSource(this);
          }
        }//if
      }//if
      o_MediaSource = m_MediaSource;
      // A checksum mismatch falls through to here with the old source still set. A current source
      // of another name, or no source at all, goes to the request branch.
      if ((o_MediaSource != null) && o_MediaSource.getFileName().equals(p_LiveShowMediaObjectDescription.getSourceName())) {
        // If the current source's checksum differs from the requested one, the client is asked to
        // refresh the source from the given source string. A source of another name is requested below.
        if (!o_MediaSource.getCheckSum().equals(p_LiveShowMediaObjectDescription.getCheckSum())) {
          if (m_MediaServer_Client != null) {
            // use the ask to download methods from mediaserver_client
            m_MediaServer_Client.refreshMediaSource(o_MediaSource,
                                                    p_LiveShowMediaObjectDescription.getSourceString(),
                                                    p_LiveShowMediaObjectDescription.getCheckSum());
          }
        }
      } else if (m_MediaServer_Client != null) {
        // check the requested
        MediaServer.RequestMediaSource o_RequestMediaSource = MediaServer.getRequestMediaSource(p_LiveShowMediaObjectDescription.getSourceName());
        if (o_RequestMediaSource == null) {
          o_RequestMediaSource = new MediaServer.RequestMediaSource(p_LiveShowMediaObjectDescription.getSourceName());
        }
        o_RequestMediaSource.addMediaObject(this);
        // use the ask to download methods from mediaserver_client
        o_RequestMediaSource.requestMediaSource(m_MediaServer_Client,
                                                p_LiveShowMediaObjectDescription.getSourceName(),
                                                p_LiveShowMediaObjectDescription.getSourceString());
      }//if

      // set to mediaplayer
      LiveShow_MediaPlayer o_LiveShow_MediaPlayer = m_LiveShow_MediaPlayer_0;
      // The layout and sound settings from the stored description go to both players, even while a
      // new source is still pending. Without players this is skipped.
      if (o_LiveShow_MediaPlayer != null) {
        o_LiveShow_MediaPlayer.setZOrder(o_LiveShowMediaObjectDescription.getMediaZOrder());
        o_LiveShow_MediaPlayer.setRelativePositionSize(o_LiveShowMediaObjectDescription.getMediaRelativePositionSize());
        o_LiveShow_MediaPlayer.setAnchor(o_LiveShowMediaObjectDescription.getMediaAnchor());
        o_LiveShow_MediaPlayer.setFlagAspect(o_LiveShowMediaObjectDescription.getMediaFlagAspect());
        o_LiveShow_MediaPlayer.setFlagSize(o_LiveShowMediaObjectDescription.getMediaFlagSize());
        o_LiveShow_MediaPlayer.setFlagPosition(o_LiveShowMediaObjectDescription.getMediaFlagPosition());
        o_LiveShow_MediaPlayer.setSoundVolume(o_LiveShowMediaObjectDescription.getMediaSoundVolume());
        o_LiveShow_MediaPlayer.setSoundDelay(o_LiveShowMediaObjectDescription.getMediaSoundDelay());
        o_LiveShow_MediaPlayer.setFlipHorizontally(o_LiveShowMediaObjectDescription.getMediaFlipHorizontally());
        o_LiveShow_MediaPlayer.setFlipVertically(o_LiveShowMediaObjectDescription.getMediaFlipVertically());
        o_LiveShow_MediaPlayer.setRotateValue(o_LiveShowMediaObjectDescription.getMediaRotateValue());
      }
      o_LiveShow_MediaPlayer = m_LiveShow_MediaPlayer_1;
      if (o_LiveShow_MediaPlayer != null) {
        o_LiveShow_MediaPlayer.setZOrder(o_LiveShowMediaObjectDescription.getMediaZOrder());
        o_LiveShow_MediaPlayer.setRelativePositionSize(o_LiveShowMediaObjectDescription.getMediaRelativePositionSize());
        o_LiveShow_MediaPlayer.setAnchor(o_LiveShowMediaObjectDescription.getMediaAnchor());
        o_LiveShow_MediaPlayer.setFlagAspect(o_LiveShowMediaObjectDescription.getMediaFlagAspect());
        o_LiveShow_MediaPlayer.setFlagSize(o_LiveShowMediaObjectDescription.getMediaFlagSize());
        o_LiveShow_MediaPlayer.setFlagPosition(o_LiveShowMediaObjectDescription.getMediaFlagPosition());
        o_LiveShow_MediaPlayer.setSoundVolume(o_LiveShowMediaObjectDescription.getMediaSoundVolume());
        o_LiveShow_MediaPlayer.setSoundDelay(o_LiveShowMediaObjectDescription.getMediaSoundDelay());
        o_LiveShow_MediaPlayer.setFlipHorizontally(o_LiveShowMediaObjectDescription.getMediaFlipHorizontally());
        o_LiveShow_MediaPlayer.setFlipVertically(o_LiveShowMediaObjectDescription.getMediaFlipVertically());
        o_LiveShow_MediaPlayer.setRotateValue(o_LiveShowMediaObjectDescription.getMediaRotateValue());
      }
    }//if
    // This leave matches the entry above on every path except the early return after a source
    // switch, which leaves on its own.
    m_LiveCloseSemaphore.leaveWorkerSection();
  }//refreshLiveShowMediaObjectDescription()

//=============================================================================
  //* mediasourcelistener interface

  @Override
  public void eventMediaSourceInvalidFile(MediaSource p_MediaSource,
                                          File p_MediaFile) {
  }//eventMediaSourceInvalidFile()

  //---

  @Override
  public void eventMediaSourceOpened(MediaSource p_MediaSource,
                                     File p_MediaFile,
                                     long p_SectionStart,
                                     long p_SectionEnd) {
  }//eventMediaSourceOpened()

  //---

  @Override
  public void eventMediaSourceClosing(MediaSource p_MediaSource) {
    // When the source closes, this object drops it and its players. It stays registered and keeps
    // its description, so a later refresh can attach a new source.
    setMediaSource(null);
  }//eventMediaSourceClosing()

  //---

  @Override
  public void eventMediaSourceRefreshing(MediaSource p_MediaSource) {
  }//eventMediaSourceRefreshing()

//=============================================================================
  //* setMediaObject_PlayStatus()

  /**
   * use the given mediaobject_playstatus to init playstatus of this mediaobject
   * @param p_MediaObject_PlayStatus
   */
  public void setMediaObject_PlayStatus(MediaObject_PlayStatus p_MediaObject_PlayStatus) {
    // boolChanged decides whether the players are driven after the lock is released.
    boolean boolChanged = false;

    if (!m_LiveCloseSemaphore.enterWorkerSection()) {
      return;
    }

    // For "vip" the header is always replaced from the incoming status. If the status has no entry
    // for this object's ID, both setIsPlaying variants are set to false, so the players are
    // stopped rather than left in their old state.
    if ("vip".equals(m_Producer)) {
      // rebuild a new objectplaystatus - reset to use the header from the server
      // synchronized
      // get the screenobject playstatus selected by id
      MediaObject_PlayStatus.ObjectPlayStatus o_ObjectPlayStatus = null;
      synchronized (m_SyncPlayStatus) {
        m_MediaObject_PlayStatus.copyHeader_From(p_MediaObject_PlayStatus);
        if (p_MediaObject_PlayStatus != null) {
          // Entries are found by this object's description ID.
          o_ObjectPlayStatus = p_MediaObject_PlayStatus.getObjectPlayStatus(m_LiveShowMediaObjectDescription.getID());
        }
        if (o_ObjectPlayStatus == null) {
          // give the default data, and stop playing
          m_ObjectPlayStatus.setIsPlaying(false, false);
          m_ObjectPlayStatus.setIsPlaying(false, true);
        } else {
          m_ObjectPlayStatus.copyFrom(o_ObjectPlayStatus);
        }
        boolChanged = true;
      }// synchronized
      // set the playstatus to the players
      if (boolChanged) {
        // refreshMediaPlayer runs after the m_SyncPlayStatus block because it takes that lock
        // itself. It enters a nested worker section.
        refreshMediaPlayer();
      }
    } else if ("jingle".equals(m_Producer)) {
      // copy the given playstatus - ignore the new status
      //  when the mediaobject is not in the received playstatus
      // synchronized
      // get the screenobject playstatus selected by id
      MediaObject_PlayStatus.ObjectPlayStatus o_ObjectPlayStatus = null;
      // For "jingle" both the header and this object's status are kept unchanged unless the
      // incoming status has an entry for this ID. Only then are both copied and the players
      // refreshed.
      synchronized (m_SyncPlayStatus) {
        if (p_MediaObject_PlayStatus != null) {
          o_ObjectPlayStatus = p_MediaObject_PlayStatus.getObjectPlayStatus(m_LiveShowMediaObjectDescription.getID());
          if (o_ObjectPlayStatus != null) {
            m_MediaObject_PlayStatus.copyHeader_From(p_MediaObject_PlayStatus);
            m_ObjectPlayStatus.copyFrom(o_ObjectPlayStatus);
            boolChanged = true;
          }// if
        }
      }// synchronized
      // set the playstatus to the players
      if (boolChanged) {
        refreshMediaPlayer();
      }
    }// if

    // A producer other than "vip" or "jingle" changes no status and only leaves the worker
    // section.
    m_LiveCloseSemaphore.leaveWorkerSection();
  }//setMediaObject_PlayStatus()

}//class MediaObject_Server
