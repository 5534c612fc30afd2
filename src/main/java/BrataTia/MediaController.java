/*
 * Connects a server kernel's connection events to per-connection MediaServer_Client wrappers. The
 * constructor registers this object as a kernel listener. A reported new LiveDBClient gets a
 * wrapper, which is stored in a list guarded by m_SyncClients and sent the server info. Removing a
 * client closes its wrapper. Messages and incoming stream events are matched to a wrapper by their
 * LiveDBClient and handed to it, while sweep and shutdown messages act on the whole server.
 * Methods that visit every client copy the list under the lock and call the wrappers on the copy,
 * outside the lock.
 */
package BrataTia;

import ClientPackage.LiveDBClient;

import LanguageTools.LiveLanguagePackage.LiveLanguageString;

import MainPackage.MediaServer;

import MediaMessagePackage.MediaMessage_AddLiveShowMediaObject;
import MediaMessagePackage.MediaMessage_MainSoundVolume;
import MediaMessagePackage.MediaMessage_MainTransparency;
import MediaMessagePackage.MediaMessage_MediaObjectChanged;
import MediaMessagePackage.MediaMessage_PlayStatus;
import MediaMessagePackage.MediaMessage_RefreshMediaSource_Error;
import MediaMessagePackage.MediaMessage_RemoveLiveShowMediaObject;
import MediaMessagePackage.MediaMessage_Shutdown;
import MediaMessagePackage.MediaMessage_Sweep;

import GalriRa.MediaSource;

import ServerKernelPackage.LiveDBServerKernel;
import ServerKernelPackage.LiveDBServerKernelListener;

import SocketManagementPackage.LiveDBStream;

import SocketMessagePackage.LiveDBConnectionDescription;
import SocketMessagePackage.LiveDBMessageStreamInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Many listener callbacks are left empty. Only client add and remove, client status, incoming
 * stream start and end, and messages passed to parseMessage lead to any action.
 */
public class MediaController implements LiveDBServerKernelListener{

   	
        @LiveLanguageString
        static public String REMARK_FILE_WRONGCHECKSUM = "Wrong checksum";

        /**
         * Remark given to cancel on an incoming stream whose connection has no registered wrapper.
         */
        @LiveLanguageString
        static public String REMARK_FILE_STREAMCANCELLED = "Stream cancelled";



        private MediaServer_Communication m_MediaServer_Communication;

        /**
         * Registered wrappers, at most one entry per wrapper object, because addMediaServer_Client
         * checks contains before adding.
         */
        private ArrayList<MediaServer_Client> m_MediaServer_Clients;
        /**
         * Lock for the client list. Bulk operations hold it only long enough to copy the list.
         */
        private final Object m_SyncClients = new Object();


	/**
	 * The list is created before the listener is registered, so a kernel event that arrives right
	 * after registration already finds a list.
	 */
	public MediaController(MediaServer_Communication p_MediaServer_Communication) {
		initMembers();
		
		m_MediaServer_Communication  = p_MediaServer_Communication;
		
        LiveDBServerKernel.addLiveDBServerKernelListener(this);
		
	}
	
	
	
	private void initMembers() {
		
		m_MediaServer_Clients = new ArrayList<MediaServer_Client>();
		
		
	}

	
    /**
     * Unregisters first, so no further kernel events reach this controller while the existing
     * clients are closed.
     */
    public void close() {
 
    	LiveDBServerKernel.removeLiveDBServerKernelListener(this);
  
    	
    	closeAllClients();
    	
	}


    /**
     * Reads the list size without taking m_SyncClients.
     */
    public int getLiveDBClientCount() {
    	return m_MediaServer_Clients.size();
    }
    
    
    
