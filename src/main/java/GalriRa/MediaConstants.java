package GalriRa;

//#############################################################################
//* class MediaConstants
//---
public class MediaConstants {

//=============================================================================
  //* constants

  // task of the mediaserver on the network kernel and the server auto-detect
  public static final String MEDIASERVERTASKID   = "LiveShow_MediaServer";
  /**
   * Servers and clients find each other by these task strings, so both sides must use the same
   * values.
   */
  public static final String MEDIASERVERTASKNAME = "MediaServer";
  // default tcp port of the mediaserver (the udp port 15109 is used by the server auto-detect)
  public static final int    DEFAULT_SERVERPORT  = 15110;

}//class MediaConstants
