/*
 * Reads exact-length byte blocks from a stream through a 4048-byte cache. readByLength copies what
 * is left in cacheBuffer into its result and calls read to refill the cache only once it is used
 * up. Bytes beyond one block therefore stay cached for the next call. readCount and currentPos
 * mark the filled part and the read position, and they persist between calls.
 */
package com.eltevo.pushservice.connect;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class InputStreamReader {
    private static final String TAG = "service frame";

    private InputStream inputStream;
    private byte[] cacheBuffer = new byte[4048];
    private int readCount = 0;
    private int currentPos = 0;
    private boolean isReaded = false;

    public InputStreamReader(InputStream inputStream){
        this.inputStream = inputStream;
    }

    public DataReadBean readByLength(int length) throws IOException {
        if (length < 0) {
            throw new IOException("invalid data length: " + length);
        }
        // The result starts at no more than the cache size and doubles up to length; for length
        // 5000 it starts at 4048, then grows to min(8096, 5000) = 5000.
        byte[] buffer = new byte[Math.min(length, cacheBuffer.length)];
        int bufferPos = 0;
        DataReadBean bean = new DataReadBean();
        // The loop stops once the stream ends: read sets readCount to -1, and speacialData then
        // stays null. For length 0 the first pass already fills the empty buffer, and nothing is
        // read.
        while(!isReaded  || readCount > 0){
            //起初readCount = 0，readBuffer必定不够
            bean.setReadCount(readCount);
            if (bufferPos == buffer.length && buffer.length < length) {
                buffer = Arrays.copyOf(buffer, (int) Math.min((long) buffer.length * 2, length));
            }
            int minlength =  Math.min(buffer.length - bufferPos, readCount - currentPos);
            System.arraycopy(cacheBuffer, currentPos, buffer, bufferPos, minlength);
            bufferPos += minlength;
            currentPos += minlength;
            if(bufferPos == length)//已经读满
            {
                logBuffer(buffer);
                bean.setSpeacialData(buffer);
                break;
            }
            read();
        }
        return bean;

    }

    private void logBuffer(byte[] buffer)
    {
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i< buffer.length;i++)
        {
            sb.append(buffer[i]);
        }
        Log.i(TAG, "cacheBuffer:"+sb);

    }

    /**
     * 先就数据写入缓存区，再读取
     * @throws IOException
     */
    private void read() throws IOException {
        // Refills only when the cache is fully consumed; a read can return fewer bytes than
        // requested, and the loop keeps calling until length bytes are gathered.
        if(currentPos>=readCount){
            currentPos = 0;
            Log.d(TAG, "inputStream.read(cacheBuffer, 0, cacheBuffer.length);---------- " );
            readCount = inputStream.read(cacheBuffer, 0, cacheBuffer.length);
            Log.i(TAG, " readed partion data length:"+readCount);
            isReaded = true;
        }
    }

    public class DataReadBean{

        private int readCount;
        private byte[] speacialData;//一定长度的字节组

        public byte[] getSpeacialData() {
            return speacialData;
        }

        public void setSpeacialData(byte[] speacialData) {
            this.speacialData = speacialData;
        }

        public int getReadCount() {
            return readCount;
        }

        public void setReadCount(int readCount) {
            this.readCount = readCount;
        }
    }




    }
