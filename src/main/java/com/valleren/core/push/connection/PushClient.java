/*
 * Keeps a long-lived TCP connection to the push server for the stored account and passes what it
 * receives to registered remote listeners. getClientId opens the socket on a background thread,
 * using connection info fetched over HTTP. It then starts a heartbeat task and a reader task on a
 * two-thread pool and queues a login command. Outgoing requests pass through commandQueue and
 * flushCommandQueue, and writeFrame writes both those requests and the heartbeat as two
 * length-prefixed JSON frames under this object's lock. The reader parses each header/body frame
 * pair, updates the ready flag and heartbeat counters, chains the offline-list and message-pull
 * requests, and broadcasts messages through the RemoteCallbackList.
 */
package com.valleren.core.push.connection;

import android.content.Context;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.valleren.core.log.LogToast;
import com.valleren.core.push.PushConnectInfo;
import com.valleren.util.DateUtil;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送服务器的Socket长连接客户端：登录、登出、心跳、接收推送消息及离线消息<br/>
 */
public class PushClient extends IPushMonitor.PushMonitorStub
{
    /** 日志标志 */
    private final String logTag = "IPC-" + PushClient.class.getSimpleName();
    /** 登陆命令 */
    private final int loginCmd = 1001;  /** 登入应答命令 **/
    /**
     * Each acknowledgement id is its request id plus 60000; for example 1001 is answered by 61001.
     * The reader matches replies by the header's commandId.
     */
    private final int loginAck = 61001;    /**登出命令 **/
    private final int logoutCmd = 1002;    /**登出应答命令 **/
    private final int logoutAck = 61002;
    /** 状态报告命令 */
    private final int reportCmd = 1003;    /**状态报告应答命令 **/
    private final int reportAck = 61003;
    /** 心跳命令 */
    private final int heartbeatCmd = 1004; /**心跳应答命令 **/
    private final int heartbeatAck = 61004;
    /** IPC_OFFLINE_LIST_REQ离线未接收消息列表命令  JSON协议 */
    private final int offlinePullCmd = 1009;
    /**
     * The reader answers this by merging the per-flag counts into offlineCounts and then queueing
     * messagePullCmd.
     */
    private final int offlinePullAck = 61009;
    /** 接收离线消息命令  JSON协议 */
    private final int messagePullCmd = 1010;
    /** 命令队列 */
    private ConcurrentLinkedQueue<PushCommand> commandQueue = new ConcurrentLinkedQueue<PushCommand>();
    /** 参数键值 */
    private final String reportKey = "report";
    /**
     * reportKey and msgIdKey are read from incoming message bodies; when the report field is true,
     * the msgId value is sent back in a reportCmd request.
     */
    private final String msgIdKey = "msgId";
    /** 缓存未读消息列表数*/
    private ConcurrentHashMap<String, Integer> offlineCounts = new ConcurrentHashMap<String, Integer>();
    /** 获取下一页消息需要使用到标志值 */
    private volatile String currentFlag = null;
    /** 业务处理成功流程控制字段 */
    private final int successCode = 200;
    /** 是否已登录推送服务器 */
    private volatile boolean ready;
    /**
     * establishSocket replaces these three, and addAccount closes and nulls them; removeAccount
     * treats the connection as usable only when all three are non-null.
     */
    private Socket socket = null;
    private DataOutputStream outputStream = null;
    private DataInputStream inputStream = null;
    /**
     * The reader sleeps this long whenever no bytes are available, so it polls instead of blocking
     * on a read.
     */
    private final long pollIntervalMs = 300;
    /**
     * Serves two purposes: the pause between heartbeat checks, and the maximum age of
     * latestHeartbeat that hasAccount accepts as alive.
     */
    private final long heartbeatTimeoutMs = 40 * 1000; // 默认40s
    /**
     * Set when a successful heartbeat ack arrives. addAccount resets it to 0, so hasAccount then
     * reports not alive, because current time minus 0 far exceeds 40 s.
     */
    private long latestHeartbeat = 0;
    /**
     * Holds the last value passed to setHeartbeatInterval and is returned by getConnectionState;
     * it is 0 until the first call.
     */
    private int pushStatus;
    /**
     * Remote listeners; every broadcast must be bracketed by beginBroadcast and finishBroadcast.
     */
    private final RemoteCallbackList<IPushReceiveMessage> callbacks = new RemoteCallbackList<IPushReceiveMessage>();
    /**
     * reconnect increments this on each call. The reader zeroes it on every loop pass, and
     * reconnect zeroes it when it reaches maxRetries.
     */
    private int retryCount = 0;
    /**
     * With 3, calls that pass the time gate attempt a reconnect while the count is 1 or 2; the
     * call that reaches 3 resets it to 0 and attempts nothing.
     */
    private final int maxRetries = 3;
    /**
     * Serves as both the socket read timeout and the minimum gap reconnect waits after a failed
     * attempt recorded in latestRetry.
     */
    private final long socketTimeoutMs = 10 * 1000;//默认10s
    /**
     * Set only when addAccount returns false inside reconnect; 0 means the time gate is open.
     */
    private long latestRetry = 0;
    /**
     * Connection info from the push center. Its session id stamps every request header, and a null
     * value makes isSessionValid clear ready.
     */
    private PushConnectInfo endpoints;
    private Context context;
    /**
     * Holds the toString values of registered listeners, which addReceiver uses to reject
     * duplicates.
     */
    private List<String> registeredCallbacks = new ArrayList<String>();
    /**
     * Two fixed threads, one for HeartbeatTask and one for PushReader; getClientId replaces the
     * pool after each successful connect.
     */
    private ThreadPoolExecutor executor;