    /**
     * Linear search that compares connections by reference (==), not equals. It returns the first
     * match, or null when no wrapper holds this exact LiveDBClient.
     */
    public MediaServer_Client getMediaServer_Client(LiveDBClient p_LiveDBClient) {
    	
    	synchronized (m_SyncClients) {
    		
	   		for(int intClient = 0; intClient < m_MediaServer_Clients.size(); intClient++) {
	   			
	   			MediaServer_Client o_MediaServer_Client = m_MediaServer_Clients.get(intClient);
	   			if(o_MediaServer_Client != null) {
	   				if(o_MediaServer_Client.getLiveDBClient() == p_LiveDBClient)
	   					return o_MediaServer_Client;
	   			}
	   			
	   		}
	   		   		
    	}

    	return null;
   		
    }
  
 

    public void addMediaServer_Client(MediaServer_Client p_MediaServer_Client) {
    	    	
       	// Null and already listed wrappers are ignored, so a repeated add neither duplicates the
       	// entry nor resends the server info. sendMediaServerInfo runs after the lock is released.
       	if(p_MediaServer_Client == null)
       		return;

       	   	
    	synchronized (m_SyncClients) {
    		if(m_MediaServer_Clients.contains(p_MediaServer_Client))
    			return;
    		m_MediaServer_Clients.add(p_MediaServer_Client);
    	}

    	p_MediaServer_Client.sendMediaServerInfo();

    	
    	
    }



    public void removeMediaServer_Client(MediaServer_Client p_MediaServer_Client) {

       	// The null and contains checks make close run at most once per registration.
       	// eventServerLiveDBClientRemoved relies on the null check when no wrapper matched.
       	if(p_MediaServer_Client == null)
       		return;

    	synchronized (m_SyncClients) {
    		if(!m_MediaServer_Clients.contains(p_MediaServer_Client))
    			return;
    		m_MediaServer_Clients.remove(p_MediaServer_Client);
    	}
    	
    	p_MediaServer_Client.close();
    	
 
    }
    


