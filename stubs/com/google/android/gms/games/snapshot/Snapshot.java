// Stand-in for com.google.android.gms.games.snapshot.Snapshot (Google Play Games services): an open
// snapshot, remembering which stored version it was opened from.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class Snapshot {
	private final SnapshotMetadata metadata;
	private final int version;
	private final SnapshotContents contents;

	/** Stand-in only: opened by SnapshotsClient. */
	public Snapshot(String name, int version, byte[] bytes) {
		this.metadata = new SnapshotMetadata(name);
		this.version = version;
		this.contents = new SnapshotContents(bytes);
	}

	public SnapshotMetadata getMetadata() {
		return metadata;
	}

	public SnapshotContents getSnapshotContents() {
		return contents;
	}

	/** Stand-in only: the version it was opened from; whether it is closed; closing it. */
	public int version() {
		return version;
	}

	public boolean isClosed() {
		return contents.isClosed();
	}

	public byte[] close() throws IOException {
		byte[] bytes = contents.readFully();
		contents.close();
		return bytes;
	}
}
