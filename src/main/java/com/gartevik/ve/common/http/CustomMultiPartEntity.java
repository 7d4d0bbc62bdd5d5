/*
 * Hands MultipartEntity a counting filter stream, so each write reports the running number of
 * bytes sent to a ProgressListener.
 */
package com.gartevik.ve.common.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart entity that reports, while it is written out, how many bytes have been sent so far.
 */
public class CustomMultiPartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public CustomMultiPartEntity(ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// A new counter is made on every writeTo call, so writing the entity twice restarts the
		// total at zero.
		super.writeTo(new CountingOutputStream(outstream, listener));
	}

	public interface ProgressListener {
		void transferred(long num);
	}

	private static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred = 0;

		CountingOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			this.listener = listener;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// This is overridden so a chunk is sent and counted in one step.
			out.write(b, off, len);
			transferred += len;
			// The listener gets the cumulative total, not this chunk's size, on the writing
			// thread, and it must be non-null.
			listener.transferred(transferred);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			transferred++;
			listener.transferred(transferred);
		}
	}
}