	public void closeAllClients() {

		ArrayList<MediaServer_Client> o_MediaServer_Clients;
		
		
    	// Copies the list under the lock, then closes the clients from the copy without holding
    	// m_SyncClients. Entries are not taken out of m_MediaServer_Clients here.
    	synchronized (m_SyncClients) {
    		o_MediaServer_Clients = new ArrayList<MediaServer_Client>(m_MediaServer_Clients.size());
    		o_MediaServer_Clients.addAll(m_MediaServer_Clients);
    	}
    	
   		// Walks from the last entry to the first. For two wrappers, index 1 is closed before index
   		// 0.
   		for(int intClient = o_MediaServer_Clients.size()-1; intClient >= 0 ; intClient--) {
   			
   			
   			MediaServer_Client o_MediaServer_Client = o_MediaServer_Clients.get(intClient);
   			if(o_MediaServer_Client != null) {
   			
   				LiveDBClient o_LiveDBClient = o_MediaServer_Client.getLiveDBClient();
   				// A wrapper without a LiveDBClient is skipped and neither connection nor wrapper
   				// is closed. Otherwise the connection is closed before the wrapper.
   				if(o_LiveDBClient != null) {
					o_LiveDBClient.close();
   					o_MediaServer_Client.close();
   				}
   			}
   			
   		}
   		
		
	}


	

    

    
    
    
    
// ######### parseMessage ############################################    

	
    public void parseMessage(LiveDBClient p_LiveDBClient, Serializable p_MessageObject) {
    	
    	// Null messages are dropped, and so are messages from connections with no registered
    	// wrapper, even sweep and shutdown. Otherwise the message's runtime type chooses the
    	// action: seven types go to the wrapper's matching parse method, sweep and shutdown act on
    	// the whole server, and any other type falls through with no effect.
    	if(p_MessageObject == null)
    		return;
    	
    	MediaServer_Client o_MediaServer_Client = getMediaServer_Client(p_LiveDBClient);
    	if(o_MediaServer_Client == null)
    		return;
    	
    	
        // Any exception thrown by a handler is caught below and printed, so it never propagates to
        // the caller.
        try {

        	
        	if(p_MessageObject instanceof MediaMessage_AddLiveShowMediaObject) {
        		
        		MediaMessage_AddLiveShowMediaObject o_MediaMessage_AddLiveShowMediaObject = (MediaMessage_AddLiveShowMediaObject) p_MessageObject;
    			o_MediaServer_Client.parseAddLiveShowMediaObject(p_LiveDBClient, o_MediaMessage_AddLiveShowMediaObject);

        	}
        	else {

            	if(p_MessageObject instanceof MediaMessage_RemoveLiveShowMediaObject) {
            		
            		MediaMessage_RemoveLiveShowMediaObject o_MediaMessage_RemoveLiveShowMediaObject = (MediaMessage_RemoveLiveShowMediaObject) p_MessageObject;
        			o_MediaServer_Client.parseRemoveLiveShowMediaObject(p_LiveDBClient, o_MediaMessage_RemoveLiveShowMediaObject);

            	}
            	else {
            		
               		if(p_MessageObject instanceof MediaMessage_RefreshMediaSource_Error) {
                		
                		MediaMessage_RefreshMediaSource_Error o_MediaMessage_RefreshMediaSource_Error = (MediaMessage_RefreshMediaSource_Error) p_MessageObject;
                		
            			o_MediaServer_Client.parseRefreshMediaSource_Error(p_LiveDBClient, o_MediaMessage_RefreshMediaSource_Error);
            		
                	}
            		else {

            			if(p_MessageObject instanceof MediaMessage_PlayStatus) {
                		
            				MediaMessage_PlayStatus o_MediaMessage_PlayStatus = (MediaMessage_PlayStatus) p_MessageObject;
                		
            				o_MediaServer_Client.parseMessagePlayStatus(p_LiveDBClient, o_MediaMessage_PlayStatus);
            		
	                	}
            			else {

                			if(p_MessageObject instanceof MediaMessage_MainTransparency) {
                    		
                				MediaMessage_MainTransparency o_MediaMessage_MainTransparency = (MediaMessage_MainTransparency) p_MessageObject;
                    		
                				o_MediaServer_Client.parseMessageMainTransparency(p_LiveDBClient, o_MediaMessage_MainTransparency);
                		
    	                	}
                			else {
    
	                			if(p_MessageObject instanceof MediaMessage_MainSoundVolume) {
	                        		
	                				MediaMessage_MainSoundVolume o_MediaMessage_MainSoundVolume = (MediaMessage_MainSoundVolume) p_MessageObject;
	                        		
	                				o_MediaServer_Client.parseMessageMainSoundVolume(p_LiveDBClient, o_MediaMessage_MainSoundVolume);
	                		
	    	                	}
	                			else {
	    
		                			if(p_MessageObject instanceof MediaMessage_MediaObjectChanged) {
		                        		
		                				MediaMessage_MediaObjectChanged o_MediaMessage_MediaObjectChanged = (MediaMessage_MediaObjectChanged) p_MessageObject;
		                        		
		                				o_MediaServer_Client.parseMessageMediaObjectChanged(p_LiveDBClient, o_MediaMessage_MediaObjectChanged);
		                		
		    	                	}
		                			else {
		                				
		                				// Sweep reads nothing from the message or the sending
		                				// client. It acts on all media sources through a static
		                				// call.
		                				if (p_MessageObject instanceof MediaMessage_Sweep) {

		                					MediaSource.sweepAll();

		                				} else {

		                					if (p_MessageObject instanceof MediaMessage_Shutdown) {

		                						MediaMessage_Shutdown o_MediaMessage_Shutdown = (MediaMessage_Shutdown) p_MessageObject;

		                						// getRestart true calls close(false, true),
		                						// otherwise close(true, false). What the two flags
		                						// do is decided inside MediaServer.close.
		                						if (o_MediaMessage_Shutdown.getRestart()) {
		                							MediaServer.close(false, true);
		                						} else {
		                							MediaServer.close(true, false);
		                						}

		                					}
		                					
		                				}
	                				
		    	                	}	    					    				
	    					
	    	                	}
                    		
    	                	}
                		
	                	}
                						
            		}
            	
            	}	    		
	                    	
        	}
			
		} catch (Exception e) {
			// A message that cannot be handled is reported, and the connection goes on
			System.out.println("MediaServer cannot handle message " + p_MessageObject.getClass().getSimpleName() + ":");
			System.out.println(e);
		}
        
        
        
        
    	
    }    

	
    

// ############## New Client connected ##################################
    
	
    @Override
    public void eventServerConnectionStatus(int p_ConnectionStatus) {

	}


	
	
