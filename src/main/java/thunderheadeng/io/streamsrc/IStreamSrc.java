package thunderheadeng.io.streamsrc;

import java.io.IOException;
import java.io.InputStream;

/** A source of data that can be read, as often as needed, through new streams. */
public interface IStreamSrc {
	/** @return a new stream over the data, to be closed by the caller */
	InputStream openStream() throws IOException;
}
