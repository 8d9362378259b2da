/*
 * Adapts an InputStream to a DataInput that reads multi-byte numbers in the machine's native byte
 * order. On a big-endian machine the plain DataInputStream already matches and is returned as it
 * is; otherwise LittleEndianInput reads each value big-endian and reverses its bytes.
 */
package thunderheadeng.io;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

/** Stream helpers. */
public class IOUtil {
	private IOUtil() {
	}

	/**
	 * @return a <code>DataInput</code> that reads numbers in this machine's byte order (which
	 * binary files written by native programs use), rather than Java's big-endian order
	 */
	public static DataInput constructNativeDataInput(InputStream in) {
		DataInputStream din = new DataInputStream(in);
		return ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN ? din : new LittleEndianInput(din);
	}

	private static class LittleEndianInput implements DataInput {
		private final DataInputStream d_in;

		LittleEndianInput(DataInputStream in) {
			d_in = in;
		}

		/**
		 * Bytes 01 00 read big-endian give 0x0100 (256); reversed they give 1, their little-endian
		 * value.
		 */
		@Override public short readShort() throws IOException { return Short.reverseBytes(d_in.readShort()); }
		/**
		 * The mask turns the reversed signed short into 0 to 65535, so bytes FF FF give 65535
		 * rather than -1.
		 */
		@Override public int readUnsignedShort() throws IOException { return readShort() & 0xffff; }
		@Override public char readChar() throws IOException { return Character.reverseBytes(d_in.readChar()); }
		@Override public int readInt() throws IOException { return Integer.reverseBytes(d_in.readInt()); }
		@Override public long readLong() throws IOException { return Long.reverseBytes(d_in.readLong()); }
		/**
		 * The int and long bits are reversed before being read as IEEE floating point.
		 */
		@Override public float readFloat() throws IOException { return Float.intBitsToFloat(readInt()); }
		@Override public double readDouble() throws IOException { return Double.longBitsToDouble(readLong()); }

		// byte-wise reads do not depend on the byte order
		@Override public void readFully(byte[] b) throws IOException { d_in.readFully(b); }
		@Override public void readFully(byte[] b, int off, int len) throws IOException { d_in.readFully(b, off, len); }
		@Override public int skipBytes(int n) throws IOException { return d_in.skipBytes(n); }
		@Override public boolean readBoolean() throws IOException { return d_in.readBoolean(); }
		@Override public byte readByte() throws IOException { return d_in.readByte(); }
		@Override public int readUnsignedByte() throws IOException { return d_in.readUnsignedByte(); }
		/**
		 * The two-byte length that readUTF reads first stays big-endian, as DataInputStream
		 * defines it.
		 */
		@Override public String readUTF() throws IOException { return d_in.readUTF(); }

		@Override
		@SuppressWarnings("deprecation")
		public String readLine() throws IOException {
			return d_in.readLine();
		}
	}
}