	@Override
	public void eventServerError(Exception p_Exception, String p_Remark) {
		
	}

    
	

	@Override
	public void eventServerLiveDBClientAdded(LiveDBClient p_LiveDBClient) {

		if(p_LiveDBClient == null)
			return;

		
		
		// Reuses a wrapper already registered for this LiveDBClient. In that case
		// addMediaServer_Client returns early, so the server info is sent only for a newly created
		// wrapper.
		MediaServer_Client o_MediaServer_Client = getMediaServer_Client(p_LiveDBClient);
		if(o_MediaServer_Client == null) {
			o_MediaServer_Client = new MediaServer_Client(p_LiveDBClient);
		}


		addMediaServer_Client(o_MediaServer_Client);

		

		
		
	}
	

	

	

	
	
	@Override
	public void eventServerLiveDBClientRemoved(LiveDBClient p_LiveDBClient) {

		if(p_LiveDBClient == null)
			return;
    	
    	// When nothing matches, this is null and removeMediaServer_Client ignores it.
    	MediaServer_Client o_MediaServer_Client = getMediaServer_Client(p_LiveDBClient);
    	
    	removeMediaServer_Client(o_MediaServer_Client);
			
	}

	
	
	@Override
	public void eventServerVerbosedClientIP(String p_VerbosedIP, boolean p_New) {
		
		
	}


		
 	/**
 	 * Accepts any client software version; neither parameter is read.
 	 */
 	@Override
	public boolean verifyClientSoftwareVersion(LiveDBConnectionDescription p_ClientConnectionDescription, String p_ClientSoftwareVersion) {
		
		return true;
		
	}

 	
 	
 	/**
 	 * Accepts any license string; neither parameter is read.
 	 */
 	@Override
	public boolean verifyClientLicense(LiveDBConnectionDescription p_ClientConnectionDescription, String p_ClientLicense) {

		return true;
		
	}

 	/**
 	 * Approves every close request whatever the requesting client or flag.
 	 */
 	@Override
	public boolean verifyCloseServer( LiveDBClient p_LiveDBClient, int p_ShutdownFlag) {

		return true;
		
	}

	/**
	 * Approves every request to shut down a client, whoever the actor is.
	 */
	@Override
	public boolean verifyShutDownLiveDBClient(LiveDBClient p_LiveDBClientActor, LiveDBClient p_LiveDBClientToClose) {

		return true;
		
	}





	
// ################# Client Stati  ##############################################################
    


	@Override
	public void eventClientConnectionStatus(LiveDBClient p_LiveDBClient, int p_ConnectionStatus) {

        if(p_LiveDBClient == null)
			return;

		
		MediaServer_Client o_MediaServer_Client = getMediaServer_Client(p_LiveDBClient);
		if(o_MediaServer_Client == null)
			return;
		

		// Status 0 or 8 closes the wrapper's media objects but keeps the wrapper registered. Every
		// other status value is ignored.
		switch(p_ConnectionStatus) {
		
			case 0:
			case 8:
				
				o_MediaServer_Client.closeMediaObjects();
				break;
			
			
			
		}


		
	}





	

    

    

    
// ################# Client Message Event  ##############################################################
        
       

    @Override
	public void eventClientMessageReadUnknown(LiveDBClient p_LiveDBClient) {


	}

	

	
	@Override
	public void eventClientMessageWritten(LiveDBClient p_LiveDBClient, Object p_MessageObject) {

		

	}

    



 
       
    

// ###################### ClientErrors ###################################    
    
    @Override
	public void eventClientError(LiveDBClient p_LiveDBClient, Exception p_Exception, String p_Remark) {
		
	}


    
    
    
    
// ################## Stream Message Event #####################################################    

    

    

