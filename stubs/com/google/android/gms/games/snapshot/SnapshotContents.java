// Stand-in for com.google.android.gms.games.snapshot.SnapshotContents (Google Play Games
// services): the bytes of an open snapshot, unusable once it is closed.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
	private byte[] bytes;
	private boolean closed;

	SnapshotContents(byte[] bytes) {
		this.bytes = bytes.clone();
	}

	void close() {
		closed = true;
	}

	boolean isClosed() {
		return closed;
	}

	public byte[] readFully() throws IOException {
		if (closed) {
			throw new IOException("Snapshot contents are closed");
		}
		return bytes.clone();
	}

	public boolean writeBytes(byte[] content) {
		if (closed) {
			return false;
		}
		bytes = content.clone();
		return true;
	}
}
