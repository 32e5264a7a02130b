/*
 * Keeps live DCHttpConnection objects keyed by ints that keep increasing. request creates and
 * starts a connection and stores it. pump polls each stored connection, forwards results to native
 * code for those flagged to call it, and removes finished ones after the loop. status reports a
 * connection's state as an int, and cancel stops a connection and forgets it.
 */
package com.obrovan.dashycrashy;

import android.util.SparseArray;

import java.util.ArrayList;

public class DCHttpManager
{
    private SparseArray <DCHttpConnection> mConnections;
    /**
     * Keys are collected during the pump loop and removed afterwards, so removals don't shift the
     * indexes used by keyAt.
     */
    private ArrayList<Integer> mRemoveList;

    /**
     * Starts at 0 and goes up by one per request, so IDs are not reused.
     */
    private int mCumulativeID;

    private native void nativeInit();
    private native void nativeOnConnectionComplete(int id, byte [] data, int length, String [] headers);
    private native void nativeOnConnectionFailed(int id);

    public DCHttpManager()
    {
        mConnections = new SparseArray<DCHttpConnection>();
        mRemoveList = new ArrayList<Integer>();
        mCumulativeID = 0;
    }

    public void pump()
    {
        // Loop through the connections, raise events to native if needed
        int connection_count = mConnections.size();
        for (int i = 0; i < connection_count; i++)
        {
            int key = mConnections.keyAt(i);
            DCHttpConnection connection = mConnections.get(key);
            if (connection != null)
            {
                // getState reports a timed-out connection as an error even while its thread runs.
                // stop sets the cancel flag, so if the worker finishes later it skips reading the
                // response.
                switch (connection.getState())
                {
                    case CONNECTION_ERROR:
                    case CONNECTION_FINISHED_FAILED:
                        connection.stop();
                        if (connection.shouldCallNative())
                        {
                            nativeOnConnectionFailed(key);
                        }
                        mRemoveList.add(key);
                        break;

                    case CONNECTION_FINISHED_SUCCESS:
                        if (connection.shouldCallNative())
                        {
                            // The data array can be longer than the content, so the length is
                            // passed to bound it.
                            nativeOnConnectionComplete(key, connection.getReceivedData(), connection.getReceivedDataLength(), connection.getReceivedHeaders());
                        }
                        // clear comes after the native call, because the getters read the fields
                        // it drops.
                        connection.clear();
                        mRemoveList.add(key);
                        break;

                    case CONNECTION_IN_PROGRESS:
                    default:
                        break;
                }
            }
        }

        // Remove any completed or error connections
        if (!mRemoveList.isEmpty())
        {
            for (Integer key : mRemoveList)
            {
                // The Integer is unboxed to the int key expected by SparseArray.remove.
                mConnections.remove(key);
            }
            mRemoveList.clear();
        }
    }

    public int request(String url, int method, byte [] headers, byte [] data, int timeout, boolean call_native)
    {
        // Create a new connection
        int connection_id = getNewID();
        DCHttpConnection connection = new DCHttpConnection(connection_id, url, method, headers, data, timeout, call_native);
        // The thread starts before the connection is stored; its state is read only by a later
        // pump.
        connection.start();
        mConnections.put(connection_id, connection);
        return connection_id;
    }

    public void cancel(int id)
    {
        DCHttpConnection connection = mConnections.get(id);
        if (connection != null)
        {
            connection.stop();
            // Removed at once, so pump never sees it and native code gets no failure callback for
            // it.
            mConnections.remove(id);
        }
    }

    public int status(int id)
    {
        DCHttpConnection connection = mConnections.get(id);
        if (connection != null)
        {
            return connection.getState().getValue();
        }

        // An unknown or already removed id reports the error value, -1.
        return DCHttpConnection.CONNECTION_STATE.CONNECTION_ERROR.getValue();
    }

    private int getNewID()
    {
        int new_id = mCumulativeID;
        mCumulativeID++;
        return new_id;
    }

    /**
     * Returns the licensing state, or 0 when the core or licensing object is missing.
     */
    public static int requestConnect()
    {
        DCCore core = DCCore.getInstance();
        if (core != null)
        {
            DCLicensing licensing = core.getDCLicensing();
            if (licensing != null)
            {
                return licensing.getLicensingState();
            }
        }
        return 0;
    }
}
