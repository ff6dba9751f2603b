package com.dorneRa.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;

import com.dorneRa.bluetooth.protocol.PacketProcessing;
import com.dorneRa.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs over an open RFCOMM socket for as long as the link lasts. Escort traffic is handed to
 * PacketProcessing.parseBTPacketEscort, which splits it at the 0xF5 start sign and posts each
 * packet to the RadarService handler (what=2). Other detectors send fixed 32-byte '$' frames,
 * which are collected here and passed to PacketProcessing one frame at a time. When the stream
 * ends or fails while the task is still wanted, BTManager is told that the connection is lost.
 */
public class ConnectedThread extends AsyncTask<Void, Void, Boolean> {
    public static final String TAG = "ConnectedThread";

    private static final int FRAME_LENGTH = 32;

    private BluetoothSocket mmSocket;
    private final InputStream mmInStream;
    private final OutputStream mmOutStream;

    public ConnectedThread(BluetoothSocket socket) {
        Logger.i(TAG, "create ConnectedThread");
        mmSocket = socket;
        InputStream tmpIn = null;
        OutputStream tmpOut = null;
        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
            Logger.e(TAG, "sockets not created " + e.getMessage());
        }
        mmInStream = tmpIn;
        mmOutStream = tmpOut;
    }

    /**
     * Returns true when the link was lost rather than stopped on purpose.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        Thread.currentThread().setName("Connected Thread");
        Logger.i(TAG, "doInBackground");
        if (mmInStream == null) {
            return !isCancelled();
        }
        if (BTData.isEscortDevice()) {
            // loops until the stream fails or ends
            PacketProcessing.getInstance().parseBTPacketEscort(mmInStream);
            return !isCancelled();
        }
        byte[] buffer = new byte[1024];
        byte[] frame = new byte[FRAME_LENGTH];
        int frameLength = 0;
        try {
            while (!isCancelled()) {
                int bytes = mmInStream.read(buffer);
                if (bytes < 0) {
                    throw new IOException("end of stream");
                }
                for (int i = 0; i < bytes; i++) {
                    // a frame starts with '$'; bytes before it are skipped
                    if (frameLength == 0 && buffer[i] != '$') {
                        continue;
                    }
                    frame[frameLength++] = buffer[i];
                    if (frameLength == FRAME_LENGTH) {
                        PacketProcessing.getInstance().receiveNew(frame);
                        frame = new byte[FRAME_LENGTH];
                        frameLength = 0;
                    }
                }
            }
        } catch (IOException e) {
            Logger.i(TAG, "disconnected " + e.getMessage());
            return !isCancelled();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean lost) {
        if (lost != null && lost) {
            Logger.i(TAG, "connection lost");
            closeSocket();
            BTManager.connectionLost();
        }
    }

    public void write(byte[] buffer) {
        if (mmOutStream == null) {
            return;
        }
        try {
            mmOutStream.write(buffer);
            mmOutStream.flush();
            // the RadarService handler broadcasts what was written (what=3)
            if (PacketProcessing.mHandler != null) {
                PacketProcessing.mHandler.obtainMessage(3, buffer.length, -1, buffer).sendToTarget();
            }
        } catch (IOException e) {
            Logger.e(TAG, "Exception during write " + e.getMessage());
        }
    }

    private synchronized void closeSocket() {
        try {
            if (mmSocket != null) {
                mmSocket.close();
                mmSocket = null;
            }
        } catch (IOException e) {
            Logger.e(TAG, "close() of connect socket failed " + e.getMessage());
        }
    }

    /**
     * Closing the socket makes the blocking read fail, so the task ends without reporting a lost
     * connection.
     */
    public void stopTask() {
        this.cancel(true);
        closeSocket();
    }
}