    @Override
    public void parseMessageIncomingStreamStart(LiveDBClient p_LiveDBClient, LiveDBStream p_IncomingStream, LiveDBMessageStreamInfo p_StreamInfo) {
    	
       	// The internal-handled flag is read from the stream info here, and such streams are
       	// skipped before any lookup. A stream from a connection without a wrapper is cancelled
       	// with REMARK_FILE_STREAMCANCELLED instead of being forwarded.
       	if(p_StreamInfo.getInternalHandled())
    		return;
    	
       	
    	
       	MediaServer_Client o_MediaServer_Client = getMediaServer_Client(p_LiveDBClient);
       	if(o_MediaServer_Client == null)
       		p_IncomingStream.cancel(REMARK_FILE_STREAMCANCELLED);
       	else
       		o_MediaServer_Client.parseMessageIncomingStreamStart(p_LiveDBClient, p_IncomingStream, p_StreamInfo);
    	
    	
    	
    }


    
    @Override
    public void parseMessageIncomingStreamEnd(LiveDBClient p_LiveDBClient, LiveDBStream p_IncomingStream, boolean p_EndOfStream, boolean p_Canceled, boolean p_Error, String p_CancelRemark) {

    	// Unlike the start event, the internal-handled flag is read from the stream itself. An end
    	// event for a connection without a wrapper is dropped without cancelling anything.
    	if(p_IncomingStream.getInternalHandled())
    		return;
    	
    	
    	
       	MediaServer_Client o_MediaServer_Client = getMediaServer_Client(p_LiveDBClient);
       	if(o_MediaServer_Client == null)
       		return;

        
       	o_MediaServer_Client.parseMessageIncomingStreamEnd(p_LiveDBClient, p_IncomingStream, p_EndOfStream, p_Canceled, p_Error, p_CancelRemark);

       	
       	
    	
    }


    
	

	@Override
	public void parseMessageIncomingStreamPackage(LiveDBClient p_LiveDBClient, LiveDBStream p_IncomingStream, long p_ReceivedBytesCount) {
	   	
    	// Package progress for incoming streams is not forwarded to wrappers; the check only
    	// returns early.
    	if(p_IncomingStream.getInternalHandled())
    		return;

    	
       	
       	
    }


    /**
     * Outgoing stream events, here and in the two callbacks below, take no action.
     */
    @Override
    public void parseMessageOutgoingStreamStart(LiveDBClient p_LiveDBClient, LiveDBStream p_OutgoingStream, LiveDBMessageStreamInfo p_StreamInfo) {
    	
    	

    }


    @Override
    public void parseMessageOutgoingStreamEnd(LiveDBClient p_LiveDBClient, LiveDBStream p_OutgoingStream, boolean p_EndOfStream, boolean p_Canceled, boolean p_Error, String p_CancelRemark) {
    
    


    }



    @Override
	public void parseMessageOutgoingStreamConfirmed(LiveDBClient p_LiveDBClient, LiveDBStream p_OutgoingStream, long p_ReceivedBytesCount) {
		
	
	}



// ####### MediaServer Info changed #######################################################################################################
    
	
    public void changedMediaServerInfo() {
    	
    	
    	
		// Resends the server info to every registered wrapper. sendMediaServerInfo runs on a copy
		// taken under the lock, so m_SyncClients is not held during the calls. A wrapper added
		// after the copy is taken already got the info from addMediaServer_Client.
		ArrayList<MediaServer_Client> o_MediaServer_Clients;

		
    	synchronized (m_SyncClients) {
    		o_MediaServer_Clients = new ArrayList<MediaServer_Client>(m_MediaServer_Clients.size());
    		o_MediaServer_Clients.addAll(m_MediaServer_Clients);
    	}	
    	
    	
   		for(int intClient = 0; intClient < o_MediaServer_Clients.size(); intClient++) {
   			
   			MediaServer_Client o_MediaServer_Client = o_MediaServer_Clients.get(intClient);
   			// Null entries are skipped, as in the other loops over the client list.
   			if(o_MediaServer_Client != null) {
   				
   				o_MediaServer_Client.sendMediaServerInfo();
   			}
   			
   		}

    	
    	
    }


}
