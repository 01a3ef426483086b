/*
 * Fixed-capacity ring buffer of shorts, with the same contract as CircularBuffer. initWithSize
 * must be called first to create the array and lock. Every public method locks on it, clamps the
 * request to the free or stored count, and returns how many shorts were actually moved. head, tail
 * and length track the read index, write index and stored count, and indices wrap with a modulo.
 */
package com.ixronia.audio.android.streaming;

public class CircularShortBuffer {
	
	class BufferSynchronize {
		
		private Object lock = null;
		
		public Object getLock() {
			return lock;
		}
		
		public BufferSynchronize() {
			lock = new Object();
		}
	}
	
	private int length = 0;
	private int head = 0;
	private int tail = 0;
	private int size = 0;
	
	private short[] buffer = null;
	private BufferSynchronize bufferSynchronize = null;
	
	public void initWithSize(int size) {
		this.buffer = new short[size];
		this.size = size;
		this.head = 0;
		this.tail = 0;
		this.length = 0;
		this.bufferSynchronize = new BufferSynchronize();
	}
	
	public int writeShortBuffer(short[] buffer, int offset, int numShorts) {
		synchronized (bufferSynchronize.getLock()) {
			int ret = numShorts;
			// Example: size 8, length 6 and numShorts 4 store only 2 shorts and return 2.
			if (this.size - this.length < numShorts) {
				ret = this.size - this.length;
			}
			for (int i = offset; i < ret + offset; i++) {
				writeShort(buffer[i]);
			}
			return ret;
		}
	}

	public int readShortBuffer(short[] buffer, int numShorts) {
		synchronized (bufferSynchronize.getLock()) {
			int ret = numShorts;
			if (this.length < numShorts) {
				ret = this.length;
			}
			// Copies into the caller's array starting at index 0.
			for (int i = 0; i < ret; i++) {
				buffer[i] = readShort();
			}
			return ret;
		}
	}
	
	/**
	 * numBytes is a count of shorts here, not bytes.
	 */
	public int preloadBuffer(short preloadShort, int numBytes) {
		synchronized (bufferSynchronize.getLock()) {
			int ret = numBytes;
			if (this.size - this.length < numBytes) {
				ret = this.size - this.length;
			}
			for (int i = 0; i < ret; i++) {
				writeShort(preloadShort);
			}
			return ret;
		}		
	}
	
	private void writeShort(short val) {
		this.length++;
		this.buffer[this.tail] = val;
		this.tail++;
		// Modulo wraps tail to 0 once it reaches size.
		this.tail = this.tail % this.size;
	}
	
	private short readShort() {
		this.length--;
		short val = this.buffer[this.head];
		this.head++;
		this.head = this.head % this.size;
		return val;
	}
}
