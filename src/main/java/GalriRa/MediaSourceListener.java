/*
 * Declares four callbacks for a listener of a MediaSource. Each one receives the source it
 * concerns. The invalid-file and opened callbacks also receive the media file, and the opened one
 * adds a section start and end as long values.
 */
package GalriRa;

import java.io.File;

//#############################################################################
//* interface MediaSourceListener
//---
public interface MediaSourceListener {

  public void eventMediaSourceInvalidFile(MediaSource p_MediaSource,
                                          File p_MediaFile);

  public void eventMediaSourceOpened(MediaSource p_MediaSource,
                                     File p_MediaFile,
                                     long p_SectionStart,
                                     long p_SectionEnd);

  public void eventMediaSourceClosing(MediaSource p_MediaSource);

  public void eventMediaSourceRefreshing(MediaSource p_MediaSource);

}//interface MediaSourceListener
