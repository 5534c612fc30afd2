package BrataTia;

import ClientPackage.LiveDBClient;

import MainPackage.MediaServer;

import MediaMessagePackage.MediaMessage_AddLiveShowMediaObject;
import MediaMessagePackage.MediaMessage_MainSoundVolume;
import MediaMessagePackage.MediaMessage_MainTransparency;
import MediaMessagePackage.MediaMessage_MediaObjectChanged;
import MediaMessagePackage.MediaMessage_MediaServerInfo;
import MediaMessagePackage.MediaMessage_PlayStatus;
import MediaMessagePackage.MediaMessage_RefreshMediaSource_Error;
import MediaMessagePackage.MediaMessage_RemoveLiveShowMediaObject;
import MediaMessagePackage.MediaMessage_Sweep;

import GalriRa.LiveShowMediaObjectDescription;
import GalriRa.MediaObject_PlayStatus;
import GalriRa.MediaObject_Server;
import GalriRa.MediaSource;

import ServerKernelPackage.LiveDBServerKernel;

import SocketManagementPackage.LiveDBStream;

import SocketMessagePackage.LiveDBMessageStreamCancel;
import SocketMessagePackage.LiveDBMessageStreamInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class MediaServer_Client
{
    // ****************************************************************
    // Members:
    private LiveDBClient m_LiveDBClient;
    // LiveDBClient of this class
    private File m_StreamOutputFile;
    // File, that receives data of current incoming stream
    private FileOutputStream m_FileOutputStream;
    // FileOutputStream belonging to m_StreamOutputFile
    private float m_MainTransparency;
    // Main transparency of all picture media objects
    private float m_MainSoundVolume;
    // Main sound volume of all video media objects


    // *****************************************************************
    // Constructors, Destructors and Initialization:
    /*=================================================================
    Constructor
    =================================================================*/
    public MediaServer_Client(LiveDBClient p_LiveDBClient)
    {
        // Defaults are set before the client is stored. Transparency and volume both start at 1.0.
        initMembers();
        m_LiveDBClient = p_LiveDBClient;
    }


    /*=================================================================
    Assign all class members begin creating a new object
    =================================================================*/
    private void initMembers()
    {
        m_MainTransparency = 1.0f;
        m_MainSoundVolume = 1.0f;
    }


    /*=================================================================
    Do all necessary steps to close this media server client
    =================================================================*/
    public void close()
    {
        // Deregisters from the media controller first, so no new work is routed to this client
        // while its objects are being closed.
        MediaController o_MediaController = MediaServer.getMediaServer_Communication().getMediaController();
        if (o_MediaController != null)
            o_MediaController.removeMediaServer_Client(this);

        closeMediaObjects();
    }


    /*=================================================================
    Close all media objects of this client
    =================================================================*/
    public void closeMediaObjects()
    {
        // Close vip objects
        ArrayList<MediaObject_Server> o_MediaObject_Servers = MediaObject_Server.getMediaObjects_Server_Copy("vip");
        if (o_MediaObject_Servers != null)
            for (int intObject = o_MediaObject_Servers.size() - 1; intObject >= 0; intObject--)
            {
                MediaObject_Server o_MediaObject_Server = o_MediaObject_Servers.get(intObject);
                if (o_MediaObject_Server != null)
                    if (o_MediaObject_Server.getMediaServer_Client() == this)
                        o_MediaObject_Server.close();
            }

        // Close jingles
        o_MediaObject_Servers = MediaObject_Server.getMediaObjects_Server_Copy("jingle");
        if (o_MediaObject_Servers != null)
            for (int intObject = o_MediaObject_Servers.size() - 1; intObject >= 0; intObject--)
            {
                MediaObject_Server o_MediaObject_Server = o_MediaObject_Servers.get(intObject);
                if (o_MediaObject_Server != null)
                    if (o_MediaObject_Server.getMediaServer_Client() == this)
                        o_MediaObject_Server.close();
            }
    }


    // ****************************************************************
    // Communication:
    public LiveDBClient getLiveDBClient()
    {return m_LiveDBClient;}


    /*=================================================================
    Return the directory of stored MediaServer files for a given media message
    * Parameters:
        p_MediaType = given media message type
    * Returned value: File representing the directory of media files, null if invalid
    =================================================================*/
    public File getDirectory(int p_MediaType)
    {
        // Stays null for any type code other than the three listed, and calculateMediaFile treats
        // that null as invalid input.
        File o_Directory = null;
        // 1001 = image, 1002 = video, 1003 = text
        if (p_MediaType == 1001)
            o_Directory = MediaServer.getMediaServerDirectory_Images();
        else
            if (p_MediaType == 1002)
                o_Directory = MediaServer.getMediaServerDirectory_Videos();
        else
                if (p_MediaType == 1003)
                    o_Directory = MediaServer.getMediaServerDirectory_Text();

        return o_Directory;
    }


    /*=================================================================
    Get the corresponding file for a given media file name
    * Parameters:
        p_MediaType = type of the given media message (image, video or text)
        p_FileName = file name of the requested MediaServer file
    * Returned value: the corresponding file or null if invalid
    =================================================================*/
    public File calculateMediaFile(int p_MediaType, String p_FileName)
    {
        // Returns null for a null name, for a media type other than 1001, 1002 or 1003, or for a
        // name that resolves outside its directory. Every caller has to handle null.
        if (p_FileName == null)
            return null;

        File o_Directory = getDirectory(p_MediaType);
        if (o_Directory == null)
            return null;

        // The file name comes from the remote client and may contain path segments. The result is
        // therefore kept only if it still resolves inside the media directory.
        File o_MediaFile = new File(o_Directory.getAbsolutePath()+File.separator+p_FileName);
        if (!isInsideDirectory(o_Directory, o_MediaFile))
            return null;

        return o_MediaFile;
    }


    /*=================================================================
    Check whether a given file lies inside a given directory
    * Parameters:
        p_Directory = given base directory
        p_File = given file
    * Returned value: true if the file lies inside the directory
    =================================================================*/
    private boolean isInsideDirectory(File p_Directory, File p_File)
    {
        try
        {
            String stringDirectory = p_Directory.getCanonicalPath();
            String stringFile = p_File.getCanonicalPath();
            // Both paths are canonicalized, so "..", "." and symbolic links are resolved before
            // the prefix test. Without this, a name such as "../x" would pass a plain string check
            // while pointing outside the media directory.
            if (!stringDirectory.endsWith(File.separator))
                stringDirectory = stringDirectory + File.separator;
            return stringFile.startsWith(stringDirectory);
        }
        catch (IOException ex)
        {
            // When canonicalization fails, the file counts as outside, so calculateMediaFile
            // returns null rather than a path it could not verify.
            return false;
        }
    }


    /*=================================================================
    Send a given MediaMessage to the remote MediaClient over the network
    * Parameters:
        p_Message = given message object to send to the client
    =================================================================*/
    public void sendMessage(Serializable p_Message)
    {
        if (p_Message == null)
            return;

        if (m_LiveDBClient == null)
            return;

        m_LiveDBClient.sendMessage(p_Message);
    }


    /*=================================================================
    Parse an received MessageAddLiveShowMediaObject
    * Parameters:
        p_LiveDBClient = calling client, has to be the same as m_LiveDBClient
        p_MediaMessage_AddLiveShowMediaObject = message received from the client
    =================================================================*/
    public void parseAddLiveShowMediaObject(LiveDBClient p_LiveDBClient, MediaMessage_AddLiveShowMediaObject p_MediaMessage_AddLiveShowMediaObject)
    {
        if (p_LiveDBClient == null)
            return;

        if (p_MediaMessage_AddLiveShowMediaObject == null)
            return;

        LiveShowMediaObjectDescription o_LiveShowMediaObjectDescription = p_MediaMessage_AddLiveShowMediaObject.getLiveShowMediaObjectDescription();
        if (o_LiveShowMediaObjectDescription == null)
            return;

        // Add the new media object to the table of all media objects
        MediaObject_Server o_MediaObject_Server = MediaObject_Server.getMediaObject_Server(o_LiveShowMediaObjectDescription.getProducer(), o_LiveShowMediaObjectDescription.getID());
        if (o_MediaObject_Server == null)
        {
            o_MediaObject_Server = new MediaObject_Server(this, o_LiveShowMediaObjectDescription.getProducer(), o_LiveShowMediaObjectDescription);
            // If the new object cannot be registered, for example because the producer/ID pair is
            // already taken, it is closed and dropped. Nothing after that runs.
            if (!MediaObject_Server.addMediaObject(o_MediaObject_Server.getProducer(), o_MediaObject_Server))
            {
                o_MediaObject_Server.close();
                o_MediaObject_Server = null;
            }
        }
        if (o_MediaObject_Server == null)
            return;

        // Try to get the MediaSource of the media object
        checkMediaObject_MediaSource(o_MediaObject_Server);
    }


    /*=================================================================
    Check whether the MediaSource of the given media object is available, if not, request it from the client and assign it to the object if possible
    * Parameters:
        p_MediaObject_Server = MediaObject_Server object of this media object
    =================================================================*/
    public void checkMediaObject_MediaSource(MediaObject_Server p_MediaObject_Server)
    {
        if (p_MediaObject_Server == null)
            return;

        // Get the media source of the media object
        LiveShowMediaObjectDescription o_LiveShowMediaObjectDescription = p_MediaObject_Server.getLiveShowMediaObjectDescription();
        if (o_LiveShowMediaObjectDescription == null)
            return;

        // Without a source name there is nothing to look up or request, and the object is left
        // without a media source.
        if (o_LiveShowMediaObjectDescription.getSourceName() == null)
            return;

        // Check whether the media source is already available
        MediaSource o_MediaSource = MediaServer.getMediaSource(o_LiveShowMediaObjectDescription.getSourceName());
        if (o_MediaSource != null)
        {
            // Media source is available
            p_MediaObject_Server.setMediaSource(o_MediaSource);

            // Refresh this media source in case it is outdated
            refreshMediaSource(o_MediaSource, o_LiveShowMediaObjectDescription.getSourceString(), o_LiveShowMediaObjectDescription.getCheckSum());
        }
        else
        {
            // MediaSource is not available: Request it from the client now
            MediaServer.RequestMediaSource o_RequestMediaSource = MediaServer.getRequestMediaSource(o_LiveShowMediaObjectDescription.getSourceName());
            // One request object per source name is reused. Several media objects that need the
            // same missing file wait on a single transfer.
            if (o_RequestMediaSource == null)
                o_RequestMediaSource = new MediaServer.RequestMediaSource(o_LiveShowMediaObjectDescription.getSourceName());

            o_RequestMediaSource.addMediaObject(p_MediaObject_Server);
            o_RequestMediaSource.requestMediaSource(this,  o_LiveShowMediaObjectDescription.getSourceName(), o_LiveShowMediaObjectDescription.getSourceString());
        }
    }


    /*=================================================================
    Parse a received MediaMessage_RefreshMediaSource_Error from the client and handle the problem that the requested media source was refused
    * Parameters:
        p_LiveDBClient = the client calling this function
        p_MediaMessage_RefreshMediaSource_Error = the received MediaMessage_RefreshMediaSource_Error
    =================================================================*/
    public void parseRefreshMediaSource_Error(LiveDBClient p_LiveDBClient, MediaMessage_RefreshMediaSource_Error p_MediaMessage_RefreshMediaSource_Error)
    {
        if (p_LiveDBClient == null)
            return;

        if (p_MediaMessage_RefreshMediaSource_Error == null)
            return;

        // Get the old media source
        int intMediaType = MediaSource.autoDetectMediaType(p_MediaMessage_RefreshMediaSource_Error.getFileName());
        File o_OldMediaSourceFile = calculateMediaFile(intMediaType, p_MediaMessage_RefreshMediaSource_Error.getFileName());
        MediaSource.getMediaSource(o_OldMediaSourceFile);

        // Report transferring error
        MediaServer.RequestMediaSource o_RequestMediaSource = MediaServer.getRequestMediaSource(p_MediaMessage_RefreshMediaSource_Error.getFileName());
        if (o_RequestMediaSource != null)
        {
            // Ends any pending request for this file as an error, so the media objects waiting on
            // it stop waiting.
            o_RequestMediaSource.setStreamEnd(false, false, true);
        }
    }


    /*=================================================================
    Refresh the given MediaSource, if necessary
    * Parameters:
        p_MediaSource = given media source to check
        p_OriginalPath = path of the media source on the graphical client
        p_OriginalCheckSum = CheckSum of the media source on the graphical client
    =================================================================*/
    public void refreshMediaSource(MediaSource p_MediaSource, String p_OriginalPath, String p_OriginalCheckSum)
    {
        if (p_MediaSource == null)
            return;

        if (p_OriginalPath == null)
            return;

        if (p_OriginalCheckSum == null)
            return;

        // Get checksum of the MediaSource file
        String stringNewCheckSum = p_MediaSource.getCheckSum();

        // Check whether the file is still unchanged
        if ((stringNewCheckSum != null) && (stringNewCheckSum.equals(p_OriginalCheckSum)))
            return;

        // Get RequestMediaSource for this file
        MediaServer.RequestMediaSource o_RequestMediaSource = MediaServer.getRequestMediaSource(p_MediaSource.getFileName());
        // Reuses a pending request for the same file name if one exists.
        if (o_RequestMediaSource == null)
            o_RequestMediaSource = new MediaServer.RequestMediaSource(p_MediaSource.getFileName());

        // The media source is outdated: Request a new copy from the client
        o_RequestMediaSource.requestMediaSource(this,  p_MediaSource.getFileName(), p_OriginalPath);
    }


    /*=================================================================
    Parse an received MessageRemoveLiveShowMediaObject
    * Parameters:
        p_LiveDBClient = calling client, has to be the same as m_LiveDBClient
        p_MediaMessage_RemoveLiveShowMediaObject = message received from the client
    =================================================================*/
    public void parseRemoveLiveShowMediaObject(LiveDBClient p_LiveDBClient, MediaMessage_RemoveLiveShowMediaObject p_MediaMessage_RemoveLiveShowMediaObject)
    {
        if (p_LiveDBClient == null)
            return;

        if (p_MediaMessage_RemoveLiveShowMediaObject == null)
            return;

        LiveShowMediaObjectDescription o_LiveShowMediaObjectDescription = p_MediaMessage_RemoveLiveShowMediaObject.getLiveShowMediaObjectDescription();
        if (o_LiveShowMediaObjectDescription == null)
            return;

        // Objects are found by producer and ID alone. The ID must match the one sent with the add
        // message.
        MediaObject_Server o_MediaObject_Server = MediaObject_Server.getMediaObject_Server(o_LiveShowMediaObjectDescription.getProducer(), o_LiveShowMediaObjectDescription.getID());
        if (o_MediaObject_Server == null)
            return;

        // Close this media object
        o_MediaObject_Server.close();
    }


    /*=================================================================
    Parse a MessageMediaObjectChanged received from the MediaClient and apply the changes to client's object displayed on the server
    * Parameters:
        p_LiveDBClient = the client, from which the message was send
        p_MediaMessage_MediaObjectChanged = the MessageMediaObjectChanged received from the client
    =================================================================*/
    public void parseMessageMediaObjectChanged(LiveDBClient p_LiveDBClient, MediaMessage_MediaObjectChanged p_MediaMessage_MediaObjectChanged)
    {
        if (p_LiveDBClient == null)
            return;

        if (p_MediaMessage_MediaObjectChanged == null)
            return;

        LiveShowMediaObjectDescription o_LiveShowMediaObjectDescription = p_MediaMessage_MediaObjectChanged.getLiveShowMediaObjectDescription();
        if (o_LiveShowMediaObjectDescription == null)
            return;

        // A change message for an object that has not been added is ignored.
        MediaObject_Server o_MediaObject_Server = MediaObject_Server.getMediaObject_Server(o_LiveShowMediaObjectDescription.getProducer(), o_LiveShowMediaObjectDescription.getID());
        if (o_MediaObject_Server == null)
            return;

        // Apply the changed properties
        o_MediaObject_Server.changeLiveShowMediaObjectDescription(o_LiveShowMediaObjectDescription);
    }


    /*=================================================================
    Parse an received MessagePlayStatus
    * parameters:
        p_LiveDBClient = calling client, has to be the same as m_LiveDBClient
        p_MediaMessage_PlayStatus = message received from the client
    =================================================================*/
    public void parseMessagePlayStatus(LiveDBClient p_LiveDBClient, MediaMessage_PlayStatus p_MediaMessage_PlayStatus)
    {
        if (p_LiveDBClient == null)
            return;

        if (p_MediaMessage_PlayStatus == null)
            return;

        // Change the play status of all media objects of the producer
        String stringProducer = p_MediaMessage_PlayStatus.getProducer();
        ArrayList<MediaObject_Server> o_MediaObject_Servers = MediaObject_Server.getMediaObjects_Server_Copy(stringProducer);
        // An unknown producer yields null, and then nothing changes.
        if (o_MediaObject_Servers == null)
            return;

        // Apply the message's main play status to all media objects
        MediaObject_PlayStatus o_MediaObject_PlayStatus = p_MediaMessage_PlayStatus.getObjectPlayStatus_0();
        // Every object of the named producer receives status 0 from the message, whichever client
        // owns the object.
        for (int intObject = 0; intObject < o_MediaObject_Servers.size(); intObject++)
        {
            MediaObject_Server o_MediaObject_Server = o_MediaObject_Servers.get(intObject);

            if (o_MediaObject_Server != null)
                o_MediaObject_Server.setMediaObject_PlayStatus(o_MediaObject_PlayStatus);
        }
    }


    /*=================================================================
    Parse an received MessageMainTransparency
    * parameters:
        p_LiveDBClient = calling client, has to be the same as m_LiveDBClient
        p_MediaMessage_MainTransparency = message received from the client
    =================================================================*/
    public void parseMessageMainTransparency(LiveDBClient p_LiveDBClient, MediaMessage_MainTransparency p_MediaMessage_MainTransparency)
    {
        if (p_LiveDBClient == null)
            return;

        if (p_MediaMessage_MainTransparency == null)
            return;

        // Set the given main transparency
        setMainTransparency(p_MediaMessage_MainTransparency.getMainTransparency());
    }


    /*=================================================================
    Set the main transparency
    * parameters:
        p_MainTransparency = given main transparency
    =================================================================*/
    public void setMainTransparency(float p_MainTransparency)
    {
        // Clamped to the range 0.0 to 1.0. For example, 1.5 becomes 1.0 and -0.2 becomes 0.0.
        if (p_MainTransparency < 0.0f)
            p_MainTransparency = 0.0f;
        if (p_MainTransparency > 1.0f)
            p_MainTransparency = 1.0f;

        // An unchanged value returns early, so the media players are not refreshed needlessly. The
        // comparison uses the clamped value.
        if (m_MainTransparency == p_MainTransparency)
            return;

        m_MainTransparency = p_MainTransparency;

        // Notify all media objects of a new main transparency
        // Change vip objects
        ArrayList<MediaObject_Server> o_MediaObject_Servers = MediaObject_Server.getMediaObjects_Server_Copy("vip");
        if (o_MediaObject_Servers != null)
            for (int intObject = o_MediaObject_Servers.size() - 1; intObject >= 0; intObject--)
            {
                MediaObject_Server o_MediaObject_Server = o_MediaObject_Servers.get(intObject);
                if (o_MediaObject_Server != null)
                    if (o_MediaObject_Server.getMediaServer_Client() == this)
                        o_MediaObject_Server.refreshMediaPlayer();
            }

        // Change jingles
        o_MediaObject_Servers = MediaObject_Server.getMediaObjects_Server_Copy("jingle");
        if (o_MediaObject_Servers != null)
            for (int intObject = o_MediaObject_Servers.size() - 1; intObject >= 0; intObject--)
            {
                MediaObject_Server o_MediaObject_Server = o_MediaObject_Servers.get(intObject);
                if (o_MediaObject_Server != null)
                    if (o_MediaObject_Server.getMediaServer_Client() == this)
                        o_MediaObject_Server.refreshMediaPlayer();
            }
    }


    /*=================================================================
    Return the main transparency
    * returned value: current main transparency
    =================================================================*/
    public float getMainTransparency()
    {return m_MainTransparency;}


    /*=================================================================
    Parse an received MessageMainSoundVolume
    * parameters:
        p_LiveDBClient = calling client, has to be the same as m_LiveDBClient
        p_MediaMessage_MainSoundVolume = message received from the client
    =================================================================*/
    public void parseMessageMainSoundVolume(LiveDBClient p_LiveDBClient, MediaMessage_MainSoundVolume p_MediaMessage_MainSoundVolume)
    {
        if (p_LiveDBClient == null)
            return;

        // Set the given main sound volume
        setMainSoundVolume(p_MediaMessage_MainSoundVolume.getMainSoundVolume());
    }


    /*=================================================================
    Set the main sound volume
    * parameters:
        p_MainSoundVolume = given main sound volume
    =================================================================*/
    public void setMainSoundVolume(float p_MainSoundVolume)
    {
        // Clamped to the range 0.0 to 1.0, in the same way as transparency.
        if (p_MainSoundVolume < 0.0f)
            p_MainSoundVolume = 0.0f;
        if (p_MainSoundVolume > 1.0f)
            p_MainSoundVolume = 1.0f;

        // Returns early when the clamped volume is unchanged.
        if (m_MainSoundVolume == p_MainSoundVolume)
            return;

        m_MainSoundVolume = p_MainSoundVolume;

        // Notify all media objects of a new main sound volume
        // Change vip objects
        ArrayList<MediaObject_Server> o_MediaObject_Servers = MediaObject_Server.getMediaObjects_Server_Copy("vip");
        if (o_MediaObject_Servers != null)
            for (int intObject = o_MediaObject_Servers.size() - 1; intObject >= 0; intObject--)
            {
                MediaObject_Server o_MediaObject_Server = o_MediaObject_Servers.get(intObject);
                if (o_MediaObject_Server != null)
                    if (o_MediaObject_Server.getMediaServer_Client() == this)
                        o_MediaObject_Server.refreshMediaPlayer();
            }

        // Change jingles
        o_MediaObject_Servers = MediaObject_Server.getMediaObjects_Server_Copy("jingle");
        if (o_MediaObject_Servers != null)
            for (int intObject = o_MediaObject_Servers.size() - 1; intObject >= 0; intObject--)
            {
                MediaObject_Server o_MediaObject_Server = o_MediaObject_Servers.get(intObject);
                if (o_MediaObject_Server != null)
                    if (o_MediaObject_Server.getMediaServer_Client() == this)
                        o_MediaObject_Server.refreshMediaPlayer();
            }
    }


    /*=================================================================
    Return the main sound volume
    * returned value: current main sound volume
    =================================================================*/
    public float getMainSoundVolume()
    {return m_MainSoundVolume;}


    /*=================================================================
    Send a MediaMessage_MediaServerInfo to the client
    =================================================================*/
    public void sendMediaServerInfo()
    {
        // Get a MediaMessage_MediaServerInfo object with all necessary information about the MediaServer
        MediaMessage_MediaServerInfo o_MediaMessage_MediaServerInfo = new MediaMessage_MediaServerInfo(MediaServer.getJFrame_MediaSurface().getSize());

        // Send the created object to the client
        sendMessage(o_MediaMessage_MediaServerInfo);
    }


    /*=================================================================
    Parse a received MessageSweep
    * Parameters:
        p_LiveDBClient = the client calling this method
        p_MediaMessage_Sweep = the received MessageSweep from this client
    =================================================================*/
    public void parseMessageSweep(LiveDBClient p_LiveDBClient, MediaMessage_Sweep p_MediaMessage_Sweep)
    {
        // Nothing to do
    }


    /*=================================================================
    Parse an received MessageIncomingStreamStart
    * Parameters:
        p_LiveDBClient = the sender of the message
        p_IncomingStream = new incoming stream
        p_StreamInfo = received LiveDBMessageStreamInfo defining the detailed information of the stream to create
    =================================================================*/
    public void parseMessageIncomingStreamStart(LiveDBClient p_LiveDBClient, LiveDBStream p_IncomingStream, LiveDBMessageStreamInfo p_StreamInfo)
    {
        // Stream messages are accepted only from the client this object belongs to. Any other
        // sender is ignored without a reply.
        if (p_LiveDBClient != m_LiveDBClient)
            return;

        // Streams that the kernel handles internally carry no media file, so none is created for
        // them here.
        if (p_StreamInfo.getInternalHandled() == true)
            return;

        // Calculate the file for storing the media file of the incoming stream
        String stringFileName = p_StreamInfo.getRemark();
        // The stream's remark is used as the target file name. Its data type chooses the
        // directory, for example 1002 selects the video directory.
        File o_StreamFile = calculateMediaFile(p_StreamInfo.getDataType(), stringFileName);

        // Get the corresponding RequestMediaSource object
        MediaServer.RequestMediaSource o_RequestMediaSource = MediaServer.getRequestMediaSource(stringFileName);

        // Error if the stream file could not be calculated
        if (o_StreamFile == null)
        {
            // Clears any earlier target, so a later stream-end cleanup cannot delete a file from a
            // previous transfer.
            m_StreamOutputFile = null;

            String stringCancelRemark = "Could not create file: "+stringFileName;
            // The sender is always told about the refusal. Any pending request for this file is
            // then ended with cancelled and error both set, so it does not wait forever.
            cancelStream(p_IncomingStream, p_StreamInfo.getStreamID(), stringFileName, stringCancelRemark);

            // Error handling for RequestMediaSource
            if (o_RequestMediaSource != null)
            {
                o_RequestMediaSource.setStreamException(new Exception(stringCancelRemark));
                o_RequestMediaSource.setStreamEnd(false, true, true);}

            return;
        }

        // File already exists? It should be deleted
        if (o_StreamFile.exists() == true)
        {
            boolean boolDeleted = false;

            try
            {
                boolDeleted = o_StreamFile.delete();}
            catch (Exception ex)
            {
                boolDeleted = false;}

            if (boolDeleted == false)
            {
                String stringCancelRemark = "Could not delete old file: "+stringFileName;
                cancelStream(p_IncomingStream, p_StreamInfo.getStreamID(), stringFileName, stringCancelRemark);

                // Error handling for RequestMediaSource
                if (o_RequestMediaSource != null)
                {
                    o_RequestMediaSource.setStreamException(new Exception(stringCancelRemark));
                    o_RequestMediaSource.setStreamEnd(false, true, true);}

                return;
            }
        }

        // Store the file for handling the incoming stream
        m_StreamOutputFile = o_StreamFile;

        // Open the FileOutputStream for writing the contents of incoming stream
        m_FileOutputStream = null;
        try
        {
            // Opening the file or creating the kernel stream can throw. Either failure cancels the
            // stream and reports the exception to the request.
            m_FileOutputStream = new FileOutputStream(m_StreamOutputFile);

            // Now create the according incoming stream
            LiveDBServerKernel.createIncomingStream(p_LiveDBClient, p_StreamInfo, m_FileOutputStream);
        }
        catch (Exception ex)
        {
            // A file that is open already is closed and deleted, as for an aborted stream
            try
            {
                if (m_FileOutputStream != null)
                {
                    m_FileOutputStream.close();
                    m_StreamOutputFile.delete();
                }}
            catch (Exception exClose)
            {}

            cancelStream(p_IncomingStream, p_StreamInfo.getStreamID(), stringFileName, ex.getMessage());

            // Error handling for RequestMediaSource
            if (o_RequestMediaSource != null)
            {
                o_RequestMediaSource.setStreamException(ex);
                o_RequestMediaSource.setStreamEnd(false, true, true);
            }

            return;
        }

        // Start now the receipt of the incoming stream
        if (o_RequestMediaSource != null)
            o_RequestMediaSource.setStreamStarted();
    }


    /*=================================================================
    Cancel the stream
    * Parameters:
        p_IncomingStream = corresponding incoming stream connected used for sending a LiveDBMessageStreamCancel
                             Note: This parameter may be null, then the message is sent directly to the client of this object
        p_StreamID = corresponding unique ID of the stream to cancel
        p_FileName = name of the file transferred by this stream
        p_CancelRemark = remark string for canceling the stream
    =================================================================*/
    public void cancelStream(LiveDBStream p_IncomingStream, String p_StreamID, String p_FileName, String p_CancelRemark)
    {
        // With a stream object, the cancel goes through that stream. Without one (null), a
        // LiveDBMessageStreamCancel carrying the stream ID is sent straight to the client.
        if (p_IncomingStream != null)
            p_IncomingStream.cancel(p_CancelRemark);
        else
        {
            LiveDBMessageStreamCancel o_LiveDBMessageStreamCancel = new LiveDBMessageStreamCancel(p_StreamID, p_CancelRemark);
            sendMessage(o_LiveDBMessageStreamCancel);}
    }


    /*=================================================================
    Parse an received MessageIncomingStreamEnd
    * Parameters:
        p_LiveDBClient = the sender of the message
        p_IncomingStream = incoming stream, whose stream end is parsed
        p_EndOfStream = if this is the regular end of stream, then this value is true
        p_Cancelled = if this stream got canceled, then this value is true
        p_Error = if this stream was interrupted by an error, then this value is true
        p_CancelRemark = remark for canceling the stream
    =================================================================*/
    public void parseMessageIncomingStreamEnd(LiveDBClient p_LiveDBClient, LiveDBStream p_IncomingStream,
                                              boolean p_EndOfStream, boolean p_Cancelled, boolean p_Error, String p_CancelRemark)
    {
        // Get the old FileOutputStream
        FileOutputStream o_FileOutputStream = (FileOutputStream)p_IncomingStream.getOutputStream();

        // Get current RequestMediaSource object
        String stringFileName = p_IncomingStream.getRemark();
        MediaServer.RequestMediaSource o_RequestMediaSource = MediaServer.getRequestMediaSource(stringFileName);

        // Close and delete the output stream for the aborted stream
        if ((p_Cancelled == true) || (p_Error == true))
        {
            try
            {
                // Close errors are ignored on purpose, so that deletion and the request
                // notification still run.
                o_FileOutputStream.close();}
            catch (Exception ex)
            {}

            try
            {
                // The file deleted is the current target of this client. This object tracks only
                // one incoming file at a time.
                if (m_StreamOutputFile != null)
                    m_StreamOutputFile.delete();}
            catch (Exception ex)
            {}
        }
        else
        {
            // Close the output stream for this completed transfer
            if (p_EndOfStream == true)
            {
                try
                {
                    o_FileOutputStream.close();}
                catch (Exception ex)
                {}
            }
        }

        // Send End of Stream to corresponding RequestMediaSource object
        if (o_RequestMediaSource != null)
            o_RequestMediaSource.setStreamEnd(p_EndOfStream, p_Cancelled, p_Error);

        // Mark that no stream is current
        m_StreamOutputFile = null;
    }


    /*=================================================================
    Parse an received MessageIncomingStreamPackage
    * Parameters:
        p_LiveDBClient = the sender of the message
        p_IncomingStream = incoming stream, which received the package
        p_ReceivedBytesCount = count of received bytes for this particular stream package
    =================================================================*/
    public void parseMessageIncomingStreamPackage(LiveDBClient p_LiveDBClient, LiveDBStream p_IncomingStream, long p_ReceivedBytesCount)
    {
        // Nothing to do
    }
}
