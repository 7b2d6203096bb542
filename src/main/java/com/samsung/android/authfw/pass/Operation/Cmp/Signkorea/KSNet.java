/*
 * Wraps a blocking TCP socket and its data streams, adding a framed message format. Each token is
 * a 3-byte header, made of one type byte and a big-endian 16-bit body length, followed by the
 * body. Both constructors connect immediately and open the streams, but only the four-argument one
 * also sets a read timeout. writeToken and readToken handle framed data, while read, write and
 * readFully move raw bytes. close releases the streams and the socket, logging errors instead of
 * throwing them.
 */
package com.samsung.android.authfw.pass.Operation.Cmp.Signkorea;

import com.lumensoft.a.a;
import com.samsung.android.authfw.common.PSLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class KSNet {
    private static final String TAG = KSNet.class.getSimpleName();
    /**
     * Five minutes in milliseconds. It is applied through setSoTimeout, so a read that stays
     * blocked that long throws.
     */
    public static final int TIMEOUT = (5 * 60 * 1000);
    protected Socket socket = null;
    /**
     * Type byte of the most recently read token header; each readToken call overwrites it.
     */
    protected byte type;
    protected DataOutputStream outBound = null;
    protected DataInputStream inBound = null;
    private boolean serverState = false;

    /**
     * Connects during construction and wraps both socket streams, turning any failure into a
     * KSNetException. This constructor, which IssueCertificate uses, sets no read timeout.
     */
    public KSNet(String host, int port) throws KSNetException {
        try{
            InetAddress hostAddr = InetAddress.getByName(host);
            socket = new Socket(hostAddr,port);
        }catch(UnknownHostException e){
            throw new KSNetException("Socket Create Error");
        }catch(IOException e){
            throw new KSNetException("UnknownHost Error");
        }

        try{
            outBound = new DataOutputStream(socket.getOutputStream());
        }catch(IOException e){
            throw new KSNetException("onBound Create Error");
        }
        try{
            inBound = new DataInputStream(socket.getInputStream());
        }catch(IOException e){
            throw new KSNetException("inBound Create Error");
        }
    }

    /**
     * Performs the same connection setup as the two-argument constructor and then applies TIMEOUT;
     * serHost and serPort are not used.
     */
    public KSNet(String conHost,int conPort,String serHost,int serPort) throws KSNetException{

        try{

            InetAddress hostAddr = InetAddress.getByName(conHost);
            socket = new Socket(hostAddr,conPort);
        }catch(UnknownHostException e){
            throw new KSNetException("Create Socket Error");
        }
        catch(IOException e){
            throw new KSNetException("UnknownHost Error");
        }


        try{
            outBound = new DataOutputStream(socket.getOutputStream());
        }catch(IOException e){
            throw new KSNetException("Create onBound Error");
        }
        try{
            inBound = new DataInputStream(socket.getInputStream());
        }catch(IOException e){
            throw new KSNetException("Create inBound Error");
        }
        // serverState is always true here, so the reconnect below never runs
        serverState = true;
        if(!serverState) {
            try {
                InetAddress hostAddr = InetAddress.getByName(conHost);
                socket = new Socket(hostAddr, conPort);
            } catch (UnknownHostException e) {
                throw new KSNetException("Create Socket Error");
            } catch (IOException e) {
                throw new KSNetException("UnknownHost Error");
            }

            try {
                outBound = new DataOutputStream(socket.getOutputStream());
            } catch (IOException e) {
                throw new KSNetException("Create onBound Error");
            }
            try {
                inBound = new DataInputStream(socket.getInputStream());
            } catch (IOException e) {
                throw new KSNetException("Create inBound Error");
            }
        }

        try{
            socket.setSoTimeout(TIMEOUT);
        } catch(SocketException e) {
            throw  new KSNetException("Set Timeout error");
        }
    }

    /**
     * A single read may fill less than data.length, and its count is discarded; readFully loops
     * instead.
     */
    public void read(byte [] data)throws IOException{
        inBound.read(data);
    }
    /**
     * Keeps reading until data is full. At end of stream it stops early, leaving the unfilled tail
     * as it was and not signalling the shortfall.
     */
    public void readFully(byte [] data)throws IOException{
        int readSize,offset;
        readSize = data.length;
        offset= 0;
        while(readSize>0){
            int rlen = inBound.read(data,offset,readSize);
            if(rlen == -1) break;
            readSize-=rlen;
            offset+=rlen;
        }
    }
    /**
     * Reads one framed token: it blocks for the full 3-byte header, then for exactly size body
     * bytes. Example: header bytes 0x01 0x02 0x10 give type 1 and size 2*256+16 = 528. A size of 0
     * returns null rather than an empty array. An early end of stream or an I/O error becomes a
     * KSNetException.
     */
    public byte[] readToken() throws KSNetException{

        byte[] header = new byte[3];
        byte[] data;
        try{
            inBound.readFully(header);
            type=header[0];

            a.a("recv header",header);

            // body length is big-endian in header bytes 1 and 2
            int size = (header[1]&0xFF)*256 + (header[2]&0xFF);
            if(size < 0 || size > 65536) {
                throw  new KSNetException("Invalid data length : " + size);
            }
            if(size==0){
                data = null;
            }else{
                data = new byte[size];
                inBound.readFully(data);
                a.a("recv body",data);
            }
            return data;
        } catch (IOException e) {
            throw new KSNetException("readToken error ");
        }
    }

    public void write(byte[] data) throws IOException{
        outBound.write(data);
    }
    /**
     * Puts the header and body in one buffer so they go out in a single write. Example: a 528-byte
     * body gets header bytes type, 0x02, 0x10.
     */
    public void writeToken(byte [] data,byte type) throws KSNetException{

        try{
            byte[] header = new byte[3];
            byte [] pData = new byte[data.length+3];
            header[0] = type;
            header[1]= (byte)((data.length>>8)&0xFF);
            header[2]= (byte)(data.length&0xFF);
            System.arraycopy(header,0,pData,0,3);
            System.arraycopy(data,0,pData,3,data.length);
            outBound.write(pData);
        }catch(IOException e){
            throw new KSNetException("writeToken error ");
        }
    }

    /**
     * Closes inBound, then outBound, then socket, each only if it is non-null. A field is nulled
     * only when its close succeeds, so a later call retries the one that failed. Errors are only
     * logged, so callers such as finishFlow can call close unconditionally.
     */
    public void close(){
        if(inBound !=null ){
            try{
                inBound.close();
                inBound=null;
            }catch(IOException e){
                PSLog.e(TAG,"inBound Close Error" + e.getMessage());
            }
        }
        if(outBound !=null ){
            try{
                outBound.close();
                outBound=null;
            }catch(IOException e){
                PSLog.e(TAG,"outBound Close Error" + e.getMessage());
            }
        }
        if(socket !=null ){
            try{
                socket.close();
                socket=null;
            }catch(IOException e){
                PSLog.e(TAG,"socket Close Error" + e.getMessage());
            }
        }
    }
}
