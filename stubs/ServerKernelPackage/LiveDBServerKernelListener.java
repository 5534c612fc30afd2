// Stand-in for the outside network library: the events the server kernel reports to the application.
package ServerKernelPackage;

import ClientPackage.LiveDBClient;
import SocketManagementPackage.LiveDBStream;
import SocketMessagePackage.LiveDBConnectionDescription;
import SocketMessagePackage.LiveDBMessageStreamInfo;

import java.io.Serializable;

public interface LiveDBServerKernelListener
{
    //########## Server

    void eventServerConnectionStatus(int p_ConnectionStatus);

    void eventServerError(Exception p_Exception, String p_Remark);

    void eventServerLiveDBClientAdded(LiveDBClient p_LiveDBClient);

    void eventServerLiveDBClientRemoved(LiveDBClient p_LiveDBClient);

    void eventServerVerbosedClientIP(String p_VerbosedIP, boolean p_New);

    boolean verifyClientSoftwareVersion(LiveDBConnectionDescription p_ClientConnectionDescription, String p_ClientSoftwareVersion);

    boolean verifyClientLicense(LiveDBConnectionDescription p_ClientConnectionDescription, String p_ClientLicense);

    boolean verifyCloseServer(LiveDBClient p_LiveDBClient, int p_ShutdownFlag);

    boolean verifyShutDownLiveDBClient(LiveDBClient p_LiveDBClientActor, LiveDBClient p_LiveDBClientToClose);

    //########## Client

    void eventClientConnectionStatus(LiveDBClient p_LiveDBClient, int p_ConnectionStatus);

    void eventClientMessageReadUnknown(LiveDBClient p_LiveDBClient);

    void eventClientMessageWritten(LiveDBClient p_LiveDBClient, Object p_MessageObject);

    void eventClientError(LiveDBClient p_LiveDBClient, Exception p_Exception, String p_Remark);

    void parseMessage(LiveDBClient p_LiveDBClient, Serializable p_MessageObject);

    //########## Streams

    void parseMessageIncomingStreamStart(LiveDBClient p_LiveDBClient, LiveDBStream p_IncomingStream, LiveDBMessageStreamInfo p_StreamInfo);

    void parseMessageIncomingStreamEnd(LiveDBClient p_LiveDBClient, LiveDBStream p_IncomingStream, boolean p_EndOfStream, boolean p_Canceled, boolean p_Error, String p_CancelRemark);

    void parseMessageIncomingStreamPackage(LiveDBClient p_LiveDBClient, LiveDBStream p_IncomingStream, long p_ReceivedBytesCount);

    void parseMessageOutgoingStreamStart(LiveDBClient p_LiveDBClient, LiveDBStream p_OutgoingStream, LiveDBMessageStreamInfo p_StreamInfo);

    void parseMessageOutgoingStreamEnd(LiveDBClient p_LiveDBClient, LiveDBStream p_OutgoingStream, boolean p_EndOfStream, boolean p_Canceled, boolean p_Error, String p_CancelRemark);

    void parseMessageOutgoingStreamConfirmed(LiveDBClient p_LiveDBClient, LiveDBStream p_OutgoingStream, long p_ReceivedBytesCount);
}