    /**
     * 构造函数
     * @param context
     */
    public PushClient(Context context)
    {
        this.context = context;
        // Created here so executor is non-null before any connection exists.
        executor = new ThreadPoolExecutor(2, 2, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    /**
     * 登陆和登出命令队列
     * @param commandType 操作类型为true为登陆false为登出
     */
    private synchronized void queueLoginOrLogout(boolean commandType)
    {
        // Both branches enqueue and flush at once. flushCommandQueue lets login and logout through
        // with only a session check, so login can go out before the login ack sets ready.
        if (commandType){
            commandQueue.offer(new PushCommand(loginCmd));
            flushCommandQueue();
        }else{
            commandQueue.offer(new PushCommand(logoutCmd));
            flushCommandQueue();
        }
    }

    /**
     * 回调发送消息到手机端
     * @param category 消息头json字符串
     * @param payload 消息json字符串
     * @return
     */
    private synchronized boolean broadcastMessage(String category, String payload)
    {
        // Returns true only when every listener was called without a RemoteException. The first
        // failure stops the loop and leaves i below num; for example, a failure at index 1 of 3
        // returns false.
        int num = callbacks.beginBroadcast();
        int i = 0;
        for (i = 0; i < num; i++)
        {
            try
            {
                // call back listeners
                IPushReceiveMessage item = callbacks.getBroadcastItem(i);
                if (item != null)
                    item.onReceive(category, payload);
            }
            catch (RemoteException e)
            {
                LogToast.logDebug(logTag, e.getMessage());
                break;
            }
        }
        // finishBroadcast must follow beginBroadcast even after the loop breaks, otherwise the
        // next beginBroadcast throws.
        callbacks.finishBroadcast();
        return (i == num);
    }

    /**
     * 回调发送消息列表
     * @param category 消息头json字符串
     * @param msgList 消息json字符串集合
     * @param flag 标志值
     * @return
     */
    private synchronized boolean broadcastMessageList(String category, List<String> msgList, String flag)
    {
        // Same contract as broadcastMessage, but passes a whole page of messages together with the
        // flag it was pulled with.
        int num = callbacks.beginBroadcast();
        int i = 0;
        for (i = 0; i < num; i++)
        {
            try
            {
                // call back listeners
                IPushReceiveMessage item = callbacks.getBroadcastItem(i);
                if (item != null)
                    item.onReceiveList(category, msgList, flag);
            }
            catch (RemoteException e)
            {
                LogToast.logDebug(logTag, e.getMessage());
                break;
            }
        }
        callbacks.finishBroadcast();
        return (i == num);
    }

    /**
     * 创建连接--->流通道<br/>
     */
    private synchronized boolean establishSocket()
    {
        // Asks the push center for hosts, ports and a session id. An empty reply or an empty port
        // list returns false before any socket is touched, and endpoints keeps its previous value.
        String response = new PushConnectionFetcher().requestConnectionInfo(context, getAccountId());
        if (!StringUtil.isEmpty(response))
        {
            PushConnectInfo connectInfo = new PushConnectInfo(response);
            if (connectInfo.getPorts() != null && connectInfo.getPorts().length != 0)
            {
                this.endpoints = connectInfo;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
        // Tries the host/port pairs by index, in order, and keeps the first that connects; the
        // arrays are parallel, so ports[1] pairs with hosts[1].
        for (int i = 0; i < endpoints.getPorts().length; i++)
        {
            try
            {
                socket = new Socket(endpoints.getHosts()[i], Integer.parseInt(endpoints.getPorts()[i]));
                // The 10 s read timeout limits how long a readInt or read in readFrame can block.
                socket.setSoTimeout((int) socketTimeoutMs);
                socket.setKeepAlive(true);
                outputStream = new DataOutputStream(socket.getOutputStream());
                inputStream = new DataInputStream(socket.getInputStream());
                return true;
            }
            catch (UnknownHostException ex)
            {
                LogToast.logError(logTag, "UnknownHost: host:" + endpoints.getAddress() + "--->" + ex);
            }
            catch (IOException ex)
            {
                LogToast.logError(logTag, "couldn't get connection to: host:" + endpoints.getAddress() + "--->" + ex);
            }
        }
        // Reached only when every pair failed to connect.
        return false;
    }

    /**
     * 获取用户Id
     * @return
     */
    private long getAccountId()
    {
        // Reads the stored account on every call; 0 means no account, and getClientId and
        // reconnect then do nothing.
        return new PushConnectionFetcher().getAccountId(context);
    }

    /**
     *
     * 重新连接服务器
     *
     */
    private void reconnect(String from)
    {
        if (getAccountId() != 0)
        {
            retryCount++;
            LogToast.logDebug(logTag, "reConnect---from--->" + from + ";\tretryCount:" + retryCount + ";\tisPushConnected():" + removeAccount("reConnect") + ";\tlatest_retry:" + latestRetry + ";\tlatest_retry:" + DateUtil.formatDate(latestRetry, null));
            // Time gate: passes the first time, then only once 10 s have passed since the last
            // failed teardown. For example, a failure at t=0 blocks calls until t=10000 ms,
            // although each blocked call still counts toward retryCount.
            if ((latestRetry == 0) || (System.currentTimeMillis() - latestRetry >= socketTimeoutMs))
            {
                if (retryCount >= maxRetries)
                {
                    retryCount = 0;
                    return;
                } else
                {
                    try
                    {
                        // Tears down the current connection first. Only when that returns true is
                        // a new one opened through getClientId; otherwise the failure time arms
                        // the gate.
                        boolean isDisconnPushServer = addAccount("reConnect");
                        LogToast.logDebug(logTag, "reConnect--isDisconnPushServer:" + isDisconnPushServer);
                        if (isDisconnPushServer)
                        {
                            getClientId();
                        }
                        else
                        {
                            latestRetry = System.currentTimeMillis();
                        }
                    }
                    catch (Exception e)
                    {
                        LogToast.logError(logTag, "reConnect--Exception-->" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 打印Socket状态调试日志
     */
    private void logSocketState(String from)
    {
        try
        {
            // Logs only when the socket and both streams exist, so it can run at any point of a
            // teardown.
            if (socket != null && outputStream != null && inputStream != null)
            {
                LogToast.logDebug(logTag, "from:" + from
                        + ";\tsocket.getKeepAlive():" + socket.getKeepAlive()
                        + ";\tsocket.isConnected():" + socket.isConnected()
                        + ";\tsocket.isClosed():" + socket.isClosed()
                        + ";\tsocket.isBound():" + socket.isBound()
                        + ";\tsocket.isInputShutdown():" + socket.isInputShutdown()
                        + ";\tsocket.isOutputShutdown():" + socket.isOutputShutdown()
                        + ";\tsocket.getSendBufferSize():" + socket.getSendBufferSize()
                        + ";\tsocket.getReceiveBufferSize():" + socket.getReceiveBufferSize()
                        + ";\tsocket.getSoLinger():" + socket.getSoLinger()//  SO_LINGER超时时间是以秒为单位，其中使 SO_LINGER 的值为负值表示禁用该选项，即采用缺省的关闭方式。
                        + ";\tsocket.getSoTimeout():" + socket.getSoTimeout()//设定一个阻塞的 Socket 读操作等待的最大时间(单位毫秒)
                        + ";\tsocket.getTcpNoDelay():" + socket.getTcpNoDelay()//是否禁用 Nagle 算法
                        + ";\tsocket.getOOBInline():" + socket.getOOBInline()//不发送 TCP 紧急数据时，是否接收紧急数据
                        + ";\tsocket.getTrafficClass():" + socket.getTrafficClass()//设置由套接字发出的数据包所设置的常见流量标志检索 IP 头每八位
                        + ";\t(outputStream != null):" + (outputStream != null)
                        + ";\toutputStream.size():" + outputStream.size()
                        + ";\tinputStream.available():" + inputStream.available()
                        + ";\tThreadPoolExecutor.ActiveCount:" + executor.getActiveCount()//返回正在执行任务的线程的大概数目
                        + ";\tThreadPoolExecutor.PoolSize:" + executor.getPoolSize()//返回当前线程池中的线程数目
                        + ";\tThreadPoolExecutor.TaskCount:" + executor.getTaskCount());//返回曾经安排执行的近似任务总数
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 是否有效的SessionId值
     * @return
     */
    private boolean isSessionValid()
    {
        // Side effect: a missing session clears ready, which makes removeAccount false and stops
        // later heartbeats and non-login commands.
        if (endpoints != null && !StringUtil.isEmpty(endpoints.getSessionId()))
            return true;
        ready = false;
        return false;

    }

    /**
     * Writes one request frame (header length and bytes, then command length and bytes) and
     * flushes. It locks this object, so the heartbeat and the command queue never interleave
     * their frames.
     */
    private synchronized void writeFrame(JSONObject headerRequestJson, JSONObject commandRequestJson) throws IOException
    {
        // Each part is written as a 4-byte big-endian length from writeInt followed by the bytes;
        // for example, a 30-byte header takes 34 bytes, then the body adds 4+n. getBytes uses the
        // platform default charset.
        byte[] headerRequest = headerRequestJson.toString().getBytes();
        outputStream.writeInt(headerRequest.length);
        outputStream.write(headerRequest);
        byte[] commandRequest = commandRequestJson.toString().getBytes();
        outputStream.writeInt(commandRequest.length);
        outputStream.write(commandRequest);
        outputStream.flush();
    }

    /**
     * 发送命令队列中的请求<br/>
     * 该方法对本对象加锁，与心跳发送互斥
     */
    private synchronized void flushCommandQueue()
    {
        // size is captured before the loop, so commands the reader offers during the flush wait
        // for the next call.
        if (!commandQueue.isEmpty())
        {
            int size = commandQueue.size();
            for (int i = 0; i < size; i++)
            {
                PushCommand command = commandQueue.poll();
                try
                {
                    // Login and logout need only a valid session; every other command also needs
                    // removeAccount, meaning connected and ready. When a check fails the method
                    // returns: the polled command is not sent and the rest stay queued.
                    if ((command.commandId == loginCmd) || (command.commandId == logoutCmd) || (removeAccount("requestOtherCommand"))){
                        if (!isSessionValid())
                            return;
                    }else {
                        return;
                    }
                    JSONObject headerRequestJson = new JSONObject();
                    headerRequestJson.put("sessionId", endpoints.getSessionId());
                    headerRequestJson.put("commandId", command.commandId);
                    headerRequestJson.put("version", "v1.0.0");
                    headerRequestJson.put("encode", 0);
                    headerRequestJson.put("encrypt", 0);
                    JSONObject commandRequestJson = new JSONObject();
                    commandRequestJson.put("appId", "1004");
                    commandRequestJson.put("token", getAccountId());
                    // Pulls one flag at a time. The first key of offlineCounts becomes
                    // currentFlag, which the reader later uses to remove that key and to tag the
                    // broadcast; each request asks for up to 200 messages with sortType 0.
                    if ((command.commandId == messagePullCmd))
                    {
                        if (offlineCounts.size() == 0)
                            return;
                        Set<String> keys = offlineCounts.keySet();
                        Iterator<String> iterator = keys.iterator();
                        currentFlag = iterator.next();
                        commandRequestJson.put("flag", currentFlag);
                        commandRequestJson.put("sortType", 0);
                        commandRequestJson.put("num", 200);
                    }else if ((command.commandId == reportCmd)){
                        if (command.payload != null){
                            commandRequestJson.remove("appId");
                            commandRequestJson.remove("token");
                            commandRequestJson.put("msgIds", (JSONArray) command.payload);
                        }
                    }
                    LogToast.logDebug(logTag, "requestOtherCommand---requestCommandIDQueue.size():" + size
                            + ";\toutputStream.size():" + outputStream.size()
                            + ";\tinputStream.available():" + inputStream.available()
                            + ";\theaderRequestJson:" + headerRequestJson.toString()
                            + ";\tcommandRequestJson:" + commandRequestJson.toString());
                    writeFrame(headerRequestJson, commandRequestJson);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // The error text decides recovery. ECONNREFUSED starts a new connect through
                    // getClientId, ETIMEDOUT is ignored, and anything else clears ready. Because
                    // of indexOf > 0, a match must start after position 0.
                    if (!StringUtil.isEmpty(e.getMessage())){
                        if (e.getMessage().indexOf("ECONNREFUSED") > 0)
                        {
                            getClientId();
                        }
                        else if (e.getMessage().indexOf("ETIMEDOUT") > 0)
                        {
                        }else {
                            ready = false;
                        }
                    }
                }
            }
        }
    }

    @Override
    public synchronized String getClientId()
    {
        // Always returns null. The work runs on a new thread that takes this object's lock, so it
        // waits for any synchronized call in progress, including the one that started it.
        if (getAccountId() != 0)
        {
            new Thread()
            {
                public void run()
                {
                    synchronized (PushClient.this)
                    {
                        try
                        {
                            // Skipped while ready, so repeated calls while logged in do nothing.
                            if (!ready)
                            {
                                boolean isSocketOK = establishSocket();
                                LogToast.logDebug(logTag, "establishSocket:" + isSocketOK);
                                if (isSocketOK)
                                {
                                    // shutdownNow interrupts the previous heartbeat and reader
                                    // threads; an interrupted sleep throws and ends their loops,
                                    // so they stop touching the new streams.
                                    executor.shutdownNow();
                                    executor = new ThreadPoolExecutor(2, 2, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
                                    executor.submit(new HeartbeatTask());
                                    executor.submit(new PushReader());
                                    // Login is queued only after the reader starts so its ack can
                                    // be read; ready becomes true only when that ack reports
                                    // success.
                                    queueLoginOrLogout(true);
                                }
                                else
                                {
                                    LogToast.logDebug(logTag, "connectPushServer--establishSocketPipe--init-->false");
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            LogToast.logError(logTag, "connectPushServer--Exception-->" + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }
        return null;
    }

    @Override
    public void setHeartbeatInterval(int pushStatus)
    {
        // Stores the status for getConnectionState. 529 and 531 go through the gated reconnect,
        // 530 only tears down via addAccount, and any other value is just stored.
        this.pushStatus = pushStatus;
        if (pushStatus == 529 || pushStatus == 531)
        {
            reconnect("setPushStatus-" + pushStatus);
        }else if (pushStatus == 530){
            addAccount("setPushStatus-"+pushStatus);
        }
    }

    @Override
    public boolean addReceiver(IPushReceiveMessage callBack)
    {
        // Registers only a non-null listener whose toString is not already recorded and does not
        // contain IPushReceiveMessage after its first character. Returns the register result, or
        // false when the listener is skipped.
        if (callBack != null)
        {
            boolean isDuplicate = registeredCallbacks.contains(callBack.toString());
            LogToast.logDebug(logTag, "isDuplicate:" + isDuplicate +";\treceiveMsgCallback.toString:" + callBack.toString());
            if (!isDuplicate && callBack.toString().indexOf("IPushReceiveMessage") <= 0)
            {
                registeredCallbacks.add(callBack.toString());
                boolean isReg = callbacks.register(callBack);
                LogToast.logDebug(logTag, "registerCallback()--->" + callBack.toString() + ";isReg:" + isReg);
                return isReg;
            }
        } else
        {
            LogToast.logDebug(logTag, "registerCallback() null--->");
        }
        return false;
    }

    @Override
    public synchronized boolean addAccount(String from)
    {
        try
        {
            // Waits 600 ms. When connected and ready, it also sends logout and waits 2 s before
            // shutting the socket down, so one call can hold this object's lock for about 2.6 s.
            Thread.sleep(600);
            if (socket != null)
            {
                // Called for its log line only; the result is not used.
                hasAccount("disconnectPushServer");
                logSocketState("disconnectPushServer()--->" + from);
                // Logout and socket shutdown happen only on a live, ready connection; otherwise
                // just the state below is reset.
                if (removeAccount("disconnectPushServer"))
                {
                    queueLoginOrLogout(false);
                    Thread.sleep(2000);
                    if (!socket.isInputShutdown())
                        socket.shutdownInput();
                    if (!socket.isOutputShutdown())
                        socket.shutdownOutput();
                    if (!socket.isClosed())
                    {
                        socket.close();
                        socket = null;
                    }
                }
            }
            // Resetting these makes isSessionValid false, since endpoints is null, makes
            // hasAccount report not alive, and zeroes the unacked-heartbeat gap for the next
            // connection.
            ready = false;
            endpoints = null;
            latestHeartbeat = 0;
            heartbeatSent = 0;
            heartbeatAcked = 0;
            if (outputStream != null)
            {
                outputStream.close();
                outputStream = null;
            }
            if (inputStream != null)
            {
                inputStream.close();
                inputStream = null;
            }
            // true means the teardown finished; reconnect then calls getClientId.
            return true;
        }
        catch (IOException ex)
        {
            // This one shutdown error (socket not connected) calls getClientId directly; any other
            // I/O error returns false.
            if (ex.getMessage().equals("shutdown failed: ENOTCONN (Transport endpoint is not connected)"))
                getClientId();
            else
                ex.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int getConnectionState()
    {
        return pushStatus;
    }

    @Override
    public boolean removeReceiver(IPushReceiveMessage callBack)
    {
        if (callBack != null)
        {
            LogToast.logDebug(logTag, "unregisterCallback()--->" + callBack.toString());
            registeredCallbacks.remove(callBack.toString());
            return callbacks.unregister(callBack);
        } else
        {
            LogToast.logDebug(logTag, "unregisterCallback() null--->");
        }
        return false;
    }

    @Override
    public boolean removeAccount(String from)
    {
        // True only when the socket and both streams are present, the socket is connected, and
        // ready was set by a successful login ack; from is ignored.
        return (socket != null && outputStream != null && inputStream != null && socket.isConnected() && ready);
    }

    @Override
    public boolean hasAccount(String from)
    {
        long currentTime = System.currentTimeMillis();
        // Alive when the last successful heartbeat ack is at most 40 s old; for example, an ack 41
        // s ago gives false.
        boolean isHeartbeatAlive = (currentTime - latestHeartbeat) <= heartbeatTimeoutMs;
        LogToast.logDebug(logTag, "isHeartbeatAlive--->" + "from:" + from
                + ";\tcurrentTime:" + DateUtil.formatDate(currentTime, null)
                + ";\tlatest_heartBeat:" + DateUtil.formatDate(latestHeartbeat, null)
                + ";\tisAlive:" + isHeartbeatAlive);
        return isHeartbeatAlive;
    }

    /**
     * 推送消息
     *
     */
    class PushReader implements Runnable
    {
        public void run()
        {
            try
            {
                while (true)
                {
                    // Zeroed on every pass, idle polls included, so reconnect's count starts over
                    // while this reader runs.
                    retryCount = 0;
                    // Checks available() instead of blocking, so the loop sleeps 300 ms while
                    // idle. A frame pair is read only after some bytes arrive; the rest is then
                    // read blocking, within the socket timeout.
                    if (!(inputStream != null && inputStream.available() > 0))
                    {
                        Thread.sleep(pollIntervalMs);
                    } else
                    {
                        // Each reply is two frames in order, header then body, matching what
                        // writeFrame sends.
                        byte[] headerResponse = readFrame(inputStream);
                        byte[] commandResponse = readFrame(inputStream);
                        String headerResponseStr = new String(headerResponse);
                        String commandResponseStr = new String(commandResponse);
                        LogToast.logDebug(logTag, "AcceptPushMessage()---"
                                + "\toutputStream.size():" + outputStream.size()
                                + ";\tinputStream.available():" + inputStream.available()
                                + ";\theaderResponseStr:" + headerResponseStr
                                + "; commandResponseStr:" + commandResponseStr);
                        JSONObject jsonObjHeader = new JSONObject(headerResponseStr);
                        JSONObject jsonObjBody = new JSONObject(commandResponseStr);
                        int commandId = jsonObjHeader.optInt("commandId");
                        int errorCode = jsonObjBody.optInt("errorCode");
                        // When a 61000 message's report flag is true, its msgId is reported back
                        // at once. Because there is no continue, the message is still broadcast
                        // below.
                        if ((commandId == 61000) && JsonUtils.getJsonValueFromString(commandResponseStr, reportKey, Boolean.class))
                        {
                            JSONArray msgIdArr = new JSONArray();
                            String msgId = JsonUtils.getJsonValueFromString(commandResponseStr, msgIdKey, String.class);
                            msgIdArr.put(msgId);
                            commandQueue.offer(new PushCommand(reportCmd, msgIdArr));
                            flushCommandQueue();
                        }
                        else if ((commandId == heartbeatAck) && (errorCode == successCode))
                        {
                            // The new timestamp keeps hasAccount alive, and the extra ack narrows
                            // the sent-minus-acked gap that HeartbeatTask checks.
                            latestHeartbeat = System.currentTimeMillis();
                            heartbeatAcked++;
                        }
                        else if ((commandId == loginAck))
                        {
                            if (errorCode == successCode)
                            {
                                // A successful login sets ready and starts the offline chain:
                                // first the offline list request, then the message pulls.
                                ready = true;
                                commandQueue.offer(new PushCommand(offlinePullCmd));
                                flushCommandQueue();
                            }else if (errorCode == 204){
                                ready = false;
                            }
                        }
                        else if ((commandId == logoutAck))
                            ready = false;
                        else if ((commandId == offlinePullAck) && (errorCode == successCode))
                        {
                            // 缓存各标志的离线消息数
                            JSONObject offlineJsonObj = jsonObjBody.optJSONObject("offlineMap");
                            // Each key is a flag and each value its pending count. Counts are
                            // merged into offlineCounts, then one pull is queued; continue skips
                            // the single-message broadcast.
                            Iterator<String> keyItr = offlineJsonObj.keys();
                            while (keyItr.hasNext())
                            {
                                String key = keyItr.next();
                                int offlineSize = offlineJsonObj.optInt(key);
                                offlineCounts.put(key, offlineSize);
                            }
                            commandQueue.offer(new PushCommand(messagePullCmd));
                            flushCommandQueue();
                            continue;
                        }
                        else if ((commandId == 61010) && (errorCode == successCode))
                        {
                            // Collects every message of the page for one list broadcast, and
                            // batches the ids of messages whose report flag is true into a single
                            // report.
                            JSONArray jarr = jsonObjBody.optJSONArray("msgList");
                            if (jarr != null && jarr.length() > 0)
                            {
                                List<String> msgList = new ArrayList<String>();
                                JSONArray msgIdArr = new JSONArray();
                                for (int i = 0; i < jarr.length(); i++)
                                {
                                    JSONObject msgObj = (JSONObject) jarr.get(i);
                                    String msgStr = msgObj.toString();
                                    msgList.add(msgStr);
                                    boolean isReportStr = JsonUtils.getJsonValueFromString(msgStr, reportKey, Boolean.class);
                                    if (isReportStr)
                                    {
                                        String msgId = JsonUtils.getJsonValueFromString(msgStr, msgIdKey, String.class);
                                        msgIdArr.put(msgId);
                                    }
                                }
                                if (msgIdArr.length() > 0)
                                {
                                    commandQueue.offer(new PushCommand(reportCmd, msgIdArr));
                                    flushCommandQueue();
                                }
                                // Removing currentFlag before the size check steps the pulls
                                // through the flags until offlineCounts is empty; for example,
                                // flags A and B lead to two pulls.
                                if (!StringUtil.isEmpty(currentFlag))
                                    offlineCounts.remove(currentFlag);
                                broadcastMessageList(headerResponseStr, msgList, currentFlag);
                                if (offlineCounts.size() > 0)
                                {
                                    commandQueue.offer(new PushCommand(messagePullCmd));
                                    flushCommandQueue();
                                }
                            }
                            // continue keeps pages away from broadcastMessage, even when the page
                            // is empty or the errorCode is not 200.
                            continue;
                        }
                        // Every pair not stopped by a continue above reaches listeners as raw
                        // header and body strings; that includes 61000 messages and the login,
                        // logout and heartbeat acks.
                        broadcastMessage(headerResponseStr, commandResponseStr);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Any read or parse error ends the reader and clears ready, which stops further
                // heartbeats and non-login commands.
                ready = false;
            }
        }
    }

    /**
     * 读取一个带长度前缀的数据帧，缓冲区随实际收到的数据增长
     */
    private byte[] readFrame(DataInputStream in) throws IOException
    {
        // Reads a 4-byte big-endian length; a negative value is rejected before any buffer is
        // allocated.
        int length = in.readInt();
        if (length < 0)
            throw new IOException("Invalid frame length: " + length);
        // The buffer starts at no more than 8192 bytes and grows with the data actually received,
        // not with the announced length.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] chunk = new byte[8192];
        int remaining = length;
        while (remaining > 0)
        {
            // A short read just loops again. For example, length 20000 can arrive as 8192, 8192
            // and 3616 bytes; end of stream before that raises EOFException.
            int read = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (read < 0)
                throw new EOFException();
            buffer.write(chunk, 0, read);
            remaining -= read;
        }
        return buffer.toByteArray();
    }

    /**
     * One queued request: commandId selects the request type, and payload is used only for
     * reportCmd, as a JSONArray of message ids.
     */
    class PushCommand
    {
        public int commandId;
        public Object payload;

        public PushCommand(int commandId)
        {
            this.commandId = commandId;
        }

        public PushCommand(int commandId, Object payload)
        {
            this.commandId = commandId;
            this.payload = payload;
        }
    }

    /** 已发送心跳请求数与已收到心跳应答数 */
    private int heartbeatSent = 0;
    /**
     * Their difference is the number of heartbeats still without an ack; addAccount resets both
     * counters.
     */
    private int heartbeatAcked = 0;

    /**
     * heartbeat sender thread
     *
     */
    class HeartbeatTask implements Runnable
    {
        public void run()
        {
            JSONObject headerRequestJson = null;
            JSONObject commandRequestJson = null;
            try
            {
                while (true)
                {
                    // Heartbeats are sent only while removeAccount holds; otherwise the loop
                    // sleeps 40 s and checks again.
                    if (removeAccount("Heartbeat"))
                    {
                        // Two heartbeats without an ack (for example 5 sent, 3 acked) mark the
                        // connection lost and go through reconnect; continue skips this pass's
                        // sleep.
                        if (heartbeatSent - heartbeatAcked >= 2){
                            ready = false;
                            reconnect("Heartbeat");
                            continue;
                        }
                        // A missing session ends this task for good; a new one is started only by
                        // the next successful connect.
                        if (!isSessionValid())
                            return;
                        headerRequestJson = new JSONObject();
                        headerRequestJson.put("sessionId", endpoints.getSessionId());
                        headerRequestJson.put("commandId", heartbeatCmd);
                        headerRequestJson.put("version", "v1.0.0");
                        headerRequestJson.put("encode", 0);
                        headerRequestJson.put("encrypt", 0);
                        commandRequestJson = new JSONObject();
                        commandRequestJson.put("appId", "1004");
                        commandRequestJson.put("token", getAccountId());
                        LogToast.logDebug(logTag, "heartbeat---"
                                + "outputStream.size():" + outputStream.size()
                                + ";\tinputStream.available():" + inputStream.available()
                                + ";\theaderRequestJson:" + headerRequestJson.toString()
                                + ";commandRequestJson:" + commandRequestJson.toString()
                                + ";\theartbeatRequestCount:" + heartbeatSent
                                + ";heartbeatResponseCount:" + heartbeatAcked);
                        writeFrame(headerRequestJson, commandRequestJson);
                        // Counted only after the frame was fully written and flushed.
                        heartbeatSent++;
                    }
                    // Sleeps 40 s on every pass, whether or not a heartbeat was sent.
                    Thread.sleep(heartbeatTimeoutMs);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Same recovery rule as flushCommandQueue: ECONNREFUSED reconnects, ETIMEDOUT is
                // ignored, anything else clears ready; in every case this task ends.
                if (e.getMessage().indexOf("ECONNREFUSED") > 0)
                {
                    getClientId();
                }
                else if (e.getMessage().indexOf("ETIMEDOUT") > 0)
                {
                } else
                {
                    ready = false;
                }
            }
        }
    }
}
