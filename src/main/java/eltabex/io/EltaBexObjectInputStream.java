package eltabex.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;

import eltabex.Intl;

/**
 * Reads an EltaBex model file: the header that {@link EltaBexObjectOutputStream} writes (the
 * format code, the file version and the version of the program that wrote it), then the
 * model objects.  The model objects ask {@link #getVersion(ObjectInputStream)} which serial
 * version they are read from, to bring older data up to date.
 */
public class EltaBexObjectInputStream extends ObjectInputStream {

   /** The first bytes of the data of a model file. */
   public static final byte[] FORMAT_CODE = {'E', 'L', 'T', 'A', 'B', 'E', 'X'};

   /** The version of the file format that this program writes and reads. */
   public static final int VERSION = 13;

   /** The serial version of the model objects in files of the current format. */
   public static final int SERIAL_VERSION = 76;

   private final boolean d_formatOk;
   private final int d_version;
   private final int d_serialVersion;

   /**
    * Reads the header of the file.  A file of another format does not fail here: ask
    * {@link #canOpenVersion()} before reading objects.
    */
   public EltaBexObjectInputStream(InputStream in) throws IOException {
      super(in);

      byte[] code = new byte[FORMAT_CODE.length];
      readFully(code);
      d_formatOk = Arrays.equals(code, FORMAT_CODE);
      d_version = readInt();
      d_serialVersion = (d_formatOk && d_version == VERSION) ? SERIAL_VERSION : 0;

      // The version of the program that wrote the file, a String.
      if(d_formatOk) {
         try {
            if(!(readObject() instanceof String))
               throw new IOException(Intl.intl("The header of the model file is damaged."));
         } catch(ClassNotFoundException e) {
            throw new IOException(e.getLocalizedMessage(), e);
         }
      }
   }

   /**
    * Whether this program can read the model in the file: the file has the format code
    * and the file version that this program writes.
    */
   public boolean canOpenVersion() {
      return d_formatOk && d_version == VERSION;
   }

   /** The file version given in the header. */
   public int getVersion() {
      return d_version;
   }

   /**
    * The serial version of the model objects read from <code>ois</code>: that of the model
    * file, or the current one for objects copied through a plain object stream.
    */
   public static int getVersion(ObjectInputStream ois) {
      if(ois instanceof EltaBexObjectInputStream)
         return ((EltaBexObjectInputStream)ois).d_serialVersion;
      return SERIAL_VERSION;
   }
}
