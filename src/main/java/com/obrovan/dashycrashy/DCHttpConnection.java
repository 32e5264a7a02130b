/*
 * Runs one HTTP request on its own thread while another thread polls for the result. The
 * constructor fixes the request and creates the thread but does not start it; start records the
 * start time and launches run. run sends the headers and body, then reads the response headers and
 * the whole body into a growing buffer, and only then writes the volatile mState. The getters for
 * data, length and headers return values only when the state is success, so a poller that sees
 * success also sees the finished buffer. getState reports an error once the timeout has passed
 * since start, whatever the worker is doing.
 */
package com.obrovan.dashycrashy;

import android.text.TextUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DCHttpConnection implements Runnable
{
    /**
     * The constructor picks the method by ordinal, so order matters: 1 is POST, 2 is GET, 3 is
     * PUT. Passing 0 gives "NONE", which setRequestMethod rejects, and the connection then ends as
     * failed.
     */
    public enum HTTP_METHODS
    {
        METHOD_NONE ("NONE"),
        METHOD_POST ("POST"),
        METHOD_GET ("GET"),
        METHOD_PUT ("PUT");

        private final String mMethod;

        HTTP_METHODS(String m)
        {
            mMethod = m;
        }

        public String getValue()
        {
            return mMethod;
        }
    }

    /**
     * These ints reach callers through getValue, for example DCHttpManager.status.
     */
    public enum CONNECTION_STATE
    {
        CONNECTION_ERROR                (-1),
        CONNECTION_IN_PROGRESS          (0),
        CONNECTION_FINISHED_FAILED      (1),
        CONNECTION_FINISHED_SUCCESS     (2);

        private final int mID;

        CONNECTION_STATE(int id)
        {
            mID = id;
        }

        public int getValue()
        {
            return mID;
        }
    }

    /**
     * Size of the first buffer and the step by which it grows.
     */
    private static final int READ_CHUNK_LENGTH = 4096;

    /**
     * Written by the worker thread and read by the polling thread. run writes it last, after the
     * received fields are filled in.
     */
    private volatile CONNECTION_STATE mState = CONNECTION_STATE.CONNECTION_IN_PROGRESS;

    private final int mID;
    private final String mURL;
    private final HTTP_METHODS mMethod;
    private final byte [] mHeaders;
    private final byte [] mData;

    /**
     * In milliseconds. Used both as the connect and read timeouts and as the overall deadline in
     * isTimeout.
     */
    private int mTimeout;

    private long mConnectionStart;

    private byte [] mReceivedData;
    private int mReceivedDataLength;
    private String [] mReceivedHeaders;

    private Thread mThread;
    /**
     * Set by stop. run checks it only once, after the response code is read, so stopping earlier
     * does not interrupt the sending.
     */
    private boolean mCancel;
    private boolean mCallNative;

    public DCHttpConnection(int id, String url, int method, byte [] headers, byte [] data, int timeout, boolean call_native)
    {
        mID = id;
        mURL = url;
        // A method index outside 0..3 throws here, in the caller's thread.
        mMethod = HTTP_METHODS.values()[method];
        mHeaders = headers;
        mData = data;
        mTimeout = timeout;
        mReceivedData = null;
        mReceivedDataLength = 0;
        mCancel = false;
        mCallNative = call_native;

        // The thread is created but not started; start() begins it.
        mThread = new Thread(this);
    }

    public int getID()
    {
        return mID;
    }

    public CONNECTION_STATE getState()
    {
        // Timed out connections report as errors
        if (isTimeout())
        {
            return CONNECTION_STATE.CONNECTION_ERROR;
        }

        return mState;
    }

    public boolean isTimeout()
    {
        // Before start, mConnectionStart is 0, so this is true. For example, with a timeout of
        // 5000 started at t=1000, it becomes true at t=6000. The check also applies after success,
        // so a finished connection polled after its deadline reads as an error.
        return (System.currentTimeMillis() - mConnectionStart) >= mTimeout;
    }

    public byte [] getReceivedData()
    {
        byte [] const_data = null;

        // Data is exposed only on success, so a partly filled buffer is never returned.
        switch (mState)
        {
            case CONNECTION_FINISHED_SUCCESS:
                const_data = mReceivedData;
                break;

            case CONNECTION_IN_PROGRESS:
            case CONNECTION_FINISHED_FAILED:
            case CONNECTION_ERROR:
            default:
                break;
        }

        return const_data;
    }

    public int getReceivedDataLength()
    {
        int const_length = 0;

        switch (mState)
        {
            case CONNECTION_FINISHED_SUCCESS:
                const_length = mReceivedDataLength;
                break;

            case CONNECTION_IN_PROGRESS:
            case CONNECTION_FINISHED_FAILED:
            case CONNECTION_ERROR:
            default:
                break;
        }

        return const_length;
    }

    public String [] getReceivedHeaders()
    {
        String [] const_headers = null;

        switch (mState)
        {
            case CONNECTION_FINISHED_SUCCESS:
                const_headers = mReceivedHeaders;
                break;

            case CONNECTION_IN_PROGRESS:
            case CONNECTION_FINISHED_FAILED:
            case CONNECTION_ERROR:
            default:
                break;
        }

        return const_headers;
    }

    public boolean shouldCallNative()
    {
        return mCallNative;
    }

    /**
     * After this, the fields are dropped, so the data getters return null or 0 even on success.
     */
    public void clear()
    {
        mReceivedData = null;
        mReceivedDataLength = 0;
        mThread = null;
    }

    public void start()
    {
        // The start time is taken before the thread starts, so the timeout clock also covers
        // connecting.
        mConnectionStart = System.currentTimeMillis();
        mThread.start();
    }

    public void stop()
    {
        mCancel = true;
    }

    @Override
    public void run()
    {
        HttpURLConnection connection = null;
        OutputStream output = null;
        InputStream input = null;
        try
        {
            URL url = new URL(mURL);
            connection = (HttpURLConnection)url.openConnection();
            connection.setConnectTimeout(mTimeout);
            connection.setReadTimeout(mTimeout);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod(mMethod.getValue());

            if (mHeaders != null)
            {
                // Parses the header bytes as "Name: value" lines. Group 1 is the name up to the
                // colon, spaces and tabs after the colon are skipped, and group 2 is the rest of
                // the line. "Accept: text/plain\r\nX-A:1" gives ("Accept","text/plain") and
                // ("X-A","1"); lines without a colon don't match.
                Pattern regex = Pattern.compile("([^:\\r\\n]+):[ \\t]*([^\\r\\n]*)");
                Matcher regexMatcher = regex.matcher(new String(mHeaders));
                while (regexMatcher.find())
                {
                    connection.addRequestProperty(regexMatcher.group(1), regexMatcher.group(2));
                }
            }

            if (mData != null)
            {
                connection.setDoOutput(true);
                // The length is the byte count of the body.
                connection.addRequestProperty("Content-Length", "" + mData.length);
                output = connection.getOutputStream();
                output.write(mData);
                output.flush();
            }

            int response;
            try
            {
                response = connection.getResponseCode();
            }
            catch (Exception ex)
            {
                // A failure to get the response code is reported as -1
                response = -1;
            }

            // When cancelled, the headers and body are not read, and the connection ends as
            // failed.
            if (mCancel)
            {
                mState = CONNECTION_STATE.CONNECTION_FINISHED_FAILED;
            }
            else
            {
                // The header fields may be null
                mReceivedHeaders = null;
                Map <String, List<String>> receivedHeaders = connection.getHeaderFields();
                if (receivedHeaders != null)
                {
                    // A flat array of key/value pairs, twice the size of the map. A key may be
                    // null, because HttpURLConnection gives the status line a null key.
                    mReceivedHeaders = new String[receivedHeaders.size() * 2];
                    int header_index = 0;
                    for (Map.Entry <String, List<String>> entry : receivedHeaders.entrySet())
                    {
                        String header_key = entry.getKey();
                        // Multiple values for one header are joined into one string with ", ".
                        String header_value = TextUtils.join(", ", entry.getValue());
                        mReceivedHeaders[header_index] = header_key;
                        mReceivedHeaders[header_index + 1] = header_value;
                        header_index += 2;
                    }
                }

                // Codes 200 to 399 read the normal stream; anything else, including -1, reads the
                // error stream. The error stream may be null, in which case read throws and the
                // catch marks the connection failed.
                if (response >= HttpURLConnection.HTTP_OK && response < HttpURLConnection.HTTP_BAD_REQUEST)
                {
                    input = connection.getInputStream();
                }
                else
                {
                    input = connection.getErrorStream();
                }

                int total_index = 0;
                // read_size is the free space left in the buffer after total_index.
                int read_size = READ_CHUNK_LENGTH;
                mReceivedData = new byte[read_size];
                while (true)
                {
                    int read_length = input.read(mReceivedData, total_index, read_size);
                    if (read_length < 0) break;

                    total_index += read_length;
                    read_size -= read_length;
                    // When the buffer is full it grows by one chunk. For example, once 4096 bytes
                    // have been read, read_size reaches 0 and the buffer becomes 8192 bytes with
                    // the first 4096 copied over. The buffer is usually larger than the data, so
                    // mReceivedDataLength holds the real count.
                    if (read_size <= 0)
                    {
                        read_size = READ_CHUNK_LENGTH;
                        byte [] temp = mReceivedData;
                        mReceivedData = new byte[total_index + read_size];
                        System.arraycopy(temp, 0, mReceivedData, 0, total_index);
                    }
                }
                mReceivedDataLength = total_index;

                // Done reading
                input.close();
                input = null;

                // Written last, so the received fields are complete before success becomes
                // visible.
                mState = CONNECTION_STATE.CONNECTION_FINISHED_SUCCESS;
            }
        }
        catch (Exception e)
        {
            // Any exception, including a malformed URL or a refused method, marks the connection
            // failed.
            mState = CONNECTION_STATE.CONNECTION_FINISHED_FAILED;
        }
        finally
        {
            // The finally block closes whatever is still open, on every path.
            if (output != null)
            {
                try
                {
                    output.close();
                }
                catch (Exception e) {};
            }

            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (Exception e) {};
            }

            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }
}
