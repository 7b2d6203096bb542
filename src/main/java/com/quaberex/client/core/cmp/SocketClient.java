/*
 * Exchanges length-framed messages with a server over a plain TCP socket. Each frame is a 4-byte
 * length that counts one type byte, then the type byte, then the payload. connect must run before
 * send or receive, and sendAndReceive sends one frame and reads one reply on the same socket.
 */
package com.quaberex.client.core.cmp;

import javax.net.SocketFactory;
import com.quaberex.client.util.codec.MacVerifier;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketClient {
	private Socket socket;
	private int port = 80;
	private String host;
	
	public SocketClient(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public void connect() throws IOException{
		socket = SocketFactory.getDefault().createSocket(host, port);
	}
	
	public void send(byte[] message) throws IOException{
		if(socket == null || socket.isClosed()){
			throw new IllegalStateException("not connected!");
		}

		// 4-byte length field followed by a one-byte message type
		byte[] header = MacVerifier.toBytes(message.length + 1);
		byte[] packet = new byte[5];
		// The bytes from toBytes are right-aligned into the first four, leaving leading zeros, and
		// the type byte stays 0; a 300-byte message declares length 301.
		System.arraycopy(header, 0, packet, 4 - header.length, header.length);
		
		try {
			OutputStream os = socket.getOutputStream();
			os.write(packet);
			os.write(message, 0, message.length);
			os.flush();
		} catch (IOException e) {
			throw e;
		}
	}
	
	public void close(){
		try {
			if(socket != null){
				socket.close();
			}
		} catch (IOException e) {
		}
	}

	public byte[] sendAndReceive(byte[] message) throws IOException{
		this.send(message);
		return this.receive();
	}
	
	byte[] receive() throws IOException {
		if(socket == null || socket.isClosed()){
			throw new IllegalStateException("not connected!");
		}
		
		byte[] buffer = new byte[5];
		
		try {
			InputStream is = socket.getInputStream();
			new DataInputStream(is).readFully(buffer);
			
			int length = MacVerifier.fromBytes(buffer, 0, 4);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream(length);
			buffer = new byte[1024];
			int read;
			
			length = length - 1; // message-payload (without message-type code)
			// Stops once the declared length is buffered or the stream ends, so a closed
			// connection yields a shorter array instead of an error.
			while(baos.size() < length){
				read = is.read(buffer);
				if(read<0){
					break;
				}
				baos.write(buffer, 0, read);
			}
			
			return baos.toByteArray();
		} catch (IOException e) {
			throw e;
		}
	}

}
