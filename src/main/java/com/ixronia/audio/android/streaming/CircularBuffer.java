/*
 * Fixed-capacity byte ring buffer for passing data between a writer and a reader. initWithSize
 * must run first, because it creates both the array and the lock object. Every public method holds
 * that lock for its whole copy. Writes and preloads store only as many bytes as there is free
 * space for, and reads return only as many as are stored. Each returns the count actually moved,
 * which can be zero.
 */
package com.ixronia.audio.android.streaming;

public class CircularBuffer {
	
	class BufferSynchronize {
		
		private Object lock = null;
		
		public Object getLock() {
			return lock;
		}
		
		public BufferSynchronize() {
			lock = new Object();
		}
	}
	
	/**
	 * length is the number of stored bytes, head the next index to read, tail the next index to
	 * write.
	 */
	private int length = 0;
	private int head = 0;
	private int tail = 0;
	private int size = 0;
	
	private byte[] buffer = null;
	private BufferSynchronize bufferSynchronize = null;
	
	public void initWithSize(int size) {
		this.buffer = new byte[size];
		this.size = size;
		this.head = 0;
		this.tail = 0;
		this.length = 0;
		this.bufferSynchronize = new BufferSynchronize();
	}
	
	public int writeBuffer(byte[] buffer, int offset, int numBytes) {
		synchronized (bufferSynchronize.getLock()) {
			int ret = numBytes;
			// Clamps to free space. Example: size 10, length 7 and numBytes 5 give ret = 3, and
			// the last two input bytes are dropped.
			if (this.size - this.length < numBytes) {
				ret = this.size - this.length;
			}
			for (int i = offset; i < ret + offset; i++) {
				writeByte(buffer[i]);
			}
			return ret;
		}
	}

	public int readBuffer(byte[] buffer, int numBytes) {
		synchronized (bufferSynchronize.getLock()) {
			int ret = numBytes;
			if (this.length < numBytes) {
				ret = this.length;
			}
			// Fills the caller's array from index 0, with no offset.
			for (int i = 0; i < ret; i++) {
				buffer[i] = readByte();
			}
			return ret;
		}
	}
	
	public int preloadBuffer(byte preloadChar, int numBytes) {
		synchronized (bufferSynchronize.getLock()) {
			int ret = numBytes;
			if (this.size - this.length < numBytes) {
				ret = this.size - this.length;
			}
			for (int i = 0; i < ret; i++) {
				writeByte(preloadChar);
			}
			return ret;
		}		
	}
	
	private void writeByte(byte val) {
		this.length++;
		this.buffer[this.tail] = val;
		this.tail++;
		// Wraps the write index back to the start of the array.
		if (this.tail >= this.size) 
			this.tail = 0;
	}
	
	private byte readByte() {
		this.length--;
		byte val = this.buffer[this.head];
		this.head++;
		if (this.head >= this.size)
			this.head = 0;
		return val;
	}
}
