package org.lorrarix.micro.zip;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * Inflates zlib-format data (as written by Python's zlib.compress) from the wrapped stream.
 */
public class UnzipInputStream extends InputStream {

    private final InputStream in;

    public UnzipInputStream(InputStream in) {
        // InflaterInputStream with its default Inflater expects the zlib header and checksum, not
        // raw deflate or gzip.
        this.in = new InflaterInputStream(in);
    }

    public int read() throws IOException {
        return in.read();
    }

    /**
     * Passing the bulk read through avoids InputStream's default of one read() per byte.
     */
    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    /**
     * Closes the wrapped stream too.
     */
    public void close() throws IOException {
        in.close();
    }
}
